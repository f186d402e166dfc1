/*
 * Sends statistics as HTTP GET requests that join a shared set of common parameters with per-event
 * parameters. fillCommonParams and fillDeviceInfo fill the common set, and sendStat drops an event
 * while its version, app code or app type is empty, so fillCommonParams has to run before events
 * can go out. A remote switch, fetched by fetchReportSwitch and kept in preferences, gates every
 * event except bootstrap, buffer and play time. Responses and errors of the sends are ignored.
 */
package app.stats;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConstants;
import app.oaid.converter.ParamEncoder;
import app.request.ApiRequests;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.playsdk.util.FSPlayPreference;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.ReleaseConfig;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.util.FSCompleteDeviceInfo;
import com.obrilor.video.util.FSDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    public static StatsReporter instance;

    /**
     * Returns the shared object itself, so changes made through it reach every later event.
     */
    public FSHttpParams getCommonParams() {
        return commonParams;
    }

    public FSHttpParams commonParams = FSHttpParams.newParams();

    public static StatsReporter getInstance() {
        if(instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public static void fetchReportSwitch() {
        FSHttpParams fsHttpParams = new FSHttpParams();
        // The switch request sends a fixed type, the client label foc_sdk and the app id.
        fsHttpParams.put("type", "333");
        fsHttpParams.put("cl", "foc_sdk");
        fsHttpParams.put("si", ObrilorConstants.APP_ID);

        try {
            FSDas.getInstance().get(ApiRequests.switchConfig, fsHttpParams, new FSHandler() {

                @Override
                public void onSuccess(SResp t) {
                    try {
                        JSONObject jsonObject = new JSONObject(t.getJsonStr());
                        String reportSwitch = jsonObject.optString("switch");
                        // Only the exact strings 1 and 0 change the stored flag; a missing or
                        // other value, bad JSON or a failed request keeps the previous setting.
                        if (TextUtils.equals(reportSwitch, "1")) {
                            FSPlayPreference.getInstance().putBoolean(FSPlayPreference.PreferenceID.PREF_REPORT_SWITCH, true);
                        } else if (TextUtils.equals(reportSwitch, "0")) {
                            FSPlayPreference.getInstance().putBoolean(FSPlayPreference.PreferenceID.PREF_REPORT_SWITCH, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(EResp e) {
                }
            });
        } catch (Exception e) {
            // Exceptions from issuing the request are printed and swallowed, so callers such as
            // the report timer's task never see them.
            e.printStackTrace();
        }
    }

    public void fillCommonParams(Context context) {
        String packageName = FSCompleteDeviceInfo.getPackageName(context);
        String appName = FSCompleteDeviceInfo.getAPPName(context);

        // The app name is sent only as its MD5 hash, and the network code is read once here rather
        // than per event.
        commonParams.put("ver", AppConstants.sdkVersion)
                .put("nt", FSApp.getInstance().getNetCode() + "")
                .put("app_code", ObrilorConstants.APP_ID)
                .put("appid",ObrilorConstants.APP_ID)
                .put("app_type", ObrilorConstants.APP_TYPE)
                .put("sdktype", ObrilorConstants.SDK_TYPE)
                .put("pn", packageName)
                .put("an", FSDigest.md5(appName));
    }

    public void sendStat(String url, FSHttpParams params) {
        // bootstrap, buffer and play time are always reported; everything else only when the switch is on
        if(!TextUtils.equals(url,"http://report.example/foc/bootstrap")
                &&!TextUtils.equals(url,"http://report.example/foc/fbuffer")
                &&!TextUtils.equals(url,"http://report.example/foc/playtm")){
            // Example: a download event is dropped while the stored switch is false, while a play
            // time event skips this check.
            if (!FSPlayPreference.getInstance().getBoolean(FSPlayPreference.PreferenceID.PREF_REPORT_SWITCH)) {
                return;
            }
        }
        if (commonParams == null) {
            return;
        } else if (TextUtils.isEmpty(commonParams.get("ver"))) {
            return;
        } else if (TextUtils.isEmpty(commonParams.get("app_code"))) {
            return;
        } else if (TextUtils.isEmpty(commonParams.get("app_type"))) {
            return;
        }

        // Any exception while building or issuing the request is dropped without logging.
        try {
            // Common keys are merged into a fresh object first and the event's keys after them, so
            // commonParams is not the merge target.
            FSHttpParams mergedParams = FSHttpParams.newParams().mergeToEnd(commonParams);
            mergedParams.mergeToEnd(params);
            FSHttp.defaultHttpClient().get(url, mergedParams, 3, new FSHttpHandler() {
                @Override
                public void onError(FSHttpRequest fsHttpRequest, String error) {
                }
                @Override
                public void onFailed(FSHttpRequest fsHttpRequest, FSHttpResponse fsHttpResponse) {
                }

                @Override
                public void onSuccess(FSHttpRequest fsHttpRequest, FSHttpResponse fsHttpResponse) {
                }

                @Override
                public void onRetry(FSHttpRequest request, String reason) {
                }
            });
        }catch (Exception e){
        }
    }


    public void fillDeviceInfo() {
        // Device identifiers go through ParamEncoder into one f_xx value instead of separate
        // fields.
        ParamEncoder<String> paramEncoder = new ParamEncoder();
        paramEncoder.put("fudid", ObrilorConstants.FUDID);
        paramEncoder.put("dev", ReleaseConfig.getDev());
        paramEncoder.put("mac", ObrilorConstants.MAC);
        paramEncoder.put("oaid", ObrilorConstants.OAID);
        commonParams.put("f_xx", paramEncoder.encode());
    }
}
