package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for a CSJ express ad (an ad service, not served): one plain picture ad, a coloured
 * panel saying "广告", that reports its rendering, its showing (once on screen) and its clicks.
 */
public class TTNativeExpressAd {
    /** A picture ad: the SDK's modes 5 and 15 are video ads. */
    private static final int IMAGE_MODE_PICTURE = 3;
    private final TextView view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context) {
        view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.parseColor("#3A5A8C"));
        view.setTextColor(Color.WHITE);
        view.setTextSize(28);
        view.setText("广告");
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, IMAGE_MODE_PICTURE);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow(v, IMAGE_MODE_PICTURE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public int getImageMode() {
        return IMAGE_MODE_PICTURE;
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** A plain view needs no rendering: it reports success at its size. */
    public void render() {
        // Reports success at once, on the calling thread and at the view's current size, which is
        // zero before layout; the CSJ SDK renders asynchronously.
        if (listener != null) {
            listener.onRenderSuccess(view, view.getWidth(), view.getHeight());
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
