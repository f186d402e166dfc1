/*
 * Sets up the process in onCreate: utilities and MMKV storage, a default app config on first
 * install, network and screen broadcast receivers, and the agreement-gated ad providers if the
 * user has already agreed. It then counts started activities to detect a return from the
 * background and shows the hot-start splash ad at that point. pendingPlaySource and sdkInitialized
 * are public fields that are reached through getInstance.
 */
package com.cydarex.qkmovie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.cydarex.qkmovie.base.BaseApplication;
import com.cydarex.qkmovie.base.receiver.ScreenStatusChangeReceiver;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.PlaySourceModel;
import com.cydarex.qkmovie.ui.ad.AdSplashHotActivity;
import com.cydarex.qkmovie.ui.startup.StartupActivity;
import com.cydarex.qkmovie.utils.network.NetworkChangeReceiver;
import com.ifmvo.togetherad.core.TogetherAd;
import com.ifmvo.togetherad.core.entity.AdProviderEntity;
import com.ifmvo.togetherad.csj.provider.CsjProvider;
import com.ifmvo.togetherad.gdt.provider.GdtProvider;
import com.tencent.mmkv.MMKV;

import app.storage.LocalCache;

/**
 * 应用入口：初始化工具库、本地存储和默认配置，用户同意协议后再初始化其余 SDK
 */
public class App extends BaseApplication {
    /**
     * Set in onCreate. Until then, getInstance and getAppContext return null.
     */
    private static App instance;
    // 已启动（可见）的页面数，为 0 时应用在后台
    private int startedActivities;
    /**
     * Records whether the last stopped activity was stopping for a configuration change such as a
     * rotation. This keeps its restart from being taken as a return from the background.
     */
    private boolean changingConfigurations;
    /**
     * 作者页交给短视频播放页的列表（放不进 Intent 的长列表），取走后置空
     */
    public PlaySourceModel pendingPlaySource;
    /**
     * 播放 SDK 是否已就绪；短视频主页在网络可用时补做
     */
    public boolean sdkInitialized;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        MMKV.initialize(this);
        // 首次安装时没有配置，启动页会直接读取
        AppConfigBean config = LocalCache.getInstance().getAppConfig(null);
        if (config == null) {
            LocalCache.getInstance().saveAppConfig(new AppConfigBean());
        }
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(new ScreenStatusChangeReceiver(), screen);
        // config is the value read before the default was saved, so on first install it is null.
        // The providers then wait until initAfterAgreement is called after consent.
        if (config != null && config.isConfirmUserAgreement()) {
            initAfterAgreement();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // 从后台回来时按启动页同样的开关展示开屏广告；启动页和开屏页自己就是开屏
                if (startedActivities++ == 0 && !changingConfigurations
                        && !(activity instanceof StartupActivity) && !(activity instanceof AdSplashHotActivity)
                        && LocalCache.getInstance().getAppConfig("").getAdSwitch() == 1) {
                    AdSplashHotActivity.startActivity(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // In a rotation the old instance stops before the new one starts, so the flag
                // recorded here suppresses the splash for that start.
                changingConfigurations = activity.isChangingConfigurations();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 用户同意协议后才可以初始化的 SDK
     */
    public void initAfterAgreement() {
        // 广告（开屏 ad_splash、贴片 ad_native_simple）依次请求穿山甲、广点通
        TogetherAd.INSTANCE.addProvider(new AdProviderEntity("csj", CsjProvider.class.getName()));
        TogetherAd.INSTANCE.addProvider(new AdProviderEntity("gdt", GdtProvider.class.getName()));
    }

    /**
     * 准备播放 SDK：这里的 SDK 是替身（stubs/com/fun/xm），向本应用的服务器取播放地址，无需注册，记下已就绪即可
     */
    public void initSdk() {
        // Only records readiness; nothing else is set up here.
        sdkInitialized = true;
    }
}
