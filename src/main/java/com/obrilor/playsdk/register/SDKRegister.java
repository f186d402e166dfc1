/*
 * Registers the SDK in three asynchronous steps. register asks the AuthCodeManager instance for an
 * auth code, getToken exchanges that code for an SDK token through an HTTP GET, and
 * handlerRegisterInfo applies the returned token and playback settings. Those settings go to
 * global ObrilorConstants fields, to the analytics common params and to preferences. The caller's
 * callback is kept in the static mCallback, so every step reports through the callback of the most
 * recent register call. Each failure path calls onFail with its own FSError code and logs it, and
 * success is reported once, at the end of handlerRegisterInfo.
 */
package com.obrilor.playsdk.register;

import android.text.TextUtils;

import app.analytics.AnalyticsManager;
import app.log.Logger;
import app.playback.PlayerSdk;
import app.request.ApiRequests;

import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FsTemplateHttpHandler;
import com.obrilor.http.OnComCallback;
import com.obrilor.playsdk.callback.ObrilorPlayInitCallback;
import com.obrilor.playsdk.constant.FSError;
import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.playsdk.util.FSPlayPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.mobile.entity.SDKRegisterResponse;

import java.util.HashMap;

public class SDKRegister {
    /**
     * Shared by all three steps and their anonymous callbacks. A later register call replaces it,
     * so results of a still pending earlier request go to the newer callback. It may be null, and
     * every report checks for that.
     */
    public static ObrilorPlayInitCallback mCallback;

    public static void register(ObrilorPlayInitCallback callback) {
        Logger.info("SDK start getAuthCode");
        // The token persisted by an earlier successful registration is restored first, so
        // SDK_TOKEN holds it even if this registration fails later.
        ObrilorConstants.SDK_TOKEN = FSPlayPreference.getInstance().getString(FSPlayPreference.PreferenceID.SDK_TOKEN);
        SDKRegister.mCallback = callback;
        // Without an auth code getter registration cannot start: the caller gets
        // ERROR_AUTH_CODE_GETTER_NULL and no request is made.
        if (AuthCodeManager.getInstance() == null) {
            if (SDKRegister.mCallback != null) {
                SDKRegister.mCallback.onFail(FSError.ERROR_AUTH_CODE_GETTER_NULL, "IAuthCodeGetter can not be null");
            }
            Logger.error("[SDKRegister]IAuthCodeGetter can not be null");
            return;
        }
        AuthCodeManager.getInstance().getAuthCode(new IAuthCodeGetter.AuthCodeCallBack() {
            @Override
            public void onSuccess(String authCode) {
                // A null or empty code is reported with ERROR_AUTH_CODE_NULL, the same code as a
                // failed lookup, and no token request is sent.
                if (!TextUtils.isEmpty(authCode)) {
                    Logger.info("SDK getAuthCode onSuccess");
                    getToken(authCode);
                } else {
                    if (SDKRegister.mCallback != null) {
                        SDKRegister.mCallback.onFail(FSError.ERROR_AUTH_CODE_NULL, "authCode is null");
                    }
                    Logger.error("[SDKRegister]authCode is null");
                }
            }

            @Override
            public void onFail() {
                if (SDKRegister.mCallback != null) {
                    SDKRegister.mCallback.onFail(FSError.ERROR_AUTH_CODE_NULL, "getAuthCode onFail");
                }
                Logger.error("[SDKRegister]getAuthCode onFail");
            }
        });
    }

    public static void getToken(String authCode) {
        // The request carries the auth code, the current time in milliseconds as a decimal string,
        // and whatever common params AnalyticsManager holds at this moment.
        FSHttpParams mParams = FSHttpParams.newParams().put("auth_code", authCode);
        mParams.put("ctime", System.currentTimeMillis() + "");
        mParams.put(AnalyticsManager.getInstance().getCommonParams());
        try {
            FSDas.getInstance().get(ApiRequests.configRegister, mParams, new FsTemplateHttpHandler(new OnComCallback<SDKRegisterResponse>() {
                @Override
                public void onFail(int i, String s) {
                    Logger.error("[SDKRegister]onFail:errCode = " + i + ",errMsg = " + s);
                    if (SDKRegister.mCallback != null) {
                        mCallback.onFail(FSError.ERROR_REQUEST_TOKEN_FAIL, s);
                    }
                }

                @Override
                public void onSuccess(SDKRegisterResponse response) {
                    // Success needs the retcode string to equal "200" exactly and a non-null data
                    // object. Otherwise ERROR_REGISTER_RESPONSE is reported with the server's
                    // retmsg, or with null when the whole response is null.
                    if (response != null && TextUtils.equals(response.getRetcode(), "200") && response.getData() != null) {
                        handlerRegisterInfo(response.getData());
                    } else {
                        Logger.error("[SDKRegister]response error");
                        if (SDKRegister.mCallback != null) {
                            mCallback.onFail(FSError.ERROR_REGISTER_RESPONSE, response != null ? response.getRetmsg() : null);
                        }
                    }
                }
            }, SDKRegisterResponse.class));
        } catch (Exception e) {
            // Only exceptions thrown while issuing the request land here. Request failures
            // reported by the handler arrive through onFail above as ERROR_REQUEST_TOKEN_FAIL.
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.onFail(FSError.ERROR_REQUEST_TOKEN_EXCEPTION, "request token throws exception:" + e.toString());
            }
            Logger.error("[SDKRegister]request token throws exception:" + e.toString());
        }
    }

    public static void handlerRegisterInfo(SDKRegisterResponse.SdkTokenData info) {
        // A response without a token counts as a failed registration: no global value is changed
        // and PlayerSdk.initialized is left as it was.
        if (TextUtils.isEmpty(info.getSdk_token())) {
            if (SDKRegister.mCallback != null) {
                mCallback.onFail(FSError.ERROR_REGISTER_RESPONSE, "Token is null");
            }
            Logger.error("[SDKRegister]Token is null");
            return;
        }
        Logger.info("SDK register Success");
        // Set only after a non-empty token has been received.
        PlayerSdk.initialized = true;
        ObrilorConstants.SDK_TOKEN = info.getSdk_token();
        //保含其它关来参数
        if (!TextUtils.isEmpty(info.getUc())) {
            // uc is only overwritten when the response has one, so the map below may carry the
            // value UC already held.
            ObrilorConstants.UC = info.getUc();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("sdk_token", ObrilorConstants.SDK_TOKEN);
        map.put("uc", ObrilorConstants.UC);
        AnalyticsManager.getInstance().setCommonParams(map);
        // Persisting the token here is what register restores on the next start.
        FSPlayPreference.getInstance().putString(FSPlayPreference.PreferenceID.SDK_TOKEN, info.getSdk_token());

        // Definitions and codec lists keep their current values when the response leaves them
        // empty or null.
        if (!TextUtils.isEmpty(info.getDefault_download_definition())) {
            ObrilorConstants.DEFAULT_DOWNLOAD_DEFINITION = info.getDefault_download_definition();
        }

        if (!TextUtils.isEmpty(info.getDefault_play_definition())) {
            ObrilorConstants.DEFAULT_PLAY_DEFINITION = info.getDefault_play_definition();
        }

        if (info.getPlay_codec_list() != null) {
            ObrilorConstants.PLAY_CODEC_LIST = info.getPlay_codec_list();
        }
        if (info.getDownload_codec_list() != null) {
            ObrilorConstants.DOWNLOAD_CODEC_LIST = info.getDownload_codec_list();
        }
        // Told last, so onSuccess sees the new uc, definitions and codec lists.
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}
