/*
 * Connects an activity to the app-wide billing manager and turns the manager's LiveData streams
 * into overridable callbacks. onCreate runs after BaseActivity has stored the app reference,
 * fetches the manager and registers every observer with this activity as lifecycle owner, so
 * callbacks only arrive while the activity is active and stop when it is destroyed. State streams
 * such as products, purchases and pending actions pass each value directly, while one-off streams
 * carry event wrappers whose content is read through getContentIfNotHandled, and the callback runs
 * only when that returns non-null. Subclasses start work with purchaseItem and consumeItem, which
 * hand tasks to the manager, and check state with the two helper queries.
 */
package quanovex.biz.pushupcounter.base;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.ProductDetails;
import com.sylevel.billing.BillingError;
import com.sylevel.billing.BillingManager;
import com.sylevel.billing.ConsumeResponse;
import com.sylevel.billing.NewPurchaseResponse;
import com.sylevel.billing.PurchasedItems;
import com.sylevel.billing.db.types.PendingBillingAction;
import com.sylevel.billing.tasks.ConsumeItemTask;
import com.sylevel.billing.tasks.PurchaseProductTask;

import java.util.HashMap;
import java.util.List;

import quanovex.biz.pushupcounter.utils.AppLog;

public abstract class BaseInAppBillingActivity extends BaseActivity
{
    /**
     * Assigned in onCreate; the action and helper methods check for null so that calls made before
     * then do nothing instead of failing.
     */
    private BillingManager mBillingManager;

    // -----------------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // super.onCreate must run first because it assigns mPushUpCounterApp, which the next
        // statement reads.
        super.onCreate(savedInstanceState);

        /// Store reference to billing manager
        mBillingManager = mPushUpCounterApp.getBillingManager();

        // Registering with this activity as owner ties every observer to its lifecycle, so none of
        // them has to be removed by hand.
        final LifecycleOwner owner = this;

        /// Install LiveData observers
        mBillingManager.getProductsLiveData().observe(owner, this::onProductsLoaded);
        // A subscriber that starts after a value has been set still receives the latest value, so
        // these callbacks can fire as soon as the activity becomes active.
        mBillingManager.getPurchasedItemsLiveData().observe(owner, this::onPurchasesLoaded);
        mBillingManager.getPendingBillingActionsLiveData().observe(owner, this::onPendingBillingActionsLoaded);
        mBillingManager.getNewPurchaseLiveData().observe(owner, event ->
        {
            // A null result means there is nothing new to deliver, so the callback is skipped.
            NewPurchaseResponse response = event.getContentIfNotHandled();
            if (response != null)
            {
                onNewPurchase(response);
            }
        });

        mBillingManager.getPurchaseFlowCanceledLiveData().observe(owner, event ->
        {
            Boolean res = event.getContentIfNotHandled();
            if (res != null)
            {
                onPurchaseCanceled(res);
            }
        });

        mBillingManager.getPurchaseFlowInProgressLiveData().observe(owner, event ->
        {
            Boolean res = event.getContentIfNotHandled();
            if (res != null)
            {
                onPurchaseFlowInProgress(res);
            }
        });

        mBillingManager.getPurchaseConsumedLiveData().observe(owner, event ->
        {
            ConsumeResponse response = event.getContentIfNotHandled();
            if (response != null)
            {
                onPurchaseConsumed(response);
            }
        });

        mBillingManager.getBillingUnavailableLiveData().observe(owner, event ->
        {
            Boolean res = event.getContentIfNotHandled();
            // Only a true flag triggers the callback; null and false are both ignored.
            if (res != null && res)
            {
                onBillingUnavailable();
            }
        });

