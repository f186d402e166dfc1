/*
 * Runs the launch screen from user consent through to the main screen. If the cached config shows
 * the agreement confirmed, it checks permissions and fetches the boot config at once. Otherwise it
 * shows the agreement popup, and on confirmation it runs the app's post-agreement init, the fetch
 * and, 300 ms later, the permission check. The fetch merges three server fields into the cached
 * config; handleConfigLoaded then seeds the hot search words and either shows a splash ad or goes
 * straight to jumpToMain through onCloseEvent. The resumeJump flag links skip taps, ad callbacks
 * and resumes, so a jump requested while the screen is paused waits for the next resume.
 */
package com.cydarex.qkmovie.ui.startup;

import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifmvo.togetherad.core.helper.AdHelperSplash;
import com.ifmvo.togetherad.core.listener.SplashListener;
import com.ifmvo.togetherad.csj.provider.CsjProvider;
import com.ifmvo.togetherad.gdt.provider.GdtProvider;
import com.lxj.xpopup.XPopup;
import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.MainActivity;
import com.cydarex.qkmovie.R;
import com.cydarex.qkmovie.base.BaseActivity;
import com.cydarex.qkmovie.base.BindEventBus;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import app.api.AppApi;
import app.flag.CloseEvent;
import app.ads.SkipCountdownView;
import app.util.MediaHelper;
import app.util.http.HttpObserver;
import app.util.stats.StatsReporter;
import app.storage.LocalCache;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class StartupActivity extends BaseActivity {
    private static final String TAG = "StartupActivity";
    private static final int PERMISSION_REQUEST_CODE = 0x01;
    private static final int COUNTDOWN_SECONDS = 1;
    private static final String startBeanKey = "KEY_START_BEAN";
    /**
     * Empty, so the permission loop finds nothing denied and no runtime request is ever made.
     */
    private final String[] permissions = new String[]{};
    private final ArrayList<String> deniedPermissions = new ArrayList<>();
    private boolean permissionsGranted;
    @BindView(R.id.start_frame_view)
    public ViewGroup startFrameView;
    @BindView(R.id.start_text_time_up)
    public TextView startTimeUp;
    //配置数据
    private AppConfigBean appConfig;
    //倒计时秒数
    private int countDown = COUNTDOWN_SECONDS;
    /**
     * Built without a Looper argument, so it posts to the thread that creates the activity, which
     * is the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once leaving for main has begun; a countdown tick that sees it true stops rescheduling.
     */
    private boolean isJump = false;
    //为true时点击跳过才会跳转
    private boolean resumeJump = false;
    /**
     * With countDown at 1, a tick shows 1, drops the count to 0 and, since 0 is not above 0, calls
     * jumpToMain. Starting at 3, it would show 3, 2 and 1 a second apart before leaving.
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            updateCountdownText(countDown);
            countDown--;
            if (countDown > 0 && !isJump) {
                handler.postDelayed(countdownTick, 1000);
            } else {
                jumpToMain();
            }
        }
    };

    /**
     * Can be reached from both the ad and the close event. countdownTick is removed so a pending
     * tick does not call this again while the activity finishes.
     */
    public void jumpToMain() {
        isJump = true;
        handler.removeCallbacks(countdownTick);
        disposeRequest();
        // 跳转主界面
        MainActivity.startActivity(StartupActivity.this);
        // 关闭当前页
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserAgreement();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_startup;
    }

    @Override
    public void initViews() {
    }

    private void startFadeOutAnimation() {
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.f);
        va.setDuration(500);
        va.setRepeatCount(0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
            }
        });
        va.start();
    }

    //第一步获取配置
    private void checkUserAgreement() {
        appConfig = LocalCache.getInstance().getAppConfig("");
        if (appConfig.isConfirmUserAgreement()) {
            // The agreement was confirmed on an earlier launch, so both steps start at once.
            checkAndRequestPermissions();
            fetchAppConfig();
        } else {
            StartFirstPopupView startFirstPopupView = new StartFirstPopupView(this);
            startFirstPopupView.setListener(new StartFirstPopupView.ResultListener() {
                @Override
                public void onResult(boolean success) {
                    // Runs only after consent, so the app's deferred init never comes before the
                    // user's agreement.
                    App.getInstance().initAfterAgreement();
                    fetchAppConfig();
                    // Posted through startFrameView, so the permission check runs on the main
                    // thread 300 ms after confirmation, once the fetch has already started.
                    startFrameView.postDelayed(() -> checkAndRequestPermissions(), 300);
                }
            });
            XPopup.Builder popup = new XPopup.Builder(this);
            // isDestroyOnDismiss lets the popup's onDestroy run after it closes, and a touch
            // outside the popup does not close it.
            popup.isDestroyOnDismiss(true).dismissOnTouchOutside(false).asCustom(startFirstPopupView).show();
        }
    }


    /**
     * Reached after the boot-config response, or its failure, with the config cached then. It falls
     * back to three built-in hot search words when the cached config has none, then shows the ad
     * or leaves directly.
     */
    private void handleConfigLoaded() {
        // Read from the cache, which after a successful response already holds the server's list
        // just saved.
        List<String> hotWords = LocalCache.getInstance().getAppConfig("").getSearchHot();
        // Only a null list gets the three default words; an empty list from the server is saved as
        // it is.
        if (null == hotWords) {
            ArrayList<String> hot = new ArrayList<>();
            hot.add("想看什么就有什么");
            hot.add("热门影视想看就看");
            hot.add("全网影视尽在乐映");
            LocalCache.getInstance().saveSearchHotWords(hot);
        } else {
            LocalCache.getInstance().saveSearchHotWords(hotWords);
        }
        //如果显示广告
        if (null != appConfig && appConfig.getAdSwitch() == 1) {
            showSplashAd();
        } else {
            // Called directly rather than posted through EventBus, so the jump runs right away
            // within this call.
            onCloseEvent(new CloseEvent());
        }
    }

    private void checkAndRequestPermissions() {
        // Cleared first so that a repeated check does not keep names from an earlier pass.
        deniedPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.isEmpty()) {
            // 如果所需的权限都已经授予
            permissionsGranted = true;
        } else {
            // The answer arrives in onRequestPermissionsResult, which marks the permissions as
            // granted whatever the user chose.
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    private void fetchAppConfig() {
        AppApi api = HttpUtils.INSTANCE.createService(AppApi.class);
        // Re-read so that a confirmation the popup has just saved is present in appConfig. Saving
        // the older copy would write the agreement flag back as false, and onResume reads this
        // flag too.
        appConfig = LocalCache.getInstance().getAppConfig("");
        HttpUtils.INSTANCE.subscribe(api.getBootConfig(), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new HttpObserver<ResponseBean<AppConfigBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Any earlier request is disposed before the new one is kept, so this
                        // screen has at most one boot-config request running.
                        if (null != disposable && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort("初始化失败");
                        handleConfigLoaded();
                    }

                    @Override
                    public void onNext(ResponseBean<AppConfigBean> start) {
                        // On an error or an unsuccessful response the cached config stands, and
                        // this screen goes on with it.
                        if (start.isSuccessful()) {
                            // adSwitch, fengxingAuthCode and the hot words are taken from the
                            // server. All other cached fields keep their stored values.
                            appConfig.setAdSwitch(start.getData().getAdSwitch());
                            appConfig.setFengxingAuthCode(start.getData().getFengxingAuthCode());
                            appConfig.setSearchHot(start.getData().getSearchHot());
                            LocalCache.getInstance().saveAppConfig(appConfig);
                        }
                        handleConfigLoaded();
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsGranted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseActivity.onPause drops a boot-config request still under way: it is asked again.
        if (null == disposable && appConfig.isConfirmUserAgreement()) {
            fetchAppConfig();
        }
        // On the first resume, resumeJump is still false, so nothing happens and it becomes true.
        // If a skip tap or an ad dismissal came while the screen was paused, timeUpOnClick set
        // resumeJump back to true, so this resume calls it again and the jump goes through.
        if (resumeJump) {
            timeUpOnClick();
        }
        resumeJump = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a jump asked for while this screen is hidden is only recorded, then
        // carried out on the next resume.
        resumeJump = false;
    }

    private void updateCountdownText(int countDown) {
        // Posted to the UI thread so any caller can set the countdown text, and the null check
        // covers views that are already unbound.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != startTimeUp) {
                    startTimeUp.setText(StringUtils.getString(R.string.skip, countDown));
                }
            }
        });
    }

    private void showSplashAd() {
        CsjProvider.Splash provider = CsjProvider.Splash.INSTANCE;
        provider.setCustomSkipView(new SkipCountdownView());
        // CsjProvider waits up to 4000 ms for an ad, uses a SkipCountdownView as its skip button
        // and asks for images the size of the app screen. GdtProvider, set below, waits up to 3000
        // ms.
        provider.setMaxFetchDelay(4000);
        provider.setImageAcceptedSize(
                ScreenUtils.getAppScreenWidth(),
                ScreenUtils.getAppScreenHeight()
        );
        GdtProvider.Splash splash = GdtProvider.Splash.INSTANCE;
        splash.setMaxFetchDelay(3000);

        //----  通过TogetherAd流程请求并展示开屏广告
        AdHelperSplash.INSTANCE.show(
                this,
                "ad_splash",
                findViewById(R.id.start_ad_view),
                new SplashListener() {

                    // Clicks and exposures are both reported against currentActivity with the
                    // provider name and the "pic" type.
                    @Override
                    public void onAdClicked(@NonNull String provider) {
                        StatsReporter.reportClick(currentActivity, provider, "pic");
                    }

                    @Override
                    public void onAdDismissed(@NonNull String provider) {
                        MediaHelper.logDebug(TAG, "onAdDismissed：" + provider);
                        // Dismissal goes through timeUpOnClick, so if the screen is paused it only
                        // arms resumeJump and the jump waits for onResume.
                        timeUpOnClick();
                    }

                    @Override
                    public void onAdExposure(@NonNull String provider) {
                        StatsReporter.reportExposure(currentActivity, provider, "pic");
                    }

                    @Override
                    public void onAdFailed(@NonNull String provider, @Nullable String msg) {
                        // A single provider's failure is only logged; onAdFailedAll is the case
                        // that leaves the screen.
                        MediaHelper.logDebug(TAG, "onAdFailed：" + provider + msg);
                    }

                    @Override
                    public void onAdFailedAll(@Nullable String msg) {
                        MediaHelper.logDebug(TAG, "onAdFailedAll：" + msg);
                        //预请求完毕
                        resumeJump = true;
                        // resumeJump is set first so that this delayed call jumps. If onPause runs
                        // within that second, it clears the flag and the call only records the
                        // click.
                        handler.postDelayed(() -> timeUpOnClick(), 1000);
                    }

                    @Override
                    public void onAdLoaded(@NonNull String provider) {
                        //预请求完毕
                        resumeJump = true;
                        // Setting resumeJump here means a single skip tap leaves at once after an
                        // ad has loaded.
                        MediaHelper.logDebug(TAG, "onAdLoaded：" + provider);
                    }

                    @Override
                    public void onAdStartRequest(@NonNull String provider) {
                        MediaHelper.logDebug(TAG, "onAdStartRequest：" + provider);
                    }

                }
        );
    }

    @OnClick(R.id.start_text_time_up)
    public void timeUpOnClick() {
        // 尚不允许跳转时只记下这次点击
        if (!resumeJump) {
            // A tap while resumeJump is false only arms it, so a second tap is needed to leave.
            resumeJump = true;
            return;
        }
        // Setting isJump here as well keeps any running countdown from rescheduling.
        isJump = true;
        // Posted plainly: a sticky event would stay in EventBus, and a later StartupActivity in
        // the process would jump to main at once.
        EventBus.getDefault().post(new CloseEvent());
    }

    /**
     * With sticky=true, a CloseEvent sent with postSticky before registration is also delivered,
     * and delivery happens on the main thread. The event reaches this method through EventBus from
     * timeUpOnClick and directly from handleConfigLoaded.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloseEvent closeEvent) {
        // The countdown is set to 1 and shown before leaving, so the skip text reads 1 as the
        // screen closes.
        updateCountdownText(countDown = 1);
        jumpToMain();
    }
}
