/*
 * Gives Rx observers default behaviour: every emitted value goes to onSuccess, errors are only
 * logged, and subscribe and complete do nothing. Subclasses override only what they need.
 */
package app.util.http;

import app.util.MediaHelper;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求回调：onNext 交给 onSuccess，错误只记日志，页面按需覆盖
 */
public abstract class HttpObserver<T> implements Observer<T> {
    private static final String TAG = "HttpObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        MediaHelper.logDebug(TAG, e);
    }

    @Override
    public void onComplete() {
    }
}
