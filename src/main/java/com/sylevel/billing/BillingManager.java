package com.sylevel.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sylevel.billing.data.ProductData;
import com.sylevel.billing.data.ProductDataMap;
import com.sylevel.billing.db.BillingDbHelper;
import com.sylevel.billing.db.PendingBillingActionsTable;
import com.sylevel.billing.db.types.PendingBillingAction;
import com.sylevel.billing.network.BillingConnectivityManager;
import com.sylevel.billing.tasks.HandlePendingActionsTask;
import com.sylevel.billing.tasks.RefreshPurchasesAndProductsTask;
import com.sylevel.billing.tasks.base.IBillingTask;
import com.sylevel.billing.utils.BillingLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The Billing Manager acts as the central manager for handling in-app billing interactions.
 * It implements several key interfaces, including:
 * - {@link BillingClientStateListener}: Handles the connection state between the app and the Google Play Billing service.
 * - {@link PurchasesUpdatedListener}: Listens for updates to purchases.
 * - {@link PurchasesResponseListener}: Listens for responses to purchase queries.
 * - {@link ConsumeResponseListener}: Listens for responses to consumed purchases.
 * - {@link ProductDetailsResponseListener}: Listens for responses to product details queries.
 * - {@link DefaultLifecycleObserver}: Observes lifecycle events (like onResume) to manage the billing client accordingly.
 * <p>
 * The manager is responsible for:
 * - Initializing and managing the billing connection.
 * - Handling purchase updates, queries, and consumption.
 * - Managing product details and associated data.
 * - Providing LiveData for observing purchase states and billing events.
 * - Handling errors and retrying billing connections with exponential backoff.
 */
