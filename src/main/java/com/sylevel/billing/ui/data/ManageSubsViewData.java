/*
 * Item of BUTTON view type carrying only its label text, set once at construction.
 */
package com.sylevel.billing.ui.data;

import androidx.annotation.NonNull;

public class ManageSubsViewData extends BaseViewData {
    private final String mText;

    public ManageSubsViewData(@NonNull String text) {
        super(ViewType.BUTTON);
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
