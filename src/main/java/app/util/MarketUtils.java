package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import static app.util.MediaHelper.logDebug;

/**
 * 应用市场工具类
 */
public class MarketUtils {

    private static final String MARKET_URL_PREFIX = "market://details?id=";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MarketUtils instance;
    /**
     * 获取当前手机的厂商
     *
     * @return 当前手机厂商
     */
    private String getDeviceBrand()
    {
        // May come in any case; launchMarketForDevice upper-cases it before the lookup.
        return Build.BRAND;
    }

    /**
     * 根据手机不同品牌，返回对应要跳转的应用市场包名
     *
     * @param deviceBrand 手机品牌
     * @return 对应要跳转的应用市场包名。
     */
    private String getMarketPackageForBrand(String deviceBrand) {
        // Matching is exact and case-sensitive against the upper-case ManufacturerNames values, so
        // callers must upper-case first. Some brand constants map to the same market package as
        // another brand.
        if (ManufacturerNames.BRAND_HUAWEI.equals(deviceBrand)) {
            return MarketPackages.HUAWEI_MARKET;
        }
        if (ManufacturerNames.BRAND_OPPO.equals(deviceBrand)) {
            return MarketPackages.OPPO_MARKET;
        }
        if (ManufacturerNames.BRAND_VIVO.equals(deviceBrand)) {
            return MarketPackages.VIVO_MARKET;
        }
        if (ManufacturerNames.BRAND_XIAOMI.equals(deviceBrand)) {
            return MarketPackages.XIAOMI_MARKET;
        }
        if (ManufacturerNames.BRAND_LENOVO.equals(deviceBrand)) {
            return MarketPackages.LENOVO_MARKET;
        }
        if (ManufacturerNames.BRAND_360.equals(deviceBrand)) {
            return MarketPackages.QIHOO_MARKET;
        }
        if (ManufacturerNames.BRAND_MEIZU.equals(deviceBrand)) {
            return MarketPackages.MEIZU_MARKET;
        }
        if (ManufacturerNames.BRAND_HONOR.equals(deviceBrand)) {
            return MarketPackages.HUAWEI_MARKET;
        }
        if (ManufacturerNames.BRAND_XIAOLAJIAO.equals(deviceBrand)) {
            return MarketPackages.ZHUOYI_MARKET;
        }
        if (ManufacturerNames.BRAND_ZTE.equals(deviceBrand)) {
            return MarketPackages.ZTE_MARKET;
        }
        if (ManufacturerNames.BRAND_NUBIA.equals(deviceBrand)) {
            return MarketPackages.NUBIA_MARKET;
        }
        if (ManufacturerNames.BRAND_ONEPLUS.equals(deviceBrand)) {
            return MarketPackages.OPPO_MARKET;
        }
        if (ManufacturerNames.BRAND_MEITU.equals(deviceBrand)) {
            return MarketPackages.MEITU_MARKET;
        }
        if (ManufacturerNames.BRAND_SONY.equals(deviceBrand)) {
            return MarketPackages.GOOGLE_PLAY;
        }
        if (ManufacturerNames.BRAND_GOOGLE.equals(deviceBrand)) {
            return MarketPackages.GOOGLE_PLAY;
        }
        // Empty, not null, means no brand-specific market. Two of the ManufacturerNames constants
        // have no branch above and also land here.
        return "";
    }

    /**
     * Lazy creation without locking; the class has no instance fields, so every caller sees the
     * same behaviour from the shared object.
     */
    public static MarketUtils getInstance(){
        if (instance == null){
            instance = new MarketUtils();
        }
        return instance;
    }

    /**
     * 判断应用市场是否存在，存在则返回true，不存在则返回false
     *
     * @param context    上下文
     * @param appPackage 应用市场包名
     * @return 应用市场存在则返回true，不存在则返回false
     */
    private boolean isAppInstalled(Context context, String appPackage) {
        // Only asks the package manager whether the package exists; it does not check that the
        // package can handle market links.
        return hasPackage(appPackage, context);
    }

