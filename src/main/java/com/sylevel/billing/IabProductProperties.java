package com.sylevel.billing;

import androidx.annotation.NonNull;

/**
 * One product the app sells: its kind and its SKU (product id).
 */
public class IabProductProperties {
    public enum Type {ONE_TIME_PURCHASE, SUBSCRIPTION}

    private final Type mType;
    private final String mSku;

    public IabProductProperties(@NonNull Type type, @NonNull String sku) {
        mType = type;
        mSku = sku;
    }

    public Type getType() {
        return mType;
    }

    public String getSku() {
        return mSku;
    }
}
