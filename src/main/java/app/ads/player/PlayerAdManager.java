/*
 * Loads and shows the player's ads through the ad SDK's loaders: a pre-roll for an episode, a
 * pause ad, a reward video, an end ad and a mid-roll. Each load method puts episode codes into
 * request params, calls loadAD with an anonymous listener, and turns the SDK callbacks into
 * onAdStart, onAdShow(true/false) and onAdEnd on the caller's listener. The state is held in
 * static fields that every caller shares: the pre-roll and pause containers and views, the reused
 * loaders, the pause-dismissed flag and the end-ad loading flag. dismissPauseAd and release change
 * that state while loads are still pending.
 */
package app.ads.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fun.xm.ad.ADConstant;
import com.fun.xm.ad.FSThirdAd;
import com.fun.xm.ad.FunAdLoadListener;
import com.fun.xm.ad.adloader.FSPreMediaAdLoader;
import com.fun.xm.ad.adloader.FSRewardVideoAdLoader;
import com.fun.xm.ad.adview.FSInterstitialADView;
import com.fun.xm.ad.adview.FSPreMediaView;
import com.fun.xm.ad.fsadview.FSRewardVideoView;
import com.fun.xm.ad.listener.FSPreMediaADListener;
import com.fun.xm.ad.listener.FSRewardVideoADListener;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.entity.FSADClickParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.entity.FSMediaPlayInfo;

import java.util.List;

public class PlayerAdManager {
    /**
     * Used as the log tag on every line in this class, read through getTag inside the callbacks.
     */
    public static String TAG = "FUN_SDK_AD_DEBUG";
    /**
     * Set when a pre-roll load succeeds; release destroys it and sets it to null.
     */
    public static FSPreMediaView preMediaView;
    /**
     * Replaced on each loadPreMediaAd call and read again when the load succeeds, so a later call
     * or release changes where the view is attached.
     */
    public static FrameLayout preMediaContainer;
    /**
     * Set to true in the end-ad onLoadStart and set back to false in the fail, third-party,
     * interstitial, pre-media and complete callbacks; loadEndAd returns early while it is true.
     */
    public static boolean endAdLoading = false;
    /**
     * Created on the first pre-roll load and reused after that; release sets it to null so the
     * next call builds a new loader with the new context.
     */
    public static FSPreMediaAdLoader preMediaLoader;
    /**
     * 是否手动移除暂停广告
     */
    public static boolean pauseAdDismissed = false;

    /**
     * Container the pause ad is shown in. loadPauseAd replaces it, and onADComplete and
     * dismissPauseAd clear its children.
     */
    public static FrameLayout pauseAdContainer;
    public static FSPreMediaAdLoader pauseAdLoader;
    public static FSPreMediaView pauseAdView;

