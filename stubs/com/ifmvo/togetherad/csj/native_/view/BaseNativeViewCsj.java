package com.ifmvo.togetherad.csj.native_.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ifmvo.togetherad.core.custom.native_.BaseNativeView;
import com.ifmvo.togetherad.core.listener.NativeViewListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for TogetherAd's CSJ native ad view (an ad SDK, not served): a plain labelled ad that
 * closes when tapped. The stand-in providers deliver no CSJ native ads.
 */
public class BaseNativeViewCsj extends BaseNativeView {
    private final Function1<? super String, Unit> onClose;

    public BaseNativeViewCsj(Function1<? super String, Unit> onClose) {
        this.onClose = onClose;
    }

    @Override
    public void showNative(String adProviderType, Object adObject, ViewGroup container, NativeViewListener listener) {
        TextView ad = new TextView(container.getContext());
        ad.setText("广告 · 关闭");
        ad.setOnClickListener(v -> {
            if (onClose != null) {
                onClose.invoke(adProviderType);
            }
        });
        container.removeAllViews();
        container.addView(ad);
        if (listener != null) {
            listener.onAdExposed(adProviderType);
        }
    }
}
