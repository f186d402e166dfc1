/*
 * Starts the playback SDK through a chain of static calls that share state in static fields. init2
 * stores the context, library path, auth getter and callback, sets up local stores and may clear
 * ObrilorConstants.SUPPORT_H265_TS. It then gets the OAID, asynchronously when the device supports
 * it. Either path ends in initDeviceId, which loads or builds ObrilorConstants.FUDID and then
 * calls startSdk. startSdk starts Transfer, reports the SDK parameters, registers and starts the
 * timers. FUDID must be set before startSdk, because initTransfer and reportSdkParams read it.
 */
package app.playback;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fun.tv.oaid.FSDeviceID;
import com.fun.tv.oaid.FSIGetter;
import com.fun.xm.FSBaseConfigInit;
import com.fun.xm.download.OfflineVendorImpl;
import com.obrilor.playsdk.callback.ObrilorPlayInitCallback;
import com.obrilor.playsdk.constant.FSError;
import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.playsdk.register.AuthCodeManager;
import com.obrilor.playsdk.register.IAuthCodeGetter;
import com.obrilor.playsdk.register.SDKRegister;
import com.obrilor.playsdk.register.TokenTimer;
import com.obrilor.playsdk.util.FSPlayPreference;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.mobile.db.FSPlayDb;
import com.obrilor.video.mobile.db.FSVideoDownloadDao;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.util.FSDevice;

import app.config.AppConstants;
import app.stats.ReportTimer;
import app.stats.StatsEvents;
import app.stats.StatsReporter;
import app.sdk.core.util.AnalyticsManager;
import app.sdk.core.util.OaidConverter;
import app.sdk.device.id.fudid.DeviceRegistrar;
import app.sdk.log.Logger;

import java.util.HashMap;

public class PlayerSdk {
    /**
     * When true, init2 reports success at once and skips all setup.
     */
    public static boolean initialized = false;
    public static IAuthCodeGetter authCodeGetter;
    public static ObrilorPlayInitCallback initCallback;
    /**
     * Holds the application context when init2 was given an Activity, and otherwise the context as
     * passed.
     */
    public static Context appContext;
    /**
     * Optional library path. startSdk accepts it only when it ends with "fsp2p.so".
     */
    public static String p2pSoPath;

    public PlayerSdk() {
    }

    public static void release() {

    }

    public static void startSdk() {

        // An empty path starts Transfer without setting PATH_P2P_SO. A non-empty path must end in
        // "fsp2p.so" and is stored in PATH_P2P_SO before Transfer starts.
        if (!TextUtils.isEmpty(p2pSoPath)) {
            if (p2pSoPath.endsWith("fsp2p.so")) {
                ObrilorConstants.PATH_P2P_SO = p2pSoPath;
                initTransfer(appContext);
            } else {
                if (initCallback != null) {
                    // When a callback is set, a wrong library name stops startup here, before
                    // registration and the timers.
                    initCallback.onFail(FSError.ERROR_SO_PATH_INCORRECT, "so name is incorrect");
                    return;
                }
            }
        } else {
            initTransfer(appContext);
        }

        reportSdkParams();

        FSBaseConfigInit.setOpenSSLCertificate(true);
        AuthCodeManager.init(PlayerSdk.authCodeGetter);
        SDKRegister.register(initCallback);
        TokenTimer.getInstance().start();
        ReportTimer.getInstance().start();
    }

    public static void fetchOaid(Context context) {
        FSDeviceID.getInstance().getOAID(context, new FSIGetter() {
            @Override
            public void onOAIDGetComplete(String s) {
                // OAID holds the raw value while initDeviceId runs, and with it startSdk and
                // reportSdkParams. The channel conversion below replaces OAID only afterwards, so
                // the device id is generated from the raw value.
                ObrilorConstants.OAID = s;
                initDeviceId(s);
                // this channel overrides the OAID with a converted value
                if (TextUtils.equals(AppConstants.appChannel, "oppo")){
                    ObrilorConstants.OAID = OaidConverter.convert(s);
                }
            }

            @Override
            public void onOAIDGetError(Throwable throwable) {
                // On error OAID is left unchanged, and the device id is built without one.
                initDeviceId("");
            }
        });
    }

