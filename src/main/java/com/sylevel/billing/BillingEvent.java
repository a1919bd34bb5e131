package com.sylevel.billing;

import androidx.annotation.Nullable;

/**
 * Wraps a one-off billing event posted through LiveData, so each observer reading it with
 * getContentIfNotHandled handles it only once.
 */
public class BillingEvent<T> {
    private final T mContent;
    private boolean mHasBeenHandled = false;

    public BillingEvent(T content) {
        mContent = content;
    }

    /**
     * @return The content the first time, null once it has been handled.
     */
    @Nullable
    public T getContentIfNotHandled() {
        if (mHasBeenHandled) {
            return null;
        }
        mHasBeenHandled = true;
        return mContent;
    }

    /**
     * @return The content, whether or not it has been handled.
     */
    public T peekContent() {
        return mContent;
    }
}
