/*
 * Supplies the auth code the obrilor SDK asks for. It requests the boot config through AppApi and
 * HttpUtils, then passes the config's fengxing auth code to the SDK callback, or calls onFail.
 */
package app.auth;

import com.obrilor.playsdk.register.IAuthCodeGetter;
import com.cydarex.qkmovie.bean.AppConfigBean;
import com.cydarex.qkmovie.bean.ResponseBean;
import com.cydarex.qkmovie.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkmovie.utils.network.HttpUtils;

import app.api.AppApi;
import app.util.http.HttpObserver;

import i.b.r0.b;

import io.reactivex.subjects.PublishSubject;

/**
 * obrilor sdk 鉴权码
 */

public class AuthCodeFetcher implements IAuthCodeGetter {

    /**
     * Fetches the boot config and hands its fengxing auth code to the callback. A request error
     * or an unsuccessful response reports onFail.
     */
    @Override
    public void getAuthCode(AuthCodeCallBack callBack) {
        // The request is subscribed with the DESTROY lifecycle event and a new PublishSubject
        // created for this call alone.
        HttpUtils.INSTANCE.subscribe(
                HttpUtils.INSTANCE.createApi(AppApi.class)
                        .getBootConfig(),
                ActivityLifeCycleEvent.DESTROY, PublishSubject.create(),
                new HttpObserver<ResponseBean<AppConfigBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The base observer's error handling runs first, then the SDK is told the
                        // fetch failed.
                        super.onError(e);
                        callBack.onFail();
                    }

                    // Overridden with an empty body, so the base observer's onSubscribe does not
                    // run and the subscription handle is not kept.
                    @Override
                    public void onSubscribe(b d) {

                    }

                    @Override
                    public void onNext(ResponseBean<AppConfigBean> bean) {
                        if (bean.isSuccessful()) {
                            // Reads getData() without a null check, so a successful response must
                            // carry its config.
                            callBack.onSuccess(bean.getData().getFengxingAuthCode());
                        } else {
                            callBack.onFail();
                        }
                    }
                });
    }
}