    private boolean hasPackage(@NonNull String packageName, Context context) {
        // An empty name is reported as not installed without querying the package manager.
        if ("".equals(packageName) || packageName.length() <= 0) return false;
        PackageInfo info = null;
        try {
            // Flags 0 asks for basic package info only. NameNotFoundException means not installed,
            // so it is swallowed and info stays null, giving false.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {}
        return info != null;
    }

    /**
     * Values are upper case because launchMarketForDevice upper-cases Build.BRAND before
     * comparing.
     */
    public static class ManufacturerNames {
        public static final String BRAND_HUAWEI     = "HUAWEI";
        public static final String BRAND_HONOR      = "HONOR";
        public static final String BRAND_OPPO       = "OPPO";
        public static final String BRAND_MEIZU      = "MEIZU";
        public static final String BRAND_VIVO       = "VIVO";
        public static final String BRAND_XIAOMI     = "XIAOMI";
        public static final String BRAND_LENOVO     = "LENOVO";
        public static final String BRAND_ZTE        = "ZTE";
        public static final String BRAND_XIAOLAJIAO = "XIAOLAJIAO";
        public static final String BRAND_360        = "360";
        public static final String BRAND_NUBIA      = "NUBIA";
        public static final String BRAND_ONEPLUS    = "ONEPLUS";
        public static final String BRAND_MEITU      = "MEITU";
        public static final String BRAND_SONY       = "SONY";
        public static final String BRAND_GOOGLE     = "GOOGLE";
        public static final String BRAND_HTC        = "HTC";
        public static final String BRAND_ZUK        = "ZUK";
    }

    /*** 各大应用市场包名 ***/
    public static class MarketPackages {
        public static final String OPPO_MARKET         = "com.heytap.market";
        public static final String VIVO_MARKET         = "com.bbk.appstore";
        public static final String HUAWEI_MARKET       = "com.huawei.appmarket";
        public static final String QIHOO_MARKET        = "com.qihoo.appstore";
        public static final String XIAOMI_MARKET       = "com.xiaomi.market";
        public static final String MEIZU_MARKET        = "com.meizu.mstore";
        public static final String LENOVO_MARKET       = "com.lenovo.leos.appstore";
        public static final String ZTE_MARKET          = "zte.com.market";
        public static final String ZHUOYI_MARKET       = "com.zhuoyi.market";
        public static final String GOOGLE_PLAY         = "com.android.vending";
        public static final String NUBIA_MARKET        = "com.nubia.neostore";
        public static final String MEITU_MARKET        = "com.android.mobile.appstore";
        public static final String BAIDU_APPSEARCH     = "com.baidu.appsearch";
        public static final String TENCENT_DOWNLOADER  = "com.tencent.android.qqdownloader";
        public static final String PP_ASSISTANT        = "com.pp.assistant";
        public static final String GOAPK_MARKET        = "com.goapk.market";
        public static final String WANDOUJIA_MARKET    = "com.wandoujia.phonenix2";
    }


    /**
     * Returns without doing anything for an empty appId. An empty market leaves the intent without
     * a package, so the system picks among all handlers of the link. Any failure, including no
     * handler, is printed and not rethrown.
     */
    public static void openInMarket(Context context, String appId, String market) {
        try {
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            Uri uri = Uri.parse(MARKET_URL_PREFIX + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(market)) {
                intent.setPackage(market);
            }
            // Needed when context is not an Activity, since starting an activity from another
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ties the intent to marketPackage, if there is one. If no market can handle it, the
     * ActivityNotFoundException is logged here and never reaches the caller.
     */
    private void startMarketIntent(Context context,String packageName, String marketPackage) {
        try {
            // Builds the same URI as MARKET_URL_PREFIX plus the id.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (android.content.ActivityNotFoundException anfe) {
            logDebug("MarketUtils","要跳转的应用市场不存在!");
        }catch (Exception e) {
            logDebug("MarketUtils","其他错误："+e.getMessage());
        }
    }

    /**
     * Opens the page of the running app itself; the boolean from launchMarketForDevice is dropped.
     */
    public void rateApp(Context context) {
        launchMarketForDevice(context,context.getPackageName());
    }

    public void openMarketOrLog(Context context,String packageName, String marketPackage) {
        try {
            startMarketIntent(context,packageName,marketPackage);
        } catch (android.content.ActivityNotFoundException anfe) {
            logDebug("MarketUtils","要跳转的应用市场不存在!");
        }catch (Exception e) {
            logDebug("MarketUtils","其他错误："+e.getMessage());
        }
    }

    /**
     * Returns false only when the brand is empty or an exception escapes before sending. Once an
     * intent is handed on it returns true even if no market opened, because the senders log
     * failures themselves. For example, a brand "Acme" becomes "ACME", maps to an empty package,
     * and then tries the two fallback markets in order.
     */
    public boolean launchMarketForDevice(Context context, String packageName) {
        try {
            // Upper-casing lets a brand reported in lower or mixed case match the constants.
            String deviceBrand = getDeviceBrand().toUpperCase();
            if (TextUtils.isEmpty(deviceBrand)){
                logDebug("MarketUtils","没有读取到手机厂商~~");
                return false;
            }

            String marketPackage = getMarketPackageForBrand(deviceBrand);

            // If neither fallback market is installed, control falls through to the call below
            // with an empty package name, and any market may open the page.
            if( marketPackage == null || "".equals(marketPackage)) {
                // The first installed fallback wins; the second is only checked when the first is
                // missing.
                if( isAppInstalled(context, MarketPackages.BAIDU_APPSEARCH)) {
                    openMarketOrLog(context,packageName,MarketPackages.BAIDU_APPSEARCH);
                    return true;
                } else if( isAppInstalled(context, MarketPackages.TENCENT_DOWNLOADER)) {
                    openMarketOrLog(context,packageName,MarketPackages.TENCENT_DOWNLOADER);
                    return true;
                }
            }

            openMarketOrLog(context,packageName,marketPackage);

            return true;
        }catch (android.content.ActivityNotFoundException anfe) {
            logDebug("MarketUtils","要跳转的应用市场不存在!");
        }catch (Exception e) {
            logDebug("MarketUtils","其他错误："+e.getMessage());
        }
        // Reached only through the catch blocks above.
        return false;
    }
}