    public static void init2(Context context, String appId, String soPath, IAuthCodeGetter getter, ObrilorPlayInitCallback initCallback) {
        if (initialized) {
            initCallback.onSuccess();
            return;
        }
        if (context instanceof Activity) {
            PlayerSdk.appContext = context.getApplicationContext();
        } else {
            PlayerSdk.appContext = context;
        }
        // These fields are stored before any setup so that the later asynchronous steps can read
        // them.
        PlayerSdk.p2pSoPath = soPath;
        PlayerSdk.authCodeGetter = getter;
        PlayerSdk.initCallback = initCallback;

        AnalyticsManager.getInstance().init();
        FSBaseConfigInit.init(appContext, AppConstants.buildCode, AppConstants.sdkVersion);
        FSPlayPreference.getInstance().init(appContext);

        FSPlayDb.getInstance().init(appContext);
        FSVideoDownloadDao.getInstance().init(appContext);
        OfflineVendorImpl.getInstance().init(appContext);
        StatsReporter.getInstance().fillCommonParams(appContext);
        // H.265 TS is turned off on API 23 and below and whenever the stored HLS preference is
        // false. This flag decides the list order in PlayUtils.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ObrilorConstants.SUPPORT_H265_TS = false;
        }
        if (!FSPlayPreference.getInstance().getBoolean(FSPlayPreference.PreferenceID.PREF_SUPPORT_HLS)) {
            ObrilorConstants.SUPPORT_H265_TS = false;
        }

        // With OAID support, the rest of startup waits for the asynchronous OAID result. Otherwise
        // it continues at once with an empty OAID.
        if (FSDeviceID.getInstance().supportedOAID(context)){
            fetchOaid(context);
        }else{
            initDeviceId("");
        }
    }

    public static void initDeviceId(String oaid) {
        /*** 设备id生成 */
        String deviceId = FSPlayPreference.getInstance().getString(FSPlayPreference.PreferenceID.PREF_FUDID);
        // The id is generated once and cached in preferences. Later calls reuse it and ignore the
        // oaid argument.
        if (TextUtils.isEmpty(deviceId)) {
            String oldDeviceId = FSDeviceID.getInstance().getUniqueID(appContext);
            /*** 得到mac */
            String mac = FSDevice.Wifi.getMacAddress(appContext);
            DeviceRegistrar.generate(appContext, oldDeviceId, oaid, mac);
            deviceId = DeviceRegistrar.getDeviceId();
            // Ids are capped at 64 characters, so a 70-character id keeps its first 64.
            // getDeviceId() must return non-null.
            if (deviceId.length() > 64) {
                deviceId = deviceId.substring(0, 64);
            }
            FSPlayPreference.getInstance().putString(FSPlayPreference.PreferenceID.PREF_FUDID, deviceId);
        }

        ObrilorConstants.FUDID = deviceId;
        StatsReporter.getInstance().fillDeviceInfo();
        // startSdk comes after FUDID is set because Transfer setup and the reported parameters
        // read FUDID.
        startSdk();
        StatsEvents.reportBootstrap();
    }

    public static void initTransfer(Context context) {
        // start p2p
        Logger.log("Go transfer init");
        Transfer.TransferInitParam param = new Transfer.TransferInitParam();
        // For one channel, ip and mac are left unset. Every other channel fills them, using
        // placeholder values when the IP or FUDID is empty. The mac field carries the FUDID, not a
        // hardware address.
        if (!TextUtils.equals(AppConstants.appChannel, "oppo")){
            param.ip = FSDevice.Wifi.getIPAddress(context);
            param.mac = ObrilorConstants.FUDID;
            if(TextUtils.isEmpty(param.ip)){
                param.ip = "0.0.0.0";
            }
            if(TextUtils.isEmpty(param.mac)){
                param.mac = "0:0:0:0:0:0";
            }
        }

        param.version = AppConstants.sdkVersion;
        param.clientType = 199;
        param.appType = ObrilorConstants.APP_TYPE;
        Transfer.getInstance().init(
                FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT),
                FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA),
                FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.DUMP_P2P),
                3, context, param);
    }

    /**
     * Sends the app id, SDK type, version and FUDID to AnalyticsManager. During startup it runs
     * after initDeviceId has set FUDID.
     */
    public static void reportSdkParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", ObrilorConstants.APP_ID);
        map.put("sdk_type", ObrilorConstants.SDK_TYPE);
        map.put("sdk_ver", AppConstants.sdkVersion);
        map.put("fudid", ObrilorConstants.FUDID);
        AnalyticsManager.getInstance().setSdkParams(map);
    }
}
