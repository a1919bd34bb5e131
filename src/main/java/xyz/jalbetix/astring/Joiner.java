/*
 * Reduces a sequence of char sequences to one, keeping only items the predicate accepts. The
 * result is a SpannableStringBuilder when any accepted item is Spanned, so its spans survive, and
 * a plain String otherwise. Joiners with the same separator and predicate compare equal and hash
 * alike.
 */
package xyz.jalbetix.astring;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Builds string content from sequences filtered by a [predicate] and appending to each other separated by a [separator].
 */
@SuppressLint("UnsafeOptInUsageError")
class Joiner implements AString.Reducer {
    private final @NonNull String separator;
    private final @NonNull Predicate predicate;

    Joiner(@NonNull String separator, @NonNull Predicate predicate) {
        this.separator = separator;
        this.predicate = predicate;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (!(another instanceof Joiner)) {
            return false;
        }
        Joiner that = (Joiner) another;
        // Predicates are enum constants, so comparing by identity is enough.
        return predicate == that.predicate && this.separator.equals(that.separator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(separator, predicate);
    }

    @Nullable
    @Override
    public CharSequence invoke(@NonNull Iterable<? extends CharSequence> sequences) {
        boolean containsSpanned = false;
        int i = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (CharSequence it : sequences) {
            if (predicate.test(it)) {
                // Only accepted items are checked, so a rejected Spanned item still yields a
                // String.
                containsSpanned |= it instanceof Spanned;
                // i counts accepted items only, so a separator never leads: NonEmpty over "a", "",
                // "b" with "," gives "a,b".
                if (i++ > 0) {
                    builder.append(separator);
                }
                // Of the shown predicates, only AnyValue lets null through; it becomes the text
                // "null".
                if (it == null) {
                    it = "null";
                }
                builder.append(it);
            }
        }
        // When nothing is accepted, the result is an empty String, not null.
        return containsSpanned ? builder : builder.toString();
    }


    @NonNull
    @Override
    public String toString() {
        // Example output: Join(', ',NonBlank).
        return "Join('" +
                separator + "'," +
                predicate +
                ")";
    }
}