        mBillingManager.getBillingErrorLiveData().observe(owner, event ->
        {
            BillingError response = event.getContentIfNotHandled();
            if (response != null)
            {
                // Every non-null error is passed on, and the default onBillingClientError hands it
                // to the billing manager to handle.
                onBillingClientError(response);
            }
        });
    }

    // -----------------------------------------------------------------------------
    // Override points
    // -----------------------------------------------------------------------------

    /**
     * Called upon products LiveData being updated
     *
     * @param productDetailsHashMap HashMap of ProductDetails
     */
    @CallSuper
    public void onProductsLoaded(@NonNull HashMap<String, ProductDetails> productDetailsHashMap)
    {
        // The base implementations of these callbacks only log; subclasses override them to update
        // their UI and must call super because of @CallSuper.
        AppLog.d("BaseInAppBillingActivity:onProductsLoaded(): productDetailsHashMap size: " + productDetailsHashMap.size());
    }

    // -----------------------------------------------------------------------------

    /**
     * Called upon purchased items LiveData being updated
     *
     * @param purchasedItems PurchasedItems instance
     */
    @CallSuper
    public void onPurchasesLoaded(@NonNull PurchasedItems purchasedItems)
    {
        AppLog.d("BaseInAppBillingActivity:onPurchasesLoaded(): " + purchasedItems.size());
    }

    // -----------------------------------------------------------------------------

    @CallSuper
    public void onPendingBillingActionsLoaded(@NonNull List<PendingBillingAction> pendingBillingActions)
    {
        AppLog.d("BaseInAppBillingActivity:onPendingBillingActionsLoaded(): " + pendingBillingActions.size());
    }

    // -----------------------------------------------------------------------------

    /**
     * Called upon a new purchase event
     */
    @CallSuper
    public void onNewPurchase(@NonNull NewPurchaseResponse response)
    {
        AppLog.d("BaseInAppBillingActivity:onNewPurchase(): " + response);
    }

    // -----------------------------------------------------------------------------

    /**
     * Called upon a purchase flow canceled event
     */
    @CallSuper
    public void onPurchaseCanceled(boolean isCanceled)
    {
        // The isCanceled flag is not used here; the base class only logs that the event arrived.
        AppLog.d("BaseInAppBillingActivity:onPurchaseCanceled()");
    }

    // -----------------------------------------------------------------------------

    /**
     * Notifies of purchase flow in progress state change
     */
    public void onPurchaseFlowInProgress(boolean inPurchaseFlow)
    {
        // Unlike the other callbacks this one has no @CallSuper, so an override that skips super
        // only loses this log line.
        String append = (inPurchaseFlow ? "in progress" : "not in progress");
        AppLog.d("BaseInAppBillingActivity:onPurchaseFlowInProgress() " + append);
    }

    // -----------------------------------------------------------------------------

    /**
     * Called upon a purchase consumed event
     */
    @CallSuper
    public void onPurchaseConsumed(@NonNull ConsumeResponse consumeResponse)
    {
        AppLog.d("BaseInAppBillingActivity:onPurchaseConsumed(): " + consumeResponse);
    }

    // -----------------------------------------------------------------------------

    /**
     * Called upon a billing unavailable event
     */
    @CallSuper
    public void onBillingUnavailable()
    {
        AppLog.d("BaseInAppBillingActivity:onBillingUnavailable()");
    }

    // -----------------------------------------------------------------------------

    @CallSuper
    public void onBillingClientError(@NonNull BillingError err)
    {
        // Error handling is delegated to the billing manager
        BillingManager.handleBillingErrorMessage(this, err);
    }

    // -----------------------------------------------------------------------------
    // Actions
    // -----------------------------------------------------------------------------

    /**
     * Purchase given product
     *
     * @param productId Product id to purchase
     */
    protected void purchaseItem(@NonNull String productId)
    {
        // A call made before onCreate has set the manager is dropped silently, with no callback.
        if (mBillingManager == null)
        {
            return;
        }

        // Nothing is returned; the task, built from this activity and the product id, is run by
        // the manager, and any outcome it publishes reaches this activity through the observers
        // registered in onCreate.
        PurchaseProductTask task = new PurchaseProductTask(this, productId);
        mBillingManager.executeTask(task);
    }

    // -----------------------------------------------------------------------------

    /**
     * Consume given purchased item
     *
     * @param purchaseToken Purchase token
     */
    protected void consumeItem(@NonNull String purchaseToken)
    {
        if (mBillingManager == null)
        {
            return;
        }

        // Consumption is identified by the purchase token, not by the product id used for buying.
        ConsumeItemTask task = new ConsumeItemTask(purchaseToken);
        mBillingManager.executeTask(task);
    }

    // -----------------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------------

    protected boolean isProductPurchased(@NonNull String productId)
    {
        // Returns false when the manager is not yet set, so "not purchased" is also reported when
        // billing state is unknown.
        return mBillingManager != null && mBillingManager.isProductPurchased(productId);
    }

    // -----------------------------------------------------------------------------

    protected boolean isProductPendingPurchase(@NonNull String productId)
    {
        // Like isProductPurchased, this reports false before the manager is available.
        return mBillingManager != null && mBillingManager.isProductPendingPurchase(productId);
    }

    // -----------------------------------------------------------------------------
}
