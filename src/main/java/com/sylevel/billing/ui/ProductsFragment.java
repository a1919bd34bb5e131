package com.sylevel.billing.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.sylevel.billing.BillingError;
import com.sylevel.billing.BillingManager;
import com.sylevel.billing.IBillingApplication;
import com.sylevel.billing.IBillingProductPropertiesProvider;
import com.sylevel.billing.PurchasedItem;
import com.sylevel.billing.R;
import com.sylevel.billing.data.ProductData;
import com.sylevel.billing.data.ProductDataMap;
import com.sylevel.billing.tasks.PurchaseProductTask;
import com.sylevel.billing.tasks.PurchaseSubscriptionTask;
import com.sylevel.billing.ui.data.ProductViewData;
import com.sylevel.billing.ui.data.ProductsMap;

import java.util.List;
import java.util.Locale;

/**
 * This {@link Fragment} shows filtered list of available products.
 * Opens product purchase flow on buy button click.
 */
public class ProductsFragment extends Fragment {
    private static final String EXTRA_APP_NAME = "extra-app-name";
    private static final String EXTRA_APP_PACKAGE_NAME = "extra-app-package-name";
    private static final String EXTRA_NAVIGATION_ICON_RES_ID = "extra-navigation-icon-res-id";
    private static final String EXTRA_FILTER = "extra-filter";

    public enum Filter {
        SHOW_ALL(R.string.label_products_subscriptions),
        SHOW_INAPP(R.string.label_products),
        SHOW_SUBS(R.string.label_subscriptions),
        SHOW_SUBS_WITH_OFFERS_ONLY(R.string.label_subscriptions);

        private final @StringRes
        int mLabelResId;

        Filter(@StringRes int labelResId) {
            mLabelResId = labelResId;
        }
    }

    private BillingManager mBillingManager;

    /**
     * Products view data
     */
    private final ProductsMap mProducts = new ProductsMap();
    /**
     * Filter for showing only specific types of products,
     * e.g. [SHOW_SUBS_WITH_OFFERS_ONLY] shows only subscription plans that have an offer id
     */
    private Filter mProductsFilter = Filter.SHOW_ALL;
    /**
     * Customer app specific property to allow keep product properties hidden from this library
     */
    private IBillingProductPropertiesProvider mProductPropertiesProvider;

    private ProductsRecyclerAdapter mProductsRecyclerAdapter;