public class BillingManager implements BillingClientStateListener,
        PurchasesUpdatedListener,
        PurchasesResponseListener,
        ConsumeResponseListener,
        ProductDetailsResponseListener,
        DefaultLifecycleObserver {

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 5000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L; // 15 minutes
    private static final int MAX_RECONNECT_RETRIES = 20;

    private static final int STATUS_WILL_CONSUME_LATER = 10992;

    private static final String PREF_KEY_UNIQUE_UUID = "pref_unique_uuid";

    private final String mInstallationUuid;
    private long mReconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private int mReconnectRetryCount = 0;

    private final Context mContext;
    private final BillingClient mBillingClient;
    private final ProductsMap mProducts = new ProductsMap();
    private final PurchasedItems mPurchasedItems = new PurchasedItems();
    private final PurchasedItems mPurchasesPendingAcknowledge = new PurchasedItems();
    private final ProductDataMap mProductDataMap = new ProductDataMap();
    private final IBillingKeyProvider mKeyProvider;
    private final IBillingProductPropertiesProvider mProductPropertiesProvider;
    private final PendingBillingActionsTable mPendingBillingActionsTable;
    private final LinkedList<PendingBillingAction> mPendingConsumables = new LinkedList<>();

    private final LinkedList<IBillingTask> mPendingTasks = new LinkedList<>();

    private boolean mIsBillingServiceConnected;
    private final Handler mReconnectionHandler;

    private final MutableLiveData<Boolean> mBillingClientConnectedLiveData = new MutableLiveData<>();
    private final MutableLiveData<BillingEvent<Boolean>> mBillingUnavailableLiveData = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, ProductDetails>> mProductsLiveData = new MutableLiveData<>();
    private final MutableLiveData<PurchasedItems> mPurchasedItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<ProductDataMap> mProductsDataMapLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<PendingBillingAction>> mPendingBillingActionsLiveData = new MutableLiveData<>();
    private final MutableLiveData<BillingEvent<NewPurchaseResponse>> mNewPurchaseLiveData = new MutableLiveData<>();

    private final MutableLiveData<BillingEvent<Boolean>> mPurchaseFlowCanceledLiveData = new MutableLiveData<>();
    private final MutableLiveData<BillingEvent<Boolean>> mPurchaseFlowInProgressLiveData = new MutableLiveData<>();
    private final MutableLiveData<BillingEvent<ConsumeResponse>> mPurchaseConsumedLiveData = new MutableLiveData<>();
    private final MutableLiveData<BillingEvent<BillingError>> mBillingErrorLiveData = new MutableLiveData<>();

    /**
     * Constructor for the BillingManager class.
     * Initializes the billing client, sets up network connectivity monitoring,
     * and starts the connection to the Google Play Billing service.
     *
     * @param context                   The application context used for initialization.
     * @param keyProvider               The provider for the IAB public key used for purchase verification.
     * @param productPropertiesProvider The provider for product properties, such as SKUs.
     */
    public BillingManager(@NonNull Context context,
                          @NonNull IBillingKeyProvider keyProvider,
                          @NonNull IBillingProductPropertiesProvider productPropertiesProvider) {

        mContext = context;
        mReconnectionHandler = new Handler(Looper.getMainLooper()); // Initialize handler
        mKeyProvider = keyProvider;
        mProductPropertiesProvider = productPropertiesProvider;
        SQLiteDatabase db = BillingDbHelper.getInstance(context).getWritableDatabase();
        mPendingBillingActionsTable = new PendingBillingActionsTable(db);

        // Handle unique installation UUID for user
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(PREF_KEY_UNIQUE_UUID)) {
            String uniqueId = preferences.getString(PREF_KEY_UNIQUE_UUID, UUID.randomUUID().toString());
            mInstallationUuid = uniqueId;
        } else {
            String uniqueId = UUID.randomUUID().toString();
            mInstallationUuid = uniqueId;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_KEY_UNIQUE_UUID, uniqueId);
            editor.apply();
        }

        // Build the billing client
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();

        // Setup network connectivity monitoring
        BillingConnectivityManager connectivityManager = new BillingConnectivityManager(context);
        // Whenever the network returns, a refresh is started, and stored pending actions are
        // retried only if the table has any. Both go through executeTask, so they wait for the
        // connection if needed.
        connectivityManager.setCallback(network -> {
            BillingLog.d("BillingConnectivityManager:onNetworkAvailable() callback!");
            executeTask(new RefreshPurchasesAndProductsTask());
            if (mPendingBillingActionsTable.hasPendingActions()) {
                BillingLog.d("BillingConnectivityManager:onNetworkAvailable() callback: Executing pending actions!");
                executeTask(new HandlePendingActionsTask());
            }
        });
        connectivityManager.init();

        // The connection starts last, after the table, the UUID and the client exist, because
        // setup callbacks use all of them.
        mBillingClient.startConnection(this);
    }

    /**
     * Adds a failed item to the pending actions table if necessary.
     *
     * @param billingResult The result of the billing operation.
     * @param token         The purchase token associated with the failed item.
     * @param actionType    The type of pending action (Consume or Acknowledge).
     * @return True if the item was added to the pending actions; false otherwise.
     */
    private boolean addFailedItemIfNeeded(BillingResult billingResult, @NonNull String token, PendingBillingAction.Type actionType) {
        // Without a context, nothing is stored and the caller reports the failure as an error.
        if (mContext == null) {
            return false;
        }

        // Check if the token already exists in the pending actions table
        PendingBillingAction pendingActionByToken = mPendingBillingActionsTable.getByToken(token);
        // A token already present in the table counts as stored. Returning true lets the caller
        // treat the consume as deferred without writing a duplicate record.
        if (pendingActionByToken != null) {
            BillingLog.d("BillingManager:addFailedItemIfNeeded(): Has record with " + token + " Ignoring!");
            return true;
        }

        // Check if the token corresponds to a pending acknowledgement purchase
        Purchase pendingAcknowledgeByToken = mPurchasedItems.getByToken(token);
        // An unacknowledged purchase is stored as pending whatever the response code was.
        // Acknowledging it later triggers consumePendingConsumables, which retries these records.
        if (pendingAcknowledgeByToken != null && !pendingAcknowledgeByToken.isAcknowledged()) {
            BillingLog.d("BillingManager::addFailedItemIfNeeded(): Adding token: " + token + ", because it's not ack, but trying to consume it!");

            PendingBillingAction failedItem = new PendingBillingAction();
            failedItem.setType(actionType);
            failedItem.setToken(token);
            failedItem.setErrorCode(billingResult.getResponseCode());
            failedItem.setErrorMessage(billingResult.getDebugMessage());
            long res = mPendingBillingActionsTable.insertUpdateRecord(failedItem);
            // insertUpdateRecord is treated as successful only for a positive result.
            if (res > 0) {
                return true;
            } else {
                BillingLog.d("BillingManager::addFailedItemIfNeeded(): Failed to add pending billing action!");
                return false;
            }
        }

        int responseCode = billingResult.getResponseCode();
        // Apart from the case above, only transient connectivity failures are stored for a retry.
        // Other error codes return false, so the caller reports an error instead.
        if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE || responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR) {
            BillingLog.d("BillingManager::addFailedItemIfNeeded(): Adding token: " + token);
            PendingBillingAction failedItem = new PendingBillingAction();
            failedItem.setType(actionType);
            failedItem.setToken(token);
            failedItem.setErrorCode(billingResult.getResponseCode());
            failedItem.setErrorMessage(billingResult.getDebugMessage());
            long res = mPendingBillingActionsTable.insertUpdateRecord(failedItem);
            if (res > 0) {
                return true;
            } else {
                BillingLog.d("BillingManager::addFailedItemIfNeeded(): Failed to add pending billing action!");
            }
        }
        return false;
    }

    /**
     * Adds a task to the pending tasks queue for later execution.
     *
     * @param task The task to be added.
     */
    private void addTaskForExecution(@NonNull IBillingTask task) {
        // Duplicate detection relies on the task's equals. Queuing the same task twice while
        // disconnected leaves it queued only once.
        if (mPendingTasks.contains(task)) {
            BillingLog.d("BillingManager:addPendingTask(): Task already in: " + task.getName());
            return;
        }

        mPendingTasks.add(task);
    }

    /**
     * Checks whether subscriptions are supported in the current Play Store client.
     *
     * @return True if subscriptions are supported; false otherwise.
     */
    private boolean areSubscriptionsSupported() {
        // The provider can turn subscriptions off even when the Play client supports them. In that
        // case only in-app products and purchases are queried.
        if (!mProductPropertiesProvider.supportSubscriptions()) {
            BillingLog.d("BillingManager:areSubscriptionsSupported(): Products properties provider does not support subscriptions!");
            return false;
        }
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        BillingLog.d("BillingManager:areSubscriptionsSupported() Response code: " + responseCode);
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Resets and cancels the connection retry handler.
     * Called when the billing connection is successfully established.
     */
    private void cancelConnectionRetryHandler() {
        // Resetting here means the next disconnect starts again from the initial delay with a full
        // retry budget.
        mReconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        mReconnectRetryCount = 0;
        // Passing null removes every callback and message on this handler, including any scheduled
        // reconnect.
        mReconnectionHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Filters the purchased items and excludes those that are pending consumption.
     */
    private void filterPurchasedItemsAndExcludePendingConsumables() {
        if (mContext == null) {
            return;
        }

        List<PendingBillingAction> pendingActions = mPendingBillingActionsTable
                .getPendingActionsByType(PendingBillingAction.Type.Consume);

        // Pending Consume actions are posted before the tokens are removed, so observers see which
        // purchases are hidden while their consume is outstanding.
        mPendingBillingActionsLiveData.postValue(pendingActions);

        for (PendingBillingAction action : pendingActions) {
            String tokenToExclude = action.getToken();
            BillingLog.d("BillingManager:filterPurchasedItemsAndExcludePendingConsumables(): Excluding " + tokenToExclude);
            // Tokens waiting for a deferred consume are removed from the visible purchases, so an
            // item already spent is not shown as still owned.
            mPurchasedItems.removeByToken(tokenToExclude);
        }
    }

    /**
     * Handles and displays Billing errors by providing user-friendly messages via a Toast.
     */
    public static void handleBillingErrorMessage(@NonNull Context context, @NonNull BillingError billingError) {
        int responseCode = billingError.getCode();
        String message = billingError.getMessage();
        String output;
        // SERVICE_UNAVAILABLE and NETWORK_ERROR share the no-internet message. Any code not listed
        // gets the generic billing error text.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                output = context.getString(R.string.billing_error_no_internet);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                output = context.getString(R.string.billing_item_unavailable);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                output = context.getString(R.string.billing_error_service_disconnected);
                break;
            default:
                output = context.getString(R.string.billing_error);
        }
        Toast.makeText(context, output, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Processes the purchases and updates the state of purchased items.
     *
     * @param purchases A list of purchased items to be processed. If null or empty, clears the previous purchases.
     */
    private void handlePurchases(@Nullable PurchasedItems purchases) {
        // An empty or null result means the account owns nothing of the queried types. Stored
        // purchases are dropped instead of kept, so expired subscriptions lose their rights.
        if (purchases == null || purchases.isEmpty()) {
            // Clear any remaining items (e.g. expired subscriptions)
            mPurchasedItems.clear();
            return;
        }

        for (PurchasedItem purchase : purchases) {
            boolean isValidPurchase = verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
            // A purchase whose signature does not verify is removed from the stored purchases
            // rather than just ignored, so it cannot keep granting rights from an earlier state.
            if (!isValidPurchase) {
                // Revoke rights / functionality
                mPurchasedItems.removeByToken(purchase.getPurchaseToken());
                continue;
            }

            int currentPurchaseState = purchase.getPurchaseState();
            Purchase prevPurchase = mPurchasedItems.getByToken(purchase.getPurchaseToken());
            // For a purchase not seen before, the previous state defaults to the current one. The
            // "was pending" flag in the posted events is therefore true only when a stored copy
            // had been PENDING.
            int previousPurchaseState = currentPurchaseState;
            if (prevPurchase != null) {
                previousPurchaseState = prevPurchase.getPurchaseState();
            }
            // The lambda below needs an effectively final copy of the previous state.
            final int finalPreviousPurchaseState = previousPurchaseState;

            // Only PURCHASED items that are not yet acknowledged are acknowledged here. PENDING
            // purchases are stored but not acknowledged until a later update reports them as
            // PURCHASED.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                // Check if current purchase is not pending acknowledgement, so we don't make multiple calls here if the new items are received and we receive the same purchase again  and again
                if (mPurchasesPendingAcknowledge.getByToken(purchase.getPurchaseToken()) == null) {
                    mPurchasesPendingAcknowledge.addUpdatePurchase(purchase);
                    BillingLog.d("BillingManager:handlePurchases(): Adding purchase as pending acknowledgement!");
                    mNewPurchaseLiveData.postValue(new BillingEvent<>(new NewPurchaseResponse(
                            purchase,
                            NewPurchaseResponse.AcknowledgeState.PENDING,
                            previousPurchaseState == Purchase.PurchaseState.PENDING
                    )));
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                        int br = billingResult.getResponseCode();
                        BillingLog.d("BillingManager:handlePurchases(): Acknowledge response code: " + br);
                        // SERVICE_UNAVAILABLE and NETWORK_ERROR are reported to observers as
                        // ACKNOWLEDGED, the same as OK. Only OK goes on to consume pending
                        // consumables.
                        if (br == BillingClient.BillingResponseCode.OK || br == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE || br == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                            mNewPurchaseLiveData.postValue(new BillingEvent<>(new NewPurchaseResponse(
                                    purchase,
                                    NewPurchaseResponse.AcknowledgeState.ACKNOWLEDGED,
                                    finalPreviousPurchaseState == Purchase.PurchaseState.PENDING
                            )));
                            if (br == BillingClient.BillingResponseCode.OK) {
                                // Purchase acknowledged, process any pending consumables
                                consumePendingConsumables();
                            }
                        } else {
                            mNewPurchaseLiveData.postValue(new BillingEvent<>(new NewPurchaseResponse(
                                    purchase,
                                    NewPurchaseResponse.AcknowledgeState.FAILED,
                                    finalPreviousPurchaseState == Purchase.PurchaseState.PENDING
                            )));
                        }
                        // Remove the purchase token from the pending acknowledgement list
                        BillingLog.d("BillingManager:handlePurchases(): Removing purchase from pending acknowledgement");
                        // The token is removed from the pending-acknowledge set on every outcome,
                        // so a later query can retry a failed acknowledge.
                        mPurchasesPendingAcknowledge.removeByToken(purchase.getPurchaseToken());
                    });
                } else {
                    BillingLog.d("BillingManager:handlePurchases(): Skipping (" + purchase.getPurchaseToken() + "). Is pending acknowledgement!");
                }
            }
            // Valid purchases are always stored or updated, whether or not an acknowledge was
            // started. Invalid ones were removed above and skipped.
            mPurchasedItems.addUpdatePurchase(purchase);
        }
    }

    /**
     * Initializes the product data map with product details and their associated purchases.
     *
     * @param productDetailsList A list of product details from the Google Play Billing service.
     * @param purchasesList      A list of purchases to associate with the product details. If null, no purchases are associated.
     */
    private void initProductDataMap(@NonNull List<ProductDetails> productDetailsList, @Nullable List<Purchase> purchasesList) {
        for (ProductDetails productDetails : productDetailsList) {
            ProductData.Type type = ProductData.Type.INAPP;
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                type = ProductData.Type.SUB;
            }
            // Existing ProductData entries are reused and only their purchase is reset. Callers
            // holding the map keep seeing the same objects.
            if (!mProductDataMap.hasProduct(productDetails.getProductId())) {
                mProductDataMap.put(productDetails.getProductId(), new ProductData(type, productDetails));
            }
            ProductData productData = mProductDataMap.get(productDetails.getProductId());
            if (productData == null) continue;
            // The purchase is cleared first, so a product no longer in the purchases list ends up
            // with no purchase.
            productData.setPurchase(null); // Clear all associated data if there is any
            if(purchasesList != null) {
                for (Purchase purchase : purchasesList) {
                    for (String product : purchase.getProducts()) {
                        // When several purchases contain the product, the last one in the list is
                        // the one kept. The break only leaves the inner loop over that purchase's
                        // products.
                        if (product.equals(productDetails.getProductId())) {
                            productData.setPurchase(PurchasedItem.fromPurchase(purchase));
                            break;
                        }
                    }
                }
            }
        }
        mProductsDataMapLiveData.postValue(mProductDataMap);
    }

    /**
     * Queries product details asynchronously for a given list of SKUs and product type.
     *
     * @param productType  The type of the product (e.g. "subs" or "inapp").
     * @param skuList      The list of SKUs for which product details are queried.
     * @param listener     The listener to be notified when the product details query completes.
     */
    private void queryProductDetailsAsync(@NonNull String productType,
                                          List<String> skuList,
                                          ProductDetailsResponseListener listener) {
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skuList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(productType)
                    .build()
            );
        }
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(products);
        mBillingClient.queryProductDetailsAsync(paramsBuilder.build(), listener);
    }

    /**
     * Queries the product details for both subscriptions and in-app purchases.
     * If subscriptions are supported, it will first query subscriptions, then in-app items.
     *
     * @param listener A {@link ProductDetailsResponseListener} to handle the response.
     */
    private void queryProducts(@Nullable ProductDetailsResponseListener listener) {
        BillingLog.d("BillingManager:queryProducts()");
        if (areSubscriptionsSupported()) {
            queryProductDetailsAsync(BillingClient.ProductType.SUBS, mProductPropertiesProvider.provideProductProperties().getSubscriptionSkus(), ((result, subscriptionList) -> {
                final List<ProductDetails> products = new ArrayList<>();
                // The subscription results are kept in a list captured by the in-app callback, so
                // both types reach the listener in a single call, subscriptions first.
                if (!subscriptionList.isEmpty()) {
                    products.addAll(subscriptionList);
                }
                queryProductDetailsAsync(BillingClient.ProductType.INAPP, mProductPropertiesProvider.provideProductProperties().getInAppSkus(), (result1, inAppList) -> {
                    if (!inAppList.isEmpty()) {
                        products.addAll(inAppList);
                    }
                    if (listener != null) {
                        // The in-app query's result code is forwarded. A failed subscription query
                        // is not reflected in it.
                        listener.onProductDetailsResponse(result1, products);
                    } else {
                        onProductDetailsResponse(result1, products);
                    }
                });
            }));
        } else {
            queryProductDetailsAsync(BillingClient.ProductType.INAPP, mProductPropertiesProvider.provideProductProperties().getInAppSkus(), listener == null ? this : listener);
        }
    }

    /**
     * Queries purchased items for both in-app purchases and subscriptions.
     * If subscriptions are supported, it first queries them, followed by in-app purchases.
     *
     * @param listener A {@link PurchasesResponseListener} to handle the response.
     */
    private void queryPurchases(@Nullable PurchasesResponseListener listener) {
        BillingLog.d("BillingManager:queryPurchases()");
        if (areSubscriptionsSupported()) {
            QueryPurchasesParams subscriptionsPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            mBillingClient.queryPurchasesAsync(subscriptionsPurchasesParams, (subscriptionBillingResult, subscriptionPurchases) -> {
                // The subscription purchases are copied into a new list so the in-app results can
                // be appended, and the combined list goes to the listener with the in-app result
                // code.
                final List<Purchase> purchases = new ArrayList<>(subscriptionPurchases);
                QueryPurchasesParams trueInAppPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                mBillingClient.queryPurchasesAsync(trueInAppPurchasesParams, (inAppBillingResult, inAppPurchases) -> {
                    purchases.addAll(inAppPurchases);
                    if (listener != null) {
                        listener.onQueryPurchasesResponse(inAppBillingResult, purchases);
                    } else {
                        onQueryPurchasesResponse(inAppBillingResult, purchases);
                    }
                });
            });
        } else {
            PurchasesResponseListener responseListener = listener;
            if (responseListener == null) {
                responseListener = this;
            }

            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            mBillingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    responseListener);
        }
    }

    /**
     * Retries the connection to Google Play using an exponential backoff strategy.
     * Timeout's and intervals are configured on the top of the current file
     */
    private void retryBillingConnectionWithExponentialBackoff() {
        BillingLog.d("BillingManager:retryBillingConnectionWithExponentialBackoff()");

        // Once the cap of retries is reached, no further attempt is scheduled from here. The
        // counter is only reset by cancelConnectionRetryHandler, which runs after a successful or
        // BILLING_UNAVAILABLE setup.
        if (mReconnectRetryCount >= MAX_RECONNECT_RETRIES) {
            BillingLog.d("BillingManager:retryBillingConnectionWithExponentialBackoff(): Max retries reached. Stopping further attempts.");
            return;
        }

        // A retry is scheduled only when no connection exists and none is being opened. This keeps
        // overlapping delayed attempts from piling up when several disconnect or setup-failure
        // callbacks arrive close together.
        if(!mIsBillingServiceConnected && !mBillingClient.isReady() && mBillingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
            BillingLog.d("BillingManager:retryBillingConnectionWithExponentialBackoff(): Will retry connecting after millis: " + mReconnectMilliseconds);
            mReconnectionHandler.postDelayed(() -> {
                // The same check is repeated when the delayed attempt runs, because the connection
                // may have come up, or started opening, during the delay. The retry counter only
                // advances when startConnection is really called.
                if(!mIsBillingServiceConnected && !mBillingClient.isReady() && mBillingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
                    BillingLog.d("BillingManager:retryBillingConnectionWithExponentialBackoff(): Retrying connection!");
                    mBillingClient.startConnection(BillingManager.this);
                    mReconnectRetryCount++;
                }
            }, mReconnectMilliseconds);
            // Increase the reconnect time for the next try with a max cap
            mReconnectMilliseconds = Math.min(mReconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
            BillingLog.d("BillingManager:retryBillingConnectionWithExponentialBackoff(): Next attempt will be after millis: " + mReconnectMilliseconds);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>
     * Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     *
     * @param signedData  The signed JSON string (signed, not encrypted)
     * @param signature   The signature for the data, signed with the private key
     * @return {@link Boolean}  True if verification passed, false otherwise
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (mKeyProvider == null) {
            BillingLog.d("No IAB public key specified! Did you called setIabPublicKey()");
            return false;
        }

        String key = mKeyProvider.provideIabPublicKey();
        if (key.isEmpty()) {
            BillingLog.d("No IAB public key specified! Did you called setIabPublicKey()");
        }
        try {
            return Security.verifyPurchase(key, signedData, signature);
        } catch (IOException e) {
            BillingLog.d("Failed to verify purchase: " + e);
            return false;
        }
    }

    /**
     * Consumes a purchase that has been marked as consumable in the Google Play Billing Library.
     * Consuming a purchase allows the user to buy the same item again.
     * <p>
     * Note: This should only be called for permanent consumables, such as in-app products that
     * can be purchased multiple times (e.g., in-game currency that doesn't expire, items like
     * extra lives, etc.). Do not use this for subscriptions or products that are intended
     * to be used only once without repurchase being allowed.
     *
     * @param purchaseToken The token associated with the purchase to consume.
     */
    public void consumeItem(@NonNull String purchaseToken) {
        BillingLog.d("BillingManager:consumeItem(): " + purchaseToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken) // Ensure the token is the one from the Purchase object
                        .build();

        // The result arrives in onConsumeResponse, which advances the pending-consumable chain.
        mBillingClient.consumeAsync(consumeParams, this);
    }

    /**
     * Consumes pending consumable purchases, which can be consumed multiple times.
     */
    public void consumePendingConsumables() {
        if (mContext == null) {
            return;
        }

        // A non-empty in-memory queue means a consume chain is already running: each OK in
        // onConsumeResponse pops and consumes the next token. Starting another chain would send
        // the same tokens twice.
        if (!mPendingConsumables.isEmpty()) {
            BillingLog.d("BillingManager:consumePendingConsumables(): mPendingConsumables not empty! Aborting request!");
            return;
        }

        List<PendingBillingAction> pendingBillingActions = mPendingBillingActionsTable.getPendingActionsByType(PendingBillingAction.Type.Consume);
        // The queue is filled from the table, so deferred consumes from earlier sessions are
        // included.
        mPendingConsumables.addAll(pendingBillingActions);

        if (mPendingConsumables.isEmpty()) {
            BillingLog.d("BillingManager::consumePendingConsumables(): No items to consume!");
            return;
        }

        // Only the first token is consumed here. The rest are consumed one at a time from
        // onConsumeResponse after each success.
        String purchaseToken = mPendingConsumables.pop().getToken();

        BillingLog.d("BillingManager::consumePendingConsumables(): Calling consume on: " + purchaseToken);

        consumeItem(purchaseToken);
    }

    /**
     * Executes a given billing task if the billing service is connected.
     * If not connected, the task will be queued for execution once the connection is established.
     *
     * @param task The billing task to execute.
     */
    public void executeTask(@NonNull IBillingTask task) {
        if (mIsBillingServiceConnected) {
            BillingLog.d("BillingManager:executeTask(): Billing manager connected. Executing " + task.getName() + "!");
            // Tasks run immediately only while connected. Otherwise they wait in the queue until
            // setup succeeds.
            task.execute(this);
        } else {
            BillingLog.d("BillingManager:executeTask(): Adding task " + task.getName() + " to pending tasks!");
            addTaskForExecution(task);
        }
    }

    //region Getters and public methods

    /**
     * @return The LiveData that indicates whether the billing client is connected.
     */
    public MutableLiveData<Boolean> getBillingClientConnectedLiveData() {
        return mBillingClientConnectedLiveData;
    }

    /**
     * @return The LiveData containing billing error messages.
     */
    public MutableLiveData<BillingEvent<BillingError>> getBillingErrorLiveData() {
        return mBillingErrorLiveData;
    }

    /**
     * @return The LiveData that indicates whether billing is unavailable.
     */
    public MutableLiveData<BillingEvent<Boolean>> getBillingUnavailableLiveData() {
        return mBillingUnavailableLiveData;
    }

    /**
     * @return The application context associated with this billing manager.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return The LiveData containing new purchase responses.
     */
    public MutableLiveData<BillingEvent<NewPurchaseResponse>> getNewPurchaseLiveData() {
        return mNewPurchaseLiveData;
    }

    /**
     * @return The LiveData containing the list of pending billing actions.
     */
    public MutableLiveData<List<PendingBillingAction>> getPendingBillingActionsLiveData() {
        return mPendingBillingActionsLiveData;
    }

    /**
     * @return The LiveData containing the product data map.
     */
    public MutableLiveData<ProductDataMap> getProductsDataMapLiveData() {
        return mProductsDataMapLiveData;
    }

    /**
     * @return The LiveData containing the map of products and their details.
     */
    public MutableLiveData<HashMap<String, ProductDetails>> getProductsLiveData() {
        return mProductsLiveData;
    }

    /**
     * @return The LiveData containing consumed purchase responses.
     */
    public MutableLiveData<BillingEvent<ConsumeResponse>> getPurchaseConsumedLiveData() {
        return mPurchaseConsumedLiveData;
    }

    /**
     * @return The LiveData that indicates if a purchase flow was canceled.
     */
    public MutableLiveData<BillingEvent<Boolean>> getPurchaseFlowCanceledLiveData() {
        return mPurchaseFlowCanceledLiveData;
    }

    /**
     * @return The LiveData that indicates if a purchase flow is in progress.
     */
    public MutableLiveData<BillingEvent<Boolean>> getPurchaseFlowInProgressLiveData() {
        return mPurchaseFlowInProgressLiveData;
    }

    /**
     * @return The LiveData containing the purchased items.
     */
    public MutableLiveData<PurchasedItems> getPurchasedItemsLiveData() {
        return mPurchasedItemsLiveData;
    }


    /**
     * Checks if a product with the specified SKU is pending a purchase.
     *
     * @param sku The product SKU to check.
     * @return True if the product is pending purchase; false otherwise.
     */
    public boolean isProductPendingPurchase(@NonNull String sku) {
        return mPurchasedItems.isProductPendingPurchase(sku);
    }

    /**
     * Checks if a product with the specified SKU has been purchased.
     *
     * @param sku The product SKU to check.
     * @return True if the product has been purchased; false otherwise.
     */
    public boolean isProductPurchased(@NonNull String sku) {
        return mPurchasedItems.isProductPurchased(sku);
    }

    //endregion

    //region BillingClientStateListener interface implementation
    @Override
    public void onBillingServiceDisconnected() {
        BillingLog.d("BillingManager:onBillingServiceDisconnected()");
        // The flag is cleared before scheduling a retry, because the retry checks it.
        mIsBillingServiceConnected = false;
        mBillingClientConnectedLiveData.postValue(false);
        retryBillingConnectionWithExponentialBackoff();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int billingResponseCode = billingResult.getResponseCode();
        BillingLog.d("BillingManager:onBillingSetupFinished(): Response code: " + billingResponseCode);
        // The connected flag is set before the pending tasks run, so tasks that call executeTask
        // during the loop run at once instead of being queued again.
        mIsBillingServiceConnected = billingResponseCode == BillingClient.BillingResponseCode.OK;
        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
            BillingLog.d("BillingManager:onBillingSetupFinished() - querying all items");
            // A refresh is queued before the loop, so every successful connection reloads
            // purchases and products. A duplicate refresh already in the queue is skipped, since
            // addTaskForExecution checks contains.
            addTaskForExecution(new RefreshPurchasesAndProductsTask());
            cancelConnectionRetryHandler();
            // Execute pending tasks
            while (!mPendingTasks.isEmpty()) {
                IBillingTask pendingTask = mPendingTasks.pop();
                BillingLog.d("BillingManager:onCreate(): Executing pending task! " + pendingTask.getName());
                pendingTask.execute(this);
            }
        } else if (billingResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            // Do not attempt reconnection because Billing is not available.
            BillingLog.d("BillingManager:onBillingSetupFinished(): Failed with response code: " + billingResponseCode + ". No reconnection attempt will be made!");
            // BILLING_UNAVAILABLE stops any scheduled retries, since reconnecting cannot succeed.
            // Other failures go to the backoff path.
            cancelConnectionRetryHandler();
            mBillingUnavailableLiveData.postValue(new BillingEvent<>(true));
        } else {
            BillingLog.d("BillingManager:onBillingSetupFinished(): Failed with response code: " + billingResponseCode + ". Will try to reconnect!");
            retryBillingConnectionWithExponentialBackoff();
        }
        // Connection state is posted on every setup result, including failures, which post false.
        mBillingClientConnectedLiveData.postValue(mIsBillingServiceConnected);
    }

    //endregion

    //region ConsumeResponseListener interface implementation
    @Override
    public void onConsumeResponse(BillingResult billingResult, @NonNull String token) {
        int responseCode = billingResult.getResponseCode();
        BillingLog.d("BillingManager:onConsumeResponse(): Token: " + token + " consumed with " + responseCode);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            mPurchasedItems.removeByToken(token);
            // Refresh the data, because disconnect/connect will not suffice
            executeTask(new RefreshPurchasesAndProductsTask(true));
            // The next queued token is consumed only if this token's record was marked as
            // processed. A token consumed directly, without a pending record, does not advance the
            // queue.
            boolean isMarked = mPendingBillingActionsTable.markRecordAsProcessed(token);
            if (isMarked && !mPendingConsumables.isEmpty()) {
                String nextToken = mPendingConsumables.pop().getToken();
                BillingLog.d("BillingManager::onConsumeResponse(): Calling consume on " + nextToken);
                consumeItem(nextToken);
            }
            mPurchaseConsumedLiveData.postValue(new BillingEvent<>(new ConsumeResponse(token, responseCode)));
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            // The purchase is already consumed
            if(mPendingBillingActionsTable.markRecordAsProcessed(token)) {
                mPurchaseConsumedLiveData.postValue(new BillingEvent<>(new ConsumeResponse(token, BillingClient.BillingResponseCode.OK)));
            } else {
                mBillingErrorLiveData.postValue(new BillingEvent<>(new BillingError(responseCode, billingResult.getDebugMessage())));
            }
        } else {
            // A failed consume ends the running chain. The tokens still queued stay in the table,
            // so the queue is emptied and the next consumePendingConsumables loads them again.
            mPendingConsumables.clear();
            // When the failure is stored for a later retry, observers receive
            // STATUS_WILL_CONSUME_LATER in place of a billing response code.
            if(addFailedItemIfNeeded(billingResult, token, PendingBillingAction.Type.Consume)) {
                // The item is stored as a pending action and will be consumed later
                mPurchaseConsumedLiveData.postValue(new BillingEvent<>(new ConsumeResponse(token, STATUS_WILL_CONSUME_LATER)));
                // Remove it so the UI can refresh
                mPurchasedItems.removeByToken(token);
            } else {
                mBillingErrorLiveData.postValue(new BillingEvent<>(new BillingError(responseCode, billingResult.getDebugMessage())));
            }
        }
    }

    //endregion

    //region ProductDetailsResponse callback interface implementation
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        BillingLog.d("BillingManager:onProductDetailsResponse()");
        for (ProductDetails product : list) {
            mProducts.put(product.getProductId(), product);
        }
        // The cached products are filtered against the current purchases before posting. The
        // stored purchases should therefore be updated before this runs.
        mProducts.filterByPurchasedItems(mPurchasedItems);
        // Update the live data
        mProductsLiveData.postValue(mProducts);
    }

    //endregion

    //region PurchasesUpdatedListener and PurchasesResponseListener interface implementation
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        BillingLog.d("BillingManager::onPurchasesUpdated()");
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            BillingLog.d("onPurchasesUpdated(): Thread: " + Thread.currentThread().getName());
            PurchasedItems purchasedItems = PurchasedItems.fromPurchases(purchases);
            handlePurchases(purchasedItems);
            // The order matters. Purchases are merged first, then deferred consumables are
            // removed, and only then is the list posted. Posting earlier would briefly show tokens
            // that are pending consumption.
            filterPurchasedItemsAndExcludePendingConsumables();
            mPurchasedItemsLiveData.postValue(mPurchasedItems);
            // Query consume manually
            consumePendingConsumables();

            // The products are queried again so the product data map is rebuilt against the
            // purchases from this update.
            queryProducts((result, products) -> {
                initProductDataMap(products, purchases);
                // Update the products callback
                onProductDetailsResponse(result, products);
            });

            // Update refresh timestamp
            RefreshPurchasesAndProductsTask.updateExecutionTimeStamp(mContext);
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(false));
        } else {
            // The in-progress flag is cleared on every non-OK result, so the UI never waits on a
            // flow that has ended.
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(false));
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Cancels the in-progress status and hides any messages related to the in-progress status
                mPurchaseFlowCanceledLiveData.postValue(new BillingEvent<>(true));
            } else {
                mBillingErrorLiveData.postValue(new BillingEvent<>(new BillingError(responseCode, billingResult.getDebugMessage())));
            }
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        BillingLog.d("BillingManager:onQueryPurchasesResponse(): Thread: " + Thread.currentThread().getName());
        handlePurchases(PurchasedItems.fromPurchases(list));
        filterPurchasedItemsAndExcludePendingConsumables();
        mPurchasedItemsLiveData.postValue(mPurchasedItems);
    }

    //endregion

    //region DefaultLifecycleObserver interface implementation
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        BillingLog.d("BillingManager:onResume()");
        // A refresh is skipped while a purchase flow is marked in progress, so returning from the
        // billing screen does not race the purchase update. peekContent reads the event without
        // consuming it.
        BillingEvent<Boolean> val = mPurchaseFlowInProgressLiveData.getValue();
        boolean hasPendingFlow = val != null && val.peekContent();
        // When disconnected nothing is queued here, since setup already queues a refresh.
        if (mIsBillingServiceConnected && !hasPendingFlow) {
            BillingLog.d("BillingManager:onResume() - Connected and no pending flows in progress!");
            executeTask(new RefreshPurchasesAndProductsTask());
        }
    }

    //endregion

    //region Public actions to control the BillingFlow
    /**
     * Initiates the purchase flow for a specified product.
     *
     * @param activity The activity from which the flow is launched.
     * @param sku      The SKU of the product to be purchased.
     */
    public void purchaseProduct(@NonNull Activity activity, @NonNull String sku) {
        BillingLog.d("BillingManager:purchaseProduct(): " + sku);
        // The in-progress flag is raised before the lookup and lowered on each failure path, so
        // observers always get a closing false.
        mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(true));
        ProductDetails productDetails = mProducts.get(sku);
        if (productDetails== null) {
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(false));
            mBillingErrorLiveData.postValue(new BillingEvent<>(new BillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Product not found!")));
            return;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(false));
            mBillingErrorLiveData.postValue(new BillingEvent<>(new BillingError(billingResult.getResponseCode(), billingResult.getDebugMessage())));
        } else {
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(true));
        }
    }

    /**
     * Initiates the purchase flow for a subscription product.
     *
     * @param activity         The activity from which the flow is launched.
     * @param sku              The SKU of the subscription product.
     * @param basePlanTag      Value appended to the installation UUID for the obfuscated profile id.
     * @param offerToken       The offer token associated with the SKU.
     */
    public void purchaseSubscription(@NonNull Activity activity, @NonNull String sku, @NonNull String basePlanTag, @NonNull String offerToken) {
        BillingLog.d("BillingManager:purchaseSubscription(): " + sku + ", offer token: " + offerToken);
        mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(true));
        ProductDetails productDetails = mProducts.get(sku);
        // Fall back to the product data map if the product is not in the products cache
        if (productDetails == null) {
            // The product data map is checked as a second source, because the products cache can
            // be missing entries the map still holds.
            productDetails = mProductDataMap.getProductDetails(sku);
        }
        if (productDetails == null) {
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(false));
            mBillingErrorLiveData.postValue(new BillingEvent<>(new BillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Product not found!")));
            return;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(mInstallationUuid)
                .setObfuscatedProfileId(String.format(Locale.US, "%s|%s", mInstallationUuid, basePlanTag))
                .build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(false));
            mBillingErrorLiveData.postValue(new BillingEvent<>(new BillingError(billingResult.getResponseCode(), billingResult.getDebugMessage())));
        } else {
            mPurchaseFlowInProgressLiveData.postValue(new BillingEvent<>(true));
        }
    }
    //endregion

    /**
     * Manually queries all purchases and products, then updates the state accordingly.
     * This includes purchases, products, and consumes pending products.
     */
    public void queryAllItems() {
        BillingLog.d("BillingManager:queryAllItems()");
        queryPurchases((result, list) -> {
            queryProducts((result1, list2) -> {
                // Purchases are handled before products, so the products filter and the data map
                // use the fresh purchase list. The in-app product result code is passed for both.
                onQueryPurchasesResponse(result1, list);
                onProductDetailsResponse(result1, list2);
                // Deferred consumes are retried after the purchases are loaded, so the queue is
                // built against current ownership.
                consumePendingConsumables();
                initProductDataMap(list2, list);
                RefreshPurchasesAndProductsTask.updateExecutionTimeStamp(mContext);
                BillingLog.d("BillingManager:queryAllItems() completed!");
            });
        });
    }
}
