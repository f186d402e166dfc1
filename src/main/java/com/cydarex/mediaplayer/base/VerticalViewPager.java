/*
 * A plain vertical container: the three constructors only hand their arguments to ViewGroup, and
 * the overridden onLayout has an empty body, so this class assigns no position to any child it
 * holds.
 */
package com.cydarex.mediaplayer.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class VerticalViewPager extends ViewGroup {
    private static final String TAG = "VerticalViewPager";
    private static final boolean DEBUG = false;

    private static final boolean VERBOSE = false;

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

    }

}
