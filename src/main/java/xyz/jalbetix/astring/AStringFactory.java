/*
 * Wraps a string resource id in an AString whose text is fetched from a Context only when invoked,
 * so code that has no Context can still carry the message. The factory cannot be instantiated. The
 * nested value class compares, hashes and prints by the id alone, so two wrappers of the same
 * resource are equal.
 */
package xyz.jalbetix.astring;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Creates AString instances.
 */
public final class AStringFactory {

    private AStringFactory() {
    }

    /**
     * The resource is looked up only when the AString is invoked with a context.
     */
    @NonNull
    public static AString createFromStringResource(@StringRes int resId) {
        return new StringResource(resId);
    }

    private static final class StringResource implements AString {
        private final @StringRes int resId;

        StringResource(@StringRes int resId) {
            this.resId = resId;
        }

        @NonNull
        @Override
        public CharSequence invoke(@NonNull Context context) {
            return context.getString(resId);
        }

        @Override
        public boolean equals(Object another) {
            return another instanceof StringResource && ((StringResource) another).resId == resId;
        }

        @Override
        public int hashCode() {
            // The id itself serves as the hash, which agrees with equals comparing only the id.
            return resId;
        }

        @NonNull
        @Override
        public String toString() {
            return "StringResource(" + resId + ")";
        }
    }
}
