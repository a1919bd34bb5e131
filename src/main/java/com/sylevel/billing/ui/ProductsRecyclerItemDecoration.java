/*
 * Gives each list item an equal margin on its top, left and right sides, and adds a bottom margin
 * only to the last item.
 */
package com.sylevel.billing.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ProductsRecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mItemMarginPx;

    public ProductsRecyclerItemDecoration(int itemMarginPx) {
        mItemMarginPx = itemMarginPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // NO_POSITION means the view currently has no adapter position, so its offsets keep
        // whatever the superclass set.
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition != RecyclerView.NO_POSITION) {
            outRect.top = mItemMarginPx;
            outRect.left = mItemMarginPx;
            outRect.right = mItemMarginPx;
            outRect.bottom = 0;
            // With five items and an 8 px margin, only position 4 gets an 8 px bottom margin, so
            // items are spaced 8 px apart and the list also ends with 8 px.
            if (adapterPosition == state.getItemCount() - 1)
                outRect.bottom = mItemMarginPx;
        }
    }
}
