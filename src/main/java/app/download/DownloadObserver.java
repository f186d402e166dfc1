/*
 * Keeps the latest emitted DownloadInfo and the subscription's Disposable in public fields, where
 * callers can read or dispose them; errors are only printed, and completion does nothing.
 */
package app.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DownloadObserver implements Observer<DownloadInfo> {

    public Disposable disposable;
    public DownloadInfo downloadInfo;


    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }


}
