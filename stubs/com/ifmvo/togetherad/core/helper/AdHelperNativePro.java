package com.ifmvo.togetherad.core.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ifmvo.togetherad.core.TogetherAd;
import com.ifmvo.togetherad.core.custom.native_.BaseNativeTemplate;
import com.ifmvo.togetherad.core.custom.native_.BaseNativeView;
import com.ifmvo.togetherad.core.listener.NativeListener;
import com.ifmvo.togetherad.core.listener.NativeViewListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TogetherAd's native ad helper (an ad SDK, not served). A request asks the registered
 * providers in turn; only GDT's native ads are stood in, and GDT delivers adCount plain picture
 * ads. Results come on the main thread after the request, as the SDKs' do. Destroying drops the
 * answers still to come.
 */
public class AdHelperNativePro {
    public static final Companion Companion = new Companion();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String alias;
    private final int adCount;
    private int generation;

    /**
     * The activity is dropped, as no provider SDK is called here; TogetherAd passes it to the SDK
     * that loads the ad.
     */
    public AdHelperNativePro(Activity activity, String alias, int adCount) {
        this.alias = alias;
        this.adCount = adCount;
    }

    public void getList(NativeListener listener) {
        int request = ++generation;
        List<String> providers = new ArrayList<>(TogetherAd.INSTANCE.getMProviders().keySet());
        main.post(() -> ask(request, providers, 0, listener));
    }

    private void ask(int request, List<String> providers, int index, NativeListener listener) {
        if (request != generation) {
            return;
        }
        if (index == providers.size()) {
            listener.onAdFailedAll("no native ad for " + alias);
            return;
        }
        String provider = providers.get(index);
        listener.onAdStartRequest(provider);
        if ("gdt".equals(provider)) {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < adCount; i++) {
                ads.add(new NativeUnifiedADData("广告"));
            }
            main.post(() -> {
                if (request == generation) {
                    listener.onAdLoaded(provider, ads);
                }
            });
        } else {
            listener.onAdFailed(provider, "no " + provider + " native ad here");
            ask(request, providers, index + 1, listener);
        }
    }

    public void destroyAllAd() {
        generation++;
    }

    /** Picture ads have no video to pause or resume. */
    public void pauseAllAd() {
    }

    public void resumeAllAd() {
    }

    public static class Companion {
        /** Shows the ad with the template's view for its provider. */
        public void show(Object adObject, ViewGroup container, BaseNativeTemplate template, NativeViewListener listener) {
            String provider = adObject instanceof NativeUnifiedADData ? "gdt" : "csj";
            BaseNativeView view = template.getNativeView(provider);
            if (view != null) {
                view.showNative(provider, adObject, container, listener);
            }
        }
    }
}
