/*
 * Item of SECTION view type holding text that, unlike the button item, can be changed after
 * construction.
 */
package com.sylevel.billing.ui.data;

import androidx.annotation.NonNull;

public class SectionViewData extends BaseViewData {
    private String mText;

    public SectionViewData(@NonNull String text) {
        super(ViewType.SECTION);
        mText = text;
    }

    @NonNull
    public String getText() {
        return mText;
    }

    public void setText(@NonNull String text) {
        mText = text;
    }
}
