/*
 * Filters for Joiner: each constant defines test on a possibly null char sequence. As a Reducer,
 * invoke returns the first sequence that passes the test. Each constant's toString gives the name
 * shown inside Joiner's toString.
 */
package xyz.jalbetix.astring;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Filters sequences that should be joined.
 */
@SuppressLint("UnsafeOptInUsageError")
enum Predicate implements AString.Reducer {
    AnyValue {
        @Override
        boolean test(CharSequence it) {
            return true;
        }

        @NonNull
        @Override
        public String toString() {
            // Prints "Any", not the constant's name AnyValue.
            return "Any";
        }
    },
    NonBlank {
        @Override
        boolean test(CharSequence it) {
            if (it != null) {
                // Steps by code point so surrogate pairs are checked as one character: "  x"
                // passes at index 2, while "\t\n" and "" fail.
                for (int i = 0; i < it.length(); ) {
                    int codePoint = Character.codePointAt(it, i);
                    if (!Character.isWhitespace(codePoint)) {
                        return true;
                    }
                    // Advances one char, or two for a supplementary character.
                    i += Character.charCount(codePoint);
                }
            }
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "NonBlank";
        }
    },
    NonEmpty {
        @Override
        boolean test(CharSequence it) {
            return it != null && it.length() > 0;
        }

        @NonNull
        @Override
        public String toString() {
            return "NonEmpty";
        }
    },
    NonNull {
        @Override
        boolean test(CharSequence it) {
            return it != null;
        }

        @NonNull
        @Override
        public String toString() {
            return "NonNull";
        }
    };

    abstract boolean test(CharSequence it);

    @Nullable
    @Override
    public CharSequence invoke(@NonNull Iterable<? extends CharSequence> sequences) {
        // Example: NonEmpty over null, "", "a", "b" returns "a".
        for (CharSequence it : sequences) {
            if (test(it)) {
                return it;
            }
        }
        // Also reached when the iterable is empty.
        return null;
    }
}
