package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.AnimRes;

import java.util.List;

/**
 * Stand-in for MarqueeView (com.sunfusheng.marqueeview, not served): shows its list one line at a
 * time, turning to the next line every three seconds with the given animations, and reports a tap
 * on a line with its index.
 */
public class MarqueeView extends ViewAnimator {
    private static final long INTERVAL = 3000;
    private OnItemClickListener onItemClickListener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the list from its first line; an empty or missing list shows nothing. */
    public void startWithList(List<? extends CharSequence> notices, @AnimRes int inAnimResId, @AnimRes int outAnimResId) {
        removeCallbacks(next);
        removeAllViews();
        if (notices == null || notices.isEmpty()) {
            return;
        }
        setInAnimation(getContext(), inAnimResId);
        setOutAnimation(getContext(), outAnimResId);
        for (int i = 0; i < notices.size(); i++) {
            final int index = i;
            final TextView line = new TextView(getContext());
            line.setText(notices.get(i));
            line.setSingleLine();
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(index, line);
                }
            });
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (notices.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