    /**
     * Returns the assigned value, matching the other setters in this class.
     */
    public static FSPreMediaView setPauseAdView(FSPreMediaView adView) {
        return pauseAdView = adView;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 加载剧集贴片广告
     *
     * @param lifecycleActivity Activity对象
     * @param context           上下文
     * @param ceCode            贴片广告剧集的ce_code
     * @param listener          回调接口
     */
    public static void loadPreMediaAd(Activity lifecycleActivity, Context context, FrameLayout view_container, String ceCode, FunAdLoadListener listener) {
        FSLogcat.d(TAG, "[loadPreMediaAd]");
        // With no container the load is never sent, and the listener gets onAdShow(false) at once.
        if (view_container == null) {
            FSLogcat.e(TAG, "[loadPreMediaAd] view_container can not be null");
            if (listener != null) {
                listener.onAdShow(false);
            }
            return;
        }
        // Kept in a static field because the success callback reads the container through
        // getPreMediaContainer instead of from this argument.
        preMediaContainer = view_container;
        FSHttpParams params = new FSHttpParams();
        params.put("ce_code", ceCode);
        // A reused loader keeps the context it was created with, so a new context passed here has
        // no effect until release runs.
        if (preMediaLoader == null) {
            preMediaLoader = new FSPreMediaAdLoader(context);
        }
        // A null activity leaves in place any host activity set by an earlier call.
        if (lifecycleActivity != null) {
            preMediaLoader.setHostActivityContext(lifecycleActivity);
        }
        // The ad id is the fixed pre-roll constant, not a value passed in by the caller.
        preMediaLoader.loadAD(ADConstant.PLAY_PRE_MEDIA_AD_ID, params, new FSPreMediaADListener() {
            @Override
            public void onLoadStart() {
                FSLogcat.d(getTag(), "[loadPreMediaAd]onLoadStart");
                if (listener != null)
                    listener.onAdStart();
            }

            @Override
            public void onLoadSuccess(FSRewardVideoView fsRewardVideoView) {
                FSLogcat.d(getTag(), "[loadPreMediaAd] onLoadSuccess FSRewardVideoView");
                if (fsRewardVideoView != null) {
                    fsRewardVideoView.showAD();
                }
                if (listener != null) {
                    listener.onAdShow(true);
                }
            }

            @Override
            public void onLoadSuccess(FSInterstitialADView mInterstitialADView) {
                mInterstitialADView.showAD();
                if (listener != null) {
                    listener.onAdShow(true);
                }
            }

            @Override
            public void onCreateThirdAD(List<FSThirdAd> list) {
                FSLogcat.d(getTag(), "[loadPreMediaAd]onCreateThirdAD");
                if (listener != null) {
                    listener.onAdShow(false);
                }
            }

            @Override
            public void onLoadSuccess(FSPreMediaView mPreMediaView) {
                FSLogcat.d(getTag(), "[loadPreMediaAd]onLoadSuccess FSPreMediaView");
                // The view is stored before the container check, so release can still destroy it
                // even when it was never attached.
                setPreMediaView(mPreMediaView);
                // The container can be null here if release ran after the request was sent.
                if (getPreMediaContainer() == null) {
                    FSLogcat.e(getTag(), "[loadPauseAD] mAdContainer can not be null");
                    return;
                }
                getPreMediaContainer().setVisibility(View.VISIBLE);
                // Old ad views are cleared first. A View can have only one parent, so addView
                // would throw if the view were still attached elsewhere; the parent's
                // removeAllViews also drops any other children that parent holds.
                getPreMediaContainer().removeAllViews();
                ViewGroup parent = (ViewGroup) getPreMediaView().getParent();
                if (parent != null)
                    parent.removeAllViews();
                getPreMediaContainer().addView(getPreMediaView());
                getPreMediaView().showPreMediaView();
                if (listener != null) {
                    listener.onAdShow(true);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                FSLogcat.e(getTag(), "[loadPreMediaAd]onLoadFail code = " + code + ",msg = " + msg);
                if (listener != null) {
                    listener.onAdShow(false);
                }
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADClicked(FSADClickParams fsadClickParams) {
                FSLogcat.d(getTag(), "[loadPreMediaAd]onADClicked");
            }

            @Override
            public void onADComplete() {
                FSLogcat.d(getTag(), "[loadPreMediaAd]onADComplete");
                if (listener != null) {
                    listener.onAdEnd();
                }
            }
        });
    }

    /**
     * 加载暂停式广告
     */
    public static void loadPauseAd(Context context, FrameLayout view_container, FSMediaPlayInfo.EpisodeInfo episodeInfo, String adId, FunAdLoadListener listener) {
        FSLogcat.d(TAG, "[loadPauseAD]");
        // Each new request clears an earlier dismissal; a dismissPauseAd call after this point
        // sets the flag again, and the success callbacks then drop the ad.
        pauseAdDismissed = false;
        // With ads turned off the method returns without calling the listener at all.
        if (!ADConstant.IS_NEED_AD) {
            return;
        }
        pauseAdContainer = view_container;
        FSHttpParams params = new FSHttpParams();
        // Without episode info the request is sent with empty params.
        if (episodeInfo != null) {
            params.put("cm_code", episodeInfo.getCm_code());
            params.put("ce_code", episodeInfo.getCe_code());
        }
        // Unlike the pre-roll loader, this one is never given a host activity.
        if (pauseAdLoader == null) {
            pauseAdLoader = new FSPreMediaAdLoader(context);
        }
        // The pause ad id comes from the caller.
        pauseAdLoader.loadAD(adId, params, new FSPreMediaADListener() {
            @Override
            public void onLoadStart() {
                FSLogcat.d(getTag(), "[loadPauseAD]onLoadStart");
                if (listener != null)
                    listener.onAdStart();
            }

            @Override
            public void onLoadSuccess(FSRewardVideoView fsRewardVideoView) {

            }

            @Override
            public void onLoadSuccess(FSInterstitialADView mInterstitialADView) {
                // The flag is consumed here, so a dismissal cancels only one ad that arrives after
                // it, and the next load shows normally.
                if (isPauseAdDismissed()) {
                    //暂停广告已被手动移除时不再展示
                    setPauseAdDismissed(false);
                    return;
                }
                FSLogcat.d(getTag(), "[loadPauseAD]onLoadSuccess FSInterstitialADView");
                if (mInterstitialADView != null) {
                    mInterstitialADView.showAD();
                    if (listener != null)
                        listener.onAdShow(true);
                } else {
                    if (listener != null)
                        listener.onAdShow(false);
                }
            }

            @Override
            public void onCreateThirdAD(List<FSThirdAd> list) {
                FSLogcat.d(getTag(), "[loadPauseAD]onCreateThirdAD");
                if (listener != null) {
                    listener.onAdShow(false);
                }
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADClicked(FSADClickParams params) {
                FSLogcat.d(getTag(), "[loadPauseAD]onADClicked");
            }

            @Override
            public void onADComplete() {
                FSLogcat.d(getTag(), "[loadPauseAD]onADComplete");
                // The container is cleared and the view reference dropped once the ad finishes,
                // then onAdEnd follows.
                if (getPauseAdContainer() != null) {
                    getPauseAdContainer().removeAllViews();
                    setPauseAdView(null);
                }
                if (listener != null)
                    listener.onAdEnd();
            }

            @Override
            public void onLoadSuccess(FSPreMediaView mPreMediaView) {
                FSLogcat.d(getTag(), "[loadPauseAD]onLoadSuccess");
                // Same dismissal check as the interstitial path: the ad is dropped and the flag is
                // reset.
                if (isPauseAdDismissed()) {
                    //暂停广告已被手动移除时不再展示
                    setPauseAdDismissed(false);
                    return;
                }
                // The null check uses the argument captured by this listener, while the lines
                // below use the static container, which a newer loadPauseAd call may have
                // replaced.
                if (view_container == null) {
                    FSLogcat.e(getTag(), "[loadPauseAD] view_container can not be null");
                    if (listener != null)
                        listener.onAdShow(false);
                    return;
                }
                setPauseAdView(mPreMediaView);
                getPauseAdContainer().setVisibility(View.VISIBLE);
                // Removes any earlier pause ad so only one is shown at a time.
                getPauseAdContainer().removeAllViews();
                getPauseAdContainer().addView(getPauseAdView());
                if (listener != null)
                    listener.onAdShow(true);
            }

            @Override
            public void onLoadFail(int code, String msg) {
                FSLogcat.e(getTag(), "[loadPauseAD]onLoadFail code = " + code + ",msg = " + msg);
                if (listener != null) {
                    listener.onAdShow(false);
                }
            }
        });
    }


    /**
     * 加载激励视频广告
     */
    public static void loadRewardAd(Context context, String ceCode, RewardListener listener) {
        FSLogcat.d(TAG, "[loadRewardAd]");
        FSHttpParams params = new FSHttpParams();
        params.put("ce_code", ceCode);
        // A new loader is made for each call and is not stored, so release does not reach it.
        FSRewardVideoAdLoader mAdLoader = new FSRewardVideoAdLoader(context);
        // Uses the same fixed ad id as the pre-roll.
        mAdLoader.loadAD(ADConstant.PLAY_PRE_MEDIA_AD_ID, params, new FSRewardVideoADListener() {
            @Override
            public void onLoadStart() {
                FSLogcat.d(getTag(), "[loadRewardAd]onADLoadStart");
                if (listener != null)
                    listener.onAdStart();
            }

            @Override
            public void onLoadSuccess(FSRewardVideoView mFsRewardVideoView) {
                FSLogcat.d(getTag(), "[loadRewardAd]onADLoadSuccess");
                if (mFsRewardVideoView != null) {
                    mFsRewardVideoView.showAD();
                    if (listener != null) {
                        listener.onAdShow(true);
                    }
                }
            }

            @Override
            public void onCreateThirdAD(List<FSThirdAd> list) {
                FSLogcat.d(getTag(), "[loadRewardAd]onCreateThirdAD");
            }

            @Override
            public void onADReward() {
                FSLogcat.d(getTag(), "[loadRewardAd]onADReward");
                if (listener != null) {
                    listener.onReward();
                }
            }

            @Override
            public void onADLoadedFail(int errorCode, String errorMessage) {
                FSLogcat.d(getTag(), "[loadRewardAd]onADLoadedFail:errorCode = " + errorCode + ",errorMessage = " + errorMessage);
                if (listener != null) {
                    listener.onAdShow(false);
                }
            }

            @Override
            public void onADClose() {
                FSLogcat.d(getTag(), "[loadRewardAd]onADClose");
                if (listener != null)
                    listener.onAdEnd();
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADClicked(FSADClickParams fsadClickParams) {
            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }

    /**
     * 加载片尾广告
     */
    public static void loadEndAd(Context context, String adId, FSMediaPlayInfo.EpisodeInfo episodeInfo, FunAdLoadListener listener) {
        FSLogcat.d(TAG, "[loadEndAD]");
        if (!ADConstant.IS_NEED_AD) {
            return;
        }
        // Blocks overlapping end-ad requests. The flag is set only once the SDK reports
        // onLoadStart, so two calls made before that both pass this check.
        if (endAdLoading) {
            return;
        }
        FSHttpParams params = new FSHttpParams();
        if (episodeInfo != null) {
            params.put("cm_code", episodeInfo.getCm_code());
            params.put("ce_code", episodeInfo.getCe_code());
        }
        // A new loader is made for each end-ad request.
        FSPreMediaAdLoader adLoader = new FSPreMediaAdLoader(context);
        adLoader.loadAD(adId, params, new FSPreMediaADListener() {
            @Override
            public void onLoadStart() {
                FSLogcat.d(getTag(), "[loadEndAD]onLoadStart");
                endAdLoading = true;
                if (listener != null)
                    listener.onAdStart();
            }

            @Override
            public void onLoadSuccess(FSRewardVideoView fsRewardVideoView) {

            }

            @Override
            public void onLoadSuccess(FSInterstitialADView mInterstitialADView) {
                FSLogcat.d(getTag(), "[loadEndAD]onLoadSuccess");
                if (mInterstitialADView != null) {
                    mInterstitialADView.showAD();
                    if (listener != null)
                        listener.onAdShow(true);
                } else {
                    if (listener != null)
                        listener.onAdShow(false);
                }
                endAdLoading = false;
            }

            @Override
            public void onCreateThirdAD(List<FSThirdAd> list) {
                FSLogcat.d(getTag(), "[loadEndAD]onCreateThirdAD");
                if (listener != null) {
                    listener.onAdShow(false);
                }
                endAdLoading = false;
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADClicked(FSADClickParams params) {
                FSLogcat.d(getTag(), "[loadEndAD]onADClicked");
            }

            @Override
            public void onADComplete() {
                FSLogcat.d(getTag(), "[loadEndAD]onADComplete");
                endAdLoading = false;
                if (listener != null)
                    listener.onAdEnd();
            }

            @Override
            public void onLoadSuccess(FSPreMediaView mPreMediaView) {
                endAdLoading = false;
            }

            @Override
            public void onLoadFail(int code, String msg) {
                FSLogcat.e(getTag(), "[loadEndAD]onLoadFail code = " + code + ",msg = " + msg);
                if (listener != null) {
                    listener.onAdShow(false);
                }
                endAdLoading = false;
            }
        });
    }

    /**
     * 载入中插广告
     */
    public static void loadMiddleAd(Context context, String adId, FSMediaPlayInfo.EpisodeInfo episodeInfo, FunAdLoadListener listener) {
        // Unlike loadEndAd there is no check for a request already in flight, so each call starts
        // an independent load.
        FSLogcat.d(TAG, "[loadMiddleAD]");
        if (!ADConstant.IS_NEED_AD) {
            return;
        }
        FSHttpParams params = new FSHttpParams();
        if (episodeInfo != null) {
            params.put("cm_code", episodeInfo.getCm_code());
            params.put("ce_code", episodeInfo.getCe_code());
        }
        FSPreMediaAdLoader adLoader = new FSPreMediaAdLoader(context);
        adLoader.loadAD(adId, params, new FSPreMediaADListener() {
            @Override
            public void onLoadStart() {
                FSLogcat.d(getTag(), "[loadMiddleAD]onLoadStart");
                if (listener != null)
                    listener.onAdStart();
            }

            @Override
            public void onLoadSuccess(FSRewardVideoView fsRewardVideoView) {
                FSLogcat.d(getTag(), "[loadMiddleAD]onADLoadSuccess FSRewardVideoView");
            }

            @Override
            public void onLoadSuccess(FSInterstitialADView mInterstitialADView) {
                FSLogcat.d(getTag(), "[loadMiddleAD]onLoadSuccess");
                if (mInterstitialADView != null) {
                    mInterstitialADView.showAD();
                    if (listener != null)
                        listener.onAdShow(true);
                } else {
                    if (listener != null)
                        listener.onAdShow(false);
                }
            }

            @Override
            public void onCreateThirdAD(List<FSThirdAd> list) {
                FSLogcat.d(getTag(), "[loadMiddleAD]onCreateThirdAD");
                if (listener != null) {
                    listener.onAdShow(false);
                }
            }

            @Override
            public void onADShow() {
                FSLogcat.d(getTag(), "[loadMiddleAD]onADShow");
            }

            @Override
            public void onADClicked(FSADClickParams params) {
                FSLogcat.d(getTag(), "[loadMiddleAD]onADClicked");
            }

            @Override
            public void onADComplete() {
                FSLogcat.d(getTag(), "[loadMiddleAD]onADComplete");
                if (listener != null)
                    listener.onAdEnd();
            }

            @Override
            public void onLoadSuccess(FSPreMediaView mPreMediaView) {
                FSLogcat.d(getTag(), "[loadMiddleAD]onADLoadSuccess FSPreMediaView");
            }

            @Override
            public void onLoadFail(int code, String msg) {
                FSLogcat.e(getTag(), "[loadMiddleAD]onLoadFail code = " + code + ",msg = " + msg);
                if (listener != null) {
                    listener.onAdShow(false);
                }
            }
        });
    }

    public static boolean isPauseAdDismissed() {
        return pauseAdDismissed;
    }

    /**
     * Returns the new value. A success callback that finds the flag true drops its ad.
     */
    public static boolean setPauseAdDismissed(boolean pauseAdDismissed) {
        return PlayerAdManager.pauseAdDismissed = pauseAdDismissed;
    }

    /**
     * Lets code outside the end-ad callbacks set or clear the flag that loadEndAd checks.
     */
    public static boolean setEndAdLoading(boolean endAdLoading) {
        return PlayerAdManager.endAdLoading = endAdLoading;
    }

    public static FSPreMediaView getPauseAdView() {
        return pauseAdView;
    }

    public static FrameLayout getPauseAdContainer() {
        return pauseAdContainer;
    }

    public static FSPreMediaView getPreMediaView() {
        return preMediaView;
    }

    public static FSPreMediaView setPreMediaView(FSPreMediaView mPreMediaView) {
        return PlayerAdManager.preMediaView = mPreMediaView;
    }

    public static FrameLayout getPreMediaContainer() {
        return preMediaContainer;
    }

    /**
     * 隐藏暂停式广告
     */
    public static void dismissPauseAd() {
        setPauseAdDismissed(true);
        if (pauseAdContainer != null)
            pauseAdContainer.removeAllViews();
    }

    /**
     * Returns the same field as getPreMediaContainer.
     */
    public static FrameLayout getAdContainer() {
        return preMediaContainer;
    }

    /**
     * Returns the same field as getPreMediaView.
     */
    public static FSPreMediaView getCurrentPreMediaView() {
        return preMediaView;
    }

    /**
     * 移除各个广告
     */
    public static void release() {
        // If onFSViewDestroy throws, the stack trace is printed and the view and loader fields
        // keep their values, but the container below is still set to null.
        try {
            if (preMediaView != null) {
                preMediaView.onFSViewDestroy();
                preMediaView = null;
            }
            preMediaLoader = null;
            pauseAdLoader = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        preMediaContainer = null;
    }
}
