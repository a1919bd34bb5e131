package xyz.jalbetix.astring;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Text that is resolved late, against a Context, so layers without one can pass messages on.
 */
public interface AString {

    /**
     * Resolves the text against the given context.
     */
    @Nullable
    CharSequence invoke(@NonNull Context context);

    /**
     * Reduces several sequences to one (see Joiner and Predicate).
     */
    interface Reducer {
        @Nullable
        CharSequence invoke(@NonNull Iterable<? extends CharSequence> sequences);
    }
}
