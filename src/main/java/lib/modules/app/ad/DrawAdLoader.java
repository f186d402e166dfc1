/*
 * Loads one express draw-feed ad through the ad SDK, keeps it together with the FrameLayout it
 * should appear in, and later displays it there. loadAd reports to its AdListener in order:
 * requested, then an error or loaded, and afterwards the ad's clicks, shows and render results.
 * show needs both a loaded ad and a container, set by loadAd or attachTo, before it is called.
 */
package lib.modules.app.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import app.util.MediaHelper;

/**
 * 短视频流里的 Draw 信息流广告（穿山甲）：加载一条，交给调用方放进列表，翻到时放进那一页的容器展示
 */
public class DrawAdLoader {
    private final Activity activity;
    private TTNativeExpressAd ad;
    private FrameLayout container;

    public DrawAdLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param container 不为空时加载后放进这个容器
     * @param showNow   加载后立即展示
     */
    public void loadAd(String codeId, FrameLayout container, boolean showNow, AdListener listener) {
        // Reported before the request goes out, so it comes before every other callback of this
        // load.
        listener.onAdRequested();
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setAdCount(1).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadExpressDrawFeedAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty answer is reported as an error, so onAdLoaded always gets at
                // least one ad.
                if (ads == null || ads.isEmpty()) {
                    listener.onError("no ad");
                    return;
                }
                // Only the first ad is kept, and a later load replaces it, so getAd gives the
                // latest one.
                ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        listener.onAdShow();
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        listener.onRenderFail(message);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        listener.onRenderSuccess();
                    }
                });
                listener.onAdLoaded(ads);
                // The container is attached before show runs, so with showNow the ad has somewhere
                // to go.
                if (container != null) {
                    attachTo(container);
                }
                if (showNow) {
                    show();
                }
            }
        });
    }

    public TTNativeExpressAd getAd() {
        return ad;
    }

    /**
     * Only records the container; nothing appears until show.
     */
    public void attachTo(FrameLayout container) {
        this.container = container;
    }

    /**
     * 把广告放进所附的容器（广告只能在一个容器里，先从原处移走）
     */
    public void show() {
        View view = ad.getExpressAdView();
        MediaHelper.removeFromParent(view);
        // Emptying the container drops whatever it showed before, and render comes only after the
        // view is in place.
        container.removeAllViews();
        container.addView(view);
        ad.render();
    }

    public interface AdListener {
        void onAdClicked();

        void onAdShow();

        void onVideoAdComplete();

        void onAdRequested();

        void onRenderFail(String message);

        void onError(String message);

        void onAdClose();

        void onRenderSuccess();

        void onAdLoaded(List<?> ads);
    }
}
