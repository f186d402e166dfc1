package com.ifmvo.togetherad.gdt.native_.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ifmvo.togetherad.core.custom.native_.BaseNativeView;
import com.ifmvo.togetherad.core.listener.NativeViewListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for TogetherAd's GDT native ad view (an ad SDK, not served): puts the app's layout in
 * the container, names the ad on its main image, and reports the exposure, clicks on the ad and
 * the close button.
 */
public abstract class BaseNativeViewGdt extends BaseNativeView {
    private final Function1<? super String, Unit> onClose;
    private View rootView;

    /** The app's NativeGdtView() calls this one. */
    public BaseNativeViewGdt() {
        this(null);
    }

    public BaseNativeViewGdt(Function1<? super String, Unit> onClose) {
        this.onClose = onClose;
    }

    public abstract int getLayoutRes();

    public View getRootView() {
        return rootView;
    }

    public MediaView getMediaView() {
        return null;
    }

    public ImageView getMainImageView() {
        return null;
    }

    public NativeAdContainer getNativeAdContainer() {
        return null;
    }

    public Button getPlayButton() {
        return null;
    }

    public View getCloseButton() {
        return null;
    }

    public Button getActionButton() {
        return null;
    }

    @Override
    public void showNative(String adProviderType, Object adObject, ViewGroup container, NativeViewListener listener) {
        rootView = LayoutInflater.from(container.getContext()).inflate(getLayoutRes(), container, false);
        container.removeAllViews();
        container.addView(rootView);
        ImageView image = getMainImageView();
        if (image != null) {
            image.setContentDescription(((NativeUnifiedADData) adObject).getTitle());
        }
        View ad = getNativeAdContainer() != null ? getNativeAdContainer() : rootView;
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(adProviderType);
            }
        });
        View close = getCloseButton();
        if (close != null && onClose != null) {
            close.setOnClickListener(v -> onClose.invoke(adProviderType));
        }
        if (listener != null) {
            listener.onAdExposed(adProviderType);
        }
    }
}
