package com.sylevel.billing;

import androidx.annotation.NonNull;

/**
 * A new purchase and how far its acknowledgement has got.
 */
public class NewPurchaseResponse {
    public enum AcknowledgeState {PENDING, ACKNOWLEDGED, FAILED}

    private final PurchasedItem mPurchase;
    private final AcknowledgeState mAcknowledgeState;
    private final boolean mWasPending;

    /**
     * @param wasPending True when the purchase had been seen in the PENDING state before.
     */
    public NewPurchaseResponse(PurchasedItem purchase, AcknowledgeState acknowledgeState, boolean wasPending) {
        mPurchase = purchase;
        mAcknowledgeState = acknowledgeState;
        mWasPending = wasPending;
    }

    public PurchasedItem getPurchase() {
        return mPurchase;
    }

    public AcknowledgeState getAcknowledgeState() {
        return mAcknowledgeState;
    }

    @NonNull
    @Override
    public String toString() {
        return "NewPurchaseResponse{token=" + mPurchase.getPurchaseToken() + ", state=" + mAcknowledgeState + ", wasPending=" + mWasPending + "}";
    }
}
