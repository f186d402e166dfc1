/*
 * Builds Retrofit service interfaces from one lazily created Retrofit, whose base URL comes from
 * the app's string resources on the first createService call. It runs their observables on the io
 * scheduler, delivers results on the main thread, and ends each one when the screen publishes the
 * chosen lifecycle event.
 */
package com.cydarex.qkmovie.utils.network;

import com.cydarex.qkmovie.App;
import com.cydarex.qkmovie.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：接口由 Retrofit 创建，请求在 io 线程执行、主线程回调，并随页面生命周期取消
 */
public final class HttpUtils {
    public static final HttpUtils INSTANCE = new HttpUtils();

    private Retrofit retrofit;

    private HttpUtils() {
    }

    /**
     * synchronized so that concurrent first calls build only one Retrofit; every call still
     * returns a new service proxy.
     */
    public synchronized <T> T createService(Class<T> service) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getAppContext().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    /**
     * Subscribes the observer until the screen sends the given lifecycle event.
     */
    public <T> void subscribe(Observable<T> observable, ActivityLifeCycleEvent event,
                              PublishSubject<ActivityLifeCycleEvent> lifecycleSubject, Observer<T> observer) {
        // A PublishSubject does not replay, so only events published after this call can end the
        // stream.
        observable.takeUntil(lifecycleSubject.filter(e -> e == event))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
