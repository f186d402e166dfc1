/*
 * Adds horizontal gaps between the columns of a grid list so that every column gets the same total
 * inset. The gap is given in dp and converted to pixels once, in the constructor, using the screen
 * density. Top and bottom offsets stay zero from the super call.
 */
package com.cydarex.qkmovie.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView item之间的距离
 */
public class BoxItemDecoration extends RecyclerView.ItemDecoration {

    //列间距
    private int spacing = 0;
    //列数
    private int spanCount = 0;

    public static int px2dp(float pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (pxValue / scale + 0.5f);
    }

    public int dp2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public BoxItemDecoration(int spacing, int spanCount, Context context) {
        //dp转px
        this.spacing = dp2px(spacing, context);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取View 在整个列表里面下标位置
        int position = parent.getChildAdapterPosition(view);

        // Yields 1..spanCount. spanCount must be positive, or the modulo throws
        // ArithmeticException.
        int column = (position % spanCount) + 1; // 默认一行中View出现的顺序

        ///第column列的左边间隙为: ((column - 1) * spacing) / 列数；
        ///右边间隙为: ((列数 - column) * spacing) / 列数；
        outRect.left = ((column - 1) * spacing) / spanCount;
        // For example, with 3 columns and 30 px spacing, the insets are 0/20, 10/10 and 20/0, so
        // each column gives up 20 px.
        outRect.right = ((spanCount - column) * spacing) / spanCount;
    }

}
