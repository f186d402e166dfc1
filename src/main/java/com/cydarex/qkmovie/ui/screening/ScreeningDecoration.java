/*
 * Adds spacing around the items of the screening list. There is a 16 dp gap below the item at
 * position 3 and below every item after it. Side offsets treat items from position 4 onward as a
 * three-column grid.
 */
package com.cydarex.qkmovie.ui.screening;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;

public class ScreeningDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildAdapterPosition(view);
        int edgeMargin = ConvertUtils.dp2px(16.0F);
        int innerMargin = ConvertUtils.dp2px(8.0F);

        // The last of the four leading rows gets a 16 dp gap beneath it, so the grid starts below
        // that space.
        if (itemPosition == 3) {
            outRect.bottom = edgeMargin;
        }
        if (itemPosition > 3) {

            outRect.bottom = edgeMargin;
            // the first four items are headers; the rest form a three-column grid
            int position = (itemPosition - 4);
            // Example: position 10 gives (10 − 4) % 3 = 0, so it is the first column with 16 dp on
            // the left. Position 8 gives 1, a middle cell with 8 dp on each side.
            int spanIndex = position % 3;
            if (spanIndex == 0) {
                outRect.left = edgeMargin;
            } else if (spanIndex == 1) {
                outRect.left = innerMargin;
                outRect.right = innerMargin;
            } else if (spanIndex == 2 ) {
                outRect.right = edgeMargin;
            }
        } else {
            // Positions 0–3 get no side offsets. So does −1, which is returned for a view without
            // an adapter position.
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
