/*
 * Base for display items, each carrying a fixed view type that subclasses set through the
 * constructor.
 */
package com.sylevel.billing.ui.data;

public abstract class BaseViewData {
    protected ViewType mViewType;

    public enum ViewType {
        SECTION,
        PRODUCT,
        BUTTON
    }

    public BaseViewData(ViewType viewType) {
      mViewType = viewType;
    }

    public ViewType getViewType() {
        return mViewType;
    }
}
