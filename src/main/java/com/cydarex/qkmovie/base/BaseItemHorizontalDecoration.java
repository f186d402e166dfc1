/*
 * Adds horizontal gaps between RecyclerView items so that the outer edges of the list get none and
 * neighbours are separated by one spacing, half given by each side.
 */
package com.cydarex.qkmovie.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item水平间隔装饰器,出边缘无间隔,中间有间隔
 *
 */
public class BaseItemHorizontalDecoration extends RecyclerView.ItemDecoration {

    private int spacing  = 0;//需要处理成 px
    private int spanCount = 0;

    public BaseItemHorizontalDecoration(int spacing, int spanCount, Context context) {
        // Converted to pixels once, here: 8 dp at density 2.75 gives 8*2.75+0.5 = 22.5, truncated
        // to 22.
        this.spacing = dpToPx(spacing, context);
        this.spanCount = spanCount;
    }

    public static int pxToDp(float px, Context context) {
        float density = (context.getResources().getDisplayMetrics().density);
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number.
        return (int) ((px / density) + 0.5f);    //加0.5：为了尽量四舍五入.
    }

    public int dpToPx(float dp, Context context) {
        float density = (context.getResources().getDisplayMetrics().density);
        return (int) (dp * density + 0.5f);    //加0.5：为了尽量四舍五入.
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        // With a spacing of 22, the first item gets right 11, middle items get 11 on both sides
        // and the last item gets left 11, so each gap is 22 px. An odd spacing loses one pixel to
        // integer division.
        if (position == 0) {
            outRect.left = 0;
            outRect.right = spacing / 2;

        } else if ((1 % spanCount + position) == 0) {
            outRect.left = 0;
            outRect.right = spacing / 2;

        } else if (position == (itemCount - 1)) {
            outRect.left = spacing / 2;
            outRect.right = 0;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }
}