    /**
     * @param billingAppPackageName [String]
     *                              Application package name
     * @param appName               [String]
     *                              Application name
     * @param navIconResId          [DrawableRes]
     *                              Navigation icon resource id of this screen
     * @param productsFilter        {@link Filter}
     *                              Filter value for products list display filtering
     * @return [ProductsFragment]
     */
    @NonNull
    public static ProductsFragment newInstance(@NonNull String billingAppPackageName, @NonNull String appName, @DrawableRes int navIconResId, Filter productsFilter) {
        Bundle args = new Bundle();
        args.putString(EXTRA_APP_NAME, appName);
        args.putString(EXTRA_APP_PACKAGE_NAME, billingAppPackageName);
        args.putInt(EXTRA_NAVIGATION_ICON_RES_ID, navIconResId);
        // The filter travels as its ordinal, so reordering or inserting Filter constants changes
        // which filter a saved or recreated fragment restores.
        args.putInt(EXTRA_FILTER, productsFilter.ordinal());
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ProductsFragment() {
        super(R.layout.fragment_subscriptions);
    }

    /**
     * Converts products from google play billing service to {@link ProductsMap} instance
     *
     * @param allProducts {@link ProductDataMap}
     *                    Products from service and their purchases
     */
    private void onProductsLoaded(@NonNull final ProductDataMap allProducts) {
        // Rows accumulate in mProducts across LiveData emissions and are overwritten by key, so an
        // entry that disappears from a later emission stays in the map.
        for (ProductData productData : allProducts.values()) {
            ProductDetails productDetails = productData.getProductDetails();
            if (shouldFilter(productDetails))
                continue;
            ProductViewData.ProductType productType = ProductViewData.ProductType.INAPP;
            // Any type other than SUBS, including INAPP, is treated as a one-time product.
            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
                productType = ProductViewData.ProductType.SUBS;

            // prepare subscription view data
            if (productType == ProductViewData.ProductType.SUBS) {
                // One row is produced per offer entry, not per product, so a subscription with
                // several base plans or offers yields several rows.
                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                if (offerDetailsList != null) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList) {
                        ProductViewData viewData = new ProductViewData();
                        // Base plans without an offer report a null offer id; skipping them leaves
                        // only promotional offers in this mode.
                        if (mProductsFilter == Filter.SHOW_SUBS_WITH_OFFERS_ONLY) {
                            // Remove subscription plans without any offer assigned in google play console
                            if (offerDetails.getOfferId() == null)
                                continue;
                        }
                        // Product and offer basic data
                        viewData.setProductId(productDetails.getProductId());
                        // The base plan id is also the map key, so two offers on the same base
                        // plan overwrite each other and only the last one survives.
                        viewData.setBasePlanId(offerDetails.getBasePlanId());
                        viewData.setProductType(productType);
                        viewData.setOfferTokenId(offerDetails.getOfferToken());
                        viewData.setOfferId(offerDetails.getOfferId());

                        // Provide product icon by user property provider link
                        viewData.setDrawableResId(mProductPropertiesProvider.provideProductIcon(offerDetails.getBasePlanId()));

                        // Subscription title, price and description
                        List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                        // Free trial phases have a zero price amount and are skipped; if every
                        // phase is free, no title is set.
                        for (ProductDetails.PricingPhase phase : pricingPhases) {
                            // Generate subscription name based on the first non free trial pricing phase billing period
                            if (phase.getPriceAmountMicros() > 0) {
                                ProductViewData.BillingPeriod billingPeriod = ProductViewData.BillingPeriod.getByIso8601(phase.getBillingPeriod());
                                // The billing cycle count is passed as a format argument to the
                                // period string, e.g. a monthly phase with 3 cycles can read as "3
                                // months".
                                viewData.setTitle(getString(R.string.subscription_title, productDetails.getName(), getString(billingPeriod.getBillingPeriodStringResId(), phase.getBillingCycleCount())));
                                break;
                            }
                        }
                        viewData.setPriceFormattedFromPricingPhases(requireContext(), pricingPhases);
                        viewData.setDescription(productDetails.getDescription());

                        // Reflect purchase status from purchaes list data
                        viewData.setIsPurchased(false);
                        viewData.setIsPending(false);
                        PurchasedItem purchasedItem = productData.getPurchase();
                        if (purchasedItem != null) {
                            String basePlanId = purchasedItem.getBasePlanId();
                            // A subscription purchase marks only the row whose base plan matches
                            // it; other plans of the same product stay unpurchased.
                            if (basePlanId != null && !basePlanId.isEmpty() && basePlanId.equals(viewData.getBasePlanId())) {
                                int purchaseState = purchasedItem.getPurchaseState();
                                viewData.setIsPurchased(purchaseState == Purchase.PurchaseState.PURCHASED);
                                viewData.setIsPending(purchaseState == Purchase.PurchaseState.PENDING);
                            }
                        }
                        // Keyed by base plan id while in-app rows are keyed by product id, so a
                        // base plan id equal to an in-app product id would replace that row.
                        mProducts.put(offerDetails.getBasePlanId(), viewData);
                    }
                }
            } else {
                // prepare in-app view data

                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    ProductViewData viewData = new ProductViewData();
                    // Product and offer basic data
                    viewData.setProductId(productDetails.getProductId());
                    viewData.setProductType(productType);

                    // Provide product icon by user property provider link
                    viewData.setDrawableResId(mProductPropertiesProvider.provideProductIcon(productDetails.getProductId()));

                    // Product title
                    viewData.setTitle(productDetails.getName());
                    // Product price
                    viewData.setPriceFormatted(offerDetails.getFormattedPrice());
                    // Product description
                    viewData.setDescription(productDetails.getDescription());

                    // Reflect purchase status from purchases list data
                    viewData.setIsPurchased(false);
                    viewData.setIsPending(false);
                    // Any non-null purchase here sets the flags from its state; states other than
                    // PURCHASED and PENDING clear both.
                    Purchase purchase = productData.getPurchase();
                    if (purchase != null) {
                        int purchaseState = purchase.getPurchaseState();
                        viewData.setIsPurchased(purchaseState == Purchase.PurchaseState.PURCHASED);
                        viewData.setIsPending(purchaseState == Purchase.PurchaseState.PENDING);
                    }
                    mProducts.put(productDetails.getProductId(), viewData);
                }
            }
        }
        // The full map is pushed on every emission; the adapter rebuilds its whole list from it.
        mProductsRecyclerAdapter.setData(mProducts, mProductsFilter);
    }

    private void purchaseProduct(@NonNull String productId) {
        mBillingManager.executeTask(new PurchaseProductTask(requireActivity(), productId));
    }

    private void purchaseSubscription(@NonNull String productId, @NonNull String planId, @NonNull String offerTokenId) {
        mBillingManager.executeTask(new PurchaseSubscriptionTask(requireActivity(), productId, planId, offerTokenId));
    }

    /**
     * Checks whether product fetched from google play should be filtered from visible list
     *
     * @param productDetails {@link ProductDetails}
     *                       Product data fetched from google play
     * @return [boolean] "true" if the product should be hidden by the current filter
     */
    private boolean shouldFilter(@NonNull ProductDetails productDetails) {
        if (mProductsFilter == Filter.SHOW_ALL)
            return false;
        // SHOW_SUBS_WITH_OFFERS_ONLY passes every subscription here; offer-less plans are dropped
        // later per offer in onProductsLoaded.
        if ((mProductsFilter == Filter.SHOW_SUBS || mProductsFilter == Filter.SHOW_SUBS_WITH_OFFERS_ONLY) && productDetails.getProductType().equals(BillingClient.ProductType.SUBS))
            return false;
        if (mProductsFilter == Filter.SHOW_INAPP && productDetails.getProductType().equals(BillingClient.ProductType.INAPP))
            return false;
        // Any product type not matched by the active filter is hidden, including types other than
        // SUBS and INAPP.
        return true;
    }

    private void showPendingPurchaseToast() {
        Toast.makeText(requireContext(), getString(R.string.purchase_pending_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // Billing has to be initialized in its own customer application instance, so it has to be casted to IBillingApplication to access billing instance
        IBillingApplication billingApplication = (IBillingApplication) context.getApplicationContext();

        // Product properties provider is implemented by customer app instance
        mProductPropertiesProvider = (IBillingProductPropertiesProvider) context.getApplicationContext();

        // Arguments initialization
        String appName = "";
        // These defaults apply only when no arguments bundle was set; with a bundle, absent keys
        // give null strings and a zero icon id.
        String appPackageName = "com.sylevel.billing";
        int navIconResId = 0;
        Bundle args = getArguments();
        if (args != null) {
            appName = args.getString(EXTRA_APP_NAME);
            appPackageName = args.getString(EXTRA_APP_PACKAGE_NAME);
            navIconResId = args.getInt(EXTRA_NAVIGATION_ICON_RES_ID);
            // Reads the ordinal written by newInstance; a missing key yields 0, which is SHOW_ALL.
            mProductsFilter = Filter.values()[args.getInt(EXTRA_FILTER)];
        }

        // Toolbar data
        Toolbar toolbar = view.findViewById(R.id.toolBar);
        toolbar.setTitle(mProductsFilter.mLabelResId);
        toolbar.setNavigationIcon(navIconResId);
        toolbar.setNavigationOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());

        // Text description from the top of the list
        TextView textViewDescription = view.findViewById(R.id.textViewDescription);
        // The filter label is lowercased with Locale.ROOT so the result does not depend on the
        // device locale's casing rules.
        textViewDescription.setText(getString(R.string.label_manage, appName, getString(mProductsFilter.mLabelResId).toLowerCase(Locale.ROOT)));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Recycler view items layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Recycler view items decoration to space the items
        recyclerView.addItemDecoration(new ProductsRecyclerItemDecoration(getResources().getDimensionPixelSize(R.dimen.products_recycler_item_padding)));
        // Recycler view items display adapter
        mProductsRecyclerAdapter = new ProductsRecyclerAdapter(requireContext());
        // Callbacks from list items
        String finalAppPackageName = appPackageName;
        mProductsRecyclerAdapter.setOnProductClickListener(new ProductsRecyclerAdapter.OnProductClickListener() {

            @Override
            public void onProductClicked(@NonNull ProductViewData productData) {
                // Pending purchases block every action and only show a toast, so a second purchase
                // cannot start while one is unresolved.
                if (productData.isPending()) {
                    showPendingPurchaseToast();
                    return;
                }
                if (productData.isSubscription() && productData.isPurchased()) {
                    viewSubscriptionDetailsInPlayStore(productData.getProductId(), finalAppPackageName);
                }
            }

            @Override
            public void onProductPurchaseClick(@NonNull ProductViewData productData) {
                // Subscription plan chosen or subscription purchase start click handling
                if (productData.isPending()) {
                    showPendingPurchaseToast();
                    return;
                }
                // Every non-INAPP row is treated as a subscription and needs a base plan id and
                // offer token.
                if (productData.getProductType() == ProductViewData.ProductType.INAPP)
                    purchaseProduct(productData.getProductId());
                else
                    purchaseSubscription(productData.getProductId(), productData.getBasePlanId(), productData.getOfferTokenId());
            }

            @Override
            public void onProductCancelClick(@NonNull ProductViewData productData) {
                if (productData.isPending()) {
                    showPendingPurchaseToast();
                    return;
                }
                // Cancel subscription by redirection to google play subscriptions screen
                if (productData.isSubscription() && productData.isPurchased()) {
                    viewSubscriptionDetailsInPlayStore(productData.getProductId(), finalAppPackageName);
                }
            }
        });
        // View google play subscriptions device screen callback handler
        mProductsRecyclerAdapter.setOnManageSubscriptionsClickListener(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(intent);
        });

        recyclerView.setAdapter(mProductsRecyclerAdapter);

        mBillingManager = billingApplication.provideBillingManager();
        // Observing with the view lifecycle owner stops updates after the view is destroyed and
        // restarts them when a new view is created.
        mBillingManager.getProductsDataMapLiveData().observe(getViewLifecycleOwner(), this::onProductsLoaded);
        mBillingManager.getBillingErrorLiveData().observe(getViewLifecycleOwner(), billingErrorEvent -> {
            // getContentIfNotHandled hands each error out once, so a redelivered LiveData value
            // does not show the same message again.
            BillingError billingError = billingErrorEvent.getContentIfNotHandled();
            if (billingError != null) {
                onBillingClientError(billingError);
            }
        });
    }

    public void onBillingClientError(@NonNull BillingError billingError) {
        BillingManager.handleBillingErrorMessage(requireContext(), billingError);
    }

    private void viewSubscriptionDetailsInPlayStore(@NonNull String productSkuId, @NonNull String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Locale.US keeps the format independent of the device locale; the ids are inserted
        // without URL encoding.
        intent.setData(Uri.parse(String.format(Locale.US, "https://play.google.com/store/account/subscriptions?sku=%s&package=%s", productSkuId, appPackageName)));
        startActivity(intent);
    }
}
