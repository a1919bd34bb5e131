/*
 * Flattens a ProductsMap into one list of section labels, subscription rows, a
 * manage-subscriptions button and in-app rows, then renders each entry with one of three view
 * holders. getItemViewType returns the ordinal of each item's view type, and onCreateViewHolder
 * maps that number back through ViewType.values(), so both sides depend on the same enum order.
 * onBindViewHolder picks a branch by holder class and casts the item at that position, which works
 * because the view type chose the holder. Clicks go to the two listeners held in fields, and
 * setData replaces the whole list and redraws every row.
 */
package com.sylevel.billing.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.billing.R;
import com.sylevel.billing.ui.controls.MisClickPreventionClickListener;
import com.sylevel.billing.ui.data.BaseViewData;
import com.sylevel.billing.ui.data.ManageSubsViewData;
import com.sylevel.billing.ui.data.ProductViewData;
import com.sylevel.billing.ui.data.ProductsMap;
import com.sylevel.billing.ui.data.SectionViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter to show list of the products fetched from Google Play Billing service
 */
public class ProductsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Product click callback interface
     */
    interface OnProductClickListener {
        /**
         * Called when the row itself is tapped, not one of its buttons.
         */
        void onProductClicked(@NonNull ProductViewData productData);

        void onProductPurchaseClick(@NonNull ProductViewData productViewData);

        /**
         * Fired by the cancel button, which is shown only for purchased products.
         */
        void onProductCancelClick(@NonNull ProductViewData productViewData);
    }

    /**
     * View subscriptions in device play store callback interface
     */
    interface OnManageSubscriptionsClickListener {
        void onManageSubscriptionsClick();
    }

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * The flat display list that every adapter position indexes; only setData changes it.
     */
    private final ArrayList<BaseViewData> mItems;
    /**
     * The listener fields are read when a click happens, not when a row is bound, so a listener
     * set after binding still receives clicks and a null listener makes the click do nothing.
     */
    private OnProductClickListener mOnProductClickListener;
    private OnManageSubscriptionsClickListener mOnManageSubscriptionsClickListener;

    public ProductsRecyclerAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        BaseViewData dataItem = mItems.get(position);
        // The enum ordinal is the view type, and onCreateViewHolder decodes it the same way.
        return dataItem.getViewType().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class; the cast of the item below is valid only because
        // getItemViewType and onCreateViewHolder agree for this position.
        if (holder instanceof SectionItemViewHolder) {
            SectionItemViewHolder sectionItemViewHolder = (SectionItemViewHolder) holder;
            SectionViewData sectionData = (SectionViewData) mItems.get(position);
            sectionItemViewHolder.textViewLabel.setText(sectionData.getText());
        } else if (holder instanceof ManageSubsViewHolder) {
            ManageSubsViewHolder manageSubsViewHolder = (ManageSubsViewHolder) holder;
            ManageSubsViewData manageViewData = (ManageSubsViewData) mItems.get(position);
            manageSubsViewHolder.mButton.setText(manageViewData.getText());
            manageSubsViewHolder.mButton.setOnClickListener(v -> {
                if (mOnManageSubscriptionsClickListener != null) {
                    mOnManageSubscriptionsClickListener.onManageSubscriptionsClick();
                }
            });
        } else if (holder instanceof ProductItemViewHolder) {
            ProductItemViewHolder productItemViewHolder = (ProductItemViewHolder) holder;
            ProductViewData productData = (ProductViewData) mItems.get(position);
            // The drawable id comes from the view data, so it must be a valid drawable resource.
            productItemViewHolder.imageViewProductIcon.setImageResource(productData.getDrawableResId());
            productItemViewHolder.textViewProductTitle.setText(productData.getTitle());

            // Show "Purchased" label is that is subscription plan purchased
            if (productData.getProductType() == ProductViewData.ProductType.SUBS && productData.isPurchased()) {
                productItemViewHolder.textViewProductStatus.setVisibility(View.VISIBLE);
            } else {
                // Hide it otherwise
                productItemViewHolder.textViewProductStatus.setVisibility(View.GONE);
            }
            productItemViewHolder.textViewProductPrice.setText(productData.getPriceFormatted());
            productItemViewHolder.textViewProductDescription.setText(productData.getDescription());
            // Product click listener
            holder.itemView.setOnClickListener(v -> {
                if (mOnProductClickListener != null)
                    mOnProductClickListener.onProductClicked(productData);
            });
            // Show "Cancel" button if the product is purchased
            productItemViewHolder.buttonCancel.setVisibility(productData.isPurchased() ? View.VISIBLE : View.GONE);
            productItemViewHolder.buttonCancel.setOnClickListener(v -> {
                if (mOnProductClickListener != null) {
                    // Cancel button callback
                    mOnProductClickListener.onProductCancelClick(productData);
                }
            });

            // Purchase button caption and status depending on one time purchase product or subscription being already purchased
            if (productData.getProductType() == ProductViewData.ProductType.INAPP) {
                productItemViewHolder.buttonPurchase.setText(R.string.action_purchase);
                productItemViewHolder.buttonPurchase.setEnabled(true);
            } else {
                if (productData.isPurchased()) {
                    productItemViewHolder.buttonPurchase.setText(R.string.action_active);
                    productItemViewHolder.buttonPurchase.setEnabled(false);
                } else {
                    productItemViewHolder.buttonPurchase.setText(R.string.action_choose_plan);
                    productItemViewHolder.buttonPurchase.setEnabled(true);
                }
            }
            // Purchase button callback
            productItemViewHolder.buttonPurchase.setOnClickListener(new MisClickPreventionClickListener(v -> {
                if (mOnProductClickListener != null)
                    mOnProductClickListener.onProductPurchaseClick(productData);
            }, 1000));

            // Show pending purchase label
            productItemViewHolder.textViewPendingPurchase.setVisibility(productData.isPending() ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reverses the ordinal from getItemViewType; a number outside the enum range would throw
        // ArrayIndexOutOfBoundsException.
        BaseViewData.ViewType vt = BaseViewData.ViewType.values()[viewType];
        switch (vt) {
            case SECTION:
                return new SectionItemViewHolder(mLayoutInflater.inflate(R.layout.item_section, parent, false));
            case BUTTON:
                return new ManageSubsViewHolder(mLayoutInflater.inflate(R.layout.item_manage_subs, parent, false));
            // Any type other than SECTION or BUTTON gets the product layout.
            default:
                return new ProductItemViewHolder(mLayoutInflater.inflate(R.layout.item_product, parent, false));
        }
    }

    static class SectionItemViewHolder extends RecyclerView.ViewHolder {
        TextView textViewLabel;

        public SectionItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view of the section layout is cast directly, so it must be a TextView or
            // this throws ClassCastException.
            textViewLabel = (TextView) itemView;
        }
    }

    static class ManageSubsViewHolder extends RecyclerView.ViewHolder {
        Button mButton;

        public ManageSubsViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view of the manage layout must likewise be a Button.
            mButton = (Button) itemView;
        }
    }

    static class ProductItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewProductIcon;
        TextView textViewProductTitle;
        TextView textViewProductStatus;
        TextView textViewProductPrice;
        TextView textViewProductDescription;
        Button buttonCancel;
        Button buttonPurchase;
        TextView textViewPendingPurchase;

        public ProductItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // The child views are looked up once per holder and reused on every bind.
            imageViewProductIcon = itemView.findViewById(R.id.imageViewIcon);
            textViewProductTitle = itemView.findViewById(R.id.textViewProductTitle);
            textViewProductStatus = itemView.findViewById(R.id.textViewStatus);
            textViewProductPrice = itemView.findViewById(R.id.textViewProductPrice);
            textViewProductDescription = itemView.findViewById(R.id.textViewProductDescription);
            buttonCancel = itemView.findViewById(R.id.buttonCancel);
            buttonPurchase = itemView.findViewById(R.id.buttonPurchase);
            textViewPendingPurchase = itemView.findViewById(R.id.textViewPendingPurchase);
        }
    }

    /**
     * @param productsMap {@link ProductsMap}
     *                    Products list to show in the adapter
     * @param filter      [{@link ProductsFragment.Filter}]
     *                    Filter for the products to select which to show
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(@NonNull ProductsMap productsMap, @NonNull ProductsFragment.Filter filter) {
        // Subscriptions are always placed before in-app products, whatever order the map holds.
        List<ProductViewData> subscriptions = productsMap.getByType(ProductViewData.ProductType.SUBS);
        List<ProductViewData> inAppProducts = productsMap.getByType(ProductViewData.ProductType.INAPP);

        ArrayList<BaseViewData> items = new ArrayList<>();
        // Subscriptions data
        if (!subscriptions.isEmpty()) {
            // Add "Subscription" section label if Products+Subscriptions screen is shown
            if (filter != ProductsFragment.Filter.SHOW_SUBS) {
                items.add(new SectionViewData(mContext.getString(R.string.label_subscriptions)));
            }
            // Add subscription products
            items.addAll(subscriptions);
            // Add "Manage subscriptions" button
            items.add(new ManageSubsViewData(mContext.getString(R.string.action_manage_subscription)));
        }
        // In-App products data
        if (!inAppProducts.isEmpty()) {
            // Add "Products" section label if Products+Subscriptions screen is shown
            if (filter != ProductsFragment.Filter.SHOW_INAPP) {
                items.add(new SectionViewData(mContext.getString(R.string.label_deals)));
            }
            // Add in-app products
            items.addAll(inAppProducts);
        }

        // The new list is built completely before it replaces mItems, so the adapter never exposes
        // a half-built list.
        mItems.clear();
        mItems.addAll(items);
        // Every row is rebound on each update, with no per-item change tracking.
        notifyDataSetChanged();
    }

    public void setOnManageSubscriptionsClickListener(@Nullable OnManageSubscriptionsClickListener onManageSubscriptionsClickListener) {
        mOnManageSubscriptionsClickListener = onManageSubscriptionsClickListener;
    }

    public void setOnProductClickListener(@Nullable OnProductClickListener onProductClickListener) {
        mOnProductClickListener = onProductClickListener;
    }
}
