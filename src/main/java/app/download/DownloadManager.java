package app.download;

import com.blankj.utilcode.util.CloseUtils;
import com.cydarex.qkmovie.App;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Usage：
 * DownloadManager.getInstance().download(url, new DownloadObserver());
 */
public class DownloadManager {

    /**
     * Lock-free singleton. Racing threads may each build a manager, but compareAndSet publishes
     * only the first one, and the loop then returns that winner.
     */
    private final static AtomicReference<DownloadManager> instance = new AtomicReference<>(null);


    private OkHttpClient httpClient;
    /**
     * Keyed by URL. download() skips any URL that is already present here.
     */
    private ConcurrentHashMap<String, Call> activeCalls = new ConcurrentHashMap<>();


    private DownloadManager() {
        httpClient = new OkHttpClient.Builder().build();
    }

    public static DownloadManager getInstance() {
        for (; ; ) {
            DownloadManager current = instance.get();
            if (current != null) {
                return current;
            }
            current = new DownloadManager();
            if (instance.compareAndSet(null, current)) {
                return current;
            }
        }
    }

    private boolean isNotDownloading(String url) throws Exception {
        return !activeCalls.containsKey(url);
    }

    private DownloadInfo createDownloadInfo(String url) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        downloadInfo.setTotalLength(fetchContentLength(url));
        downloadInfo.setFileName(url.substring(url.lastIndexOf("/")));
        return downloadInfo;
    }

    private long fetchContentLength(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            // This is a full GET made only to read the length; the response is closed without
            // reading the body.
            Response response = httpClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                // A zero length is mapped to UNKNOWN_LENGTH, so an empty file is never treated as
                // already complete.
                return contentLength != 0 ? contentLength : DownloadInfo.UNKNOWN_LENGTH;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DownloadInfo.UNKNOWN_LENGTH;
    }

    private DownloadInfo prepareDownloadInfo(DownloadInfo downloadInfo) {
        String fileName = downloadInfo.getFileName();
        long fileLength = downloadInfo.getTotalLength();
        File file = new File(App.getInstance().getFilesDir(), fileName);
        // A partial file with this name is resumed from its current size.
        long fileDownloadedLength = file.exists() ? file.length() : 0;
        int index = 1;
        // 已下载完整的文件换用带序号的新文件名
        while (fileLength != DownloadInfo.UNKNOWN_LENGTH && fileDownloadedLength >= fileLength) {
            int dotIndex = fileName.lastIndexOf(".");
            String numberedFileName;
            if (dotIndex == -1) {
                numberedFileName = fileName + "(" + index + ")";
            } else {
                String fileNamePrefix = fileName.substring(0, dotIndex);
                String fileNameSuffix = fileName.substring(dotIndex);
                numberedFileName = fileNamePrefix + "(" + index + ")" + fileNameSuffix;
            }
            file = new File(App.getInstance().getFilesDir(), numberedFileName);
            // File.length() returns 0 for a missing file, which ends the loop at the first unused
            // name.
            fileDownloadedLength = file.length();
            index++;
        }
        downloadInfo.setDownloadedLength(fileDownloadedLength);
        // getName() drops the leading slash that createDownloadInfo left in the name.
        downloadInfo.setFileName(file.getName());
        return downloadInfo;
    }


    private ObservableSource<DownloadInfo> createInfoObservable(String url) throws Exception {
        DownloadInfo downloadInfo = createDownloadInfo(url);
        return Observable.just(downloadInfo);
    }

    private ObservableSource<DownloadInfo> createDownloadObservable(DownloadInfo downloadInfo) throws Exception {
        return Observable.create(new RangeDownloadEmitter(downloadInfo));
    }


    /**
     * Cancelling makes execute() or the body read fail on the download thread. The map entry is
     * removed whether or not a call was found.
     */
    public void cancel(String url) {
        // 获取并取消指定URL的下载调用
        Call call = activeCalls.get(url);
        if (call != null) {
            call.cancel();
        }
        // 从活动调用列表中移除取消的调用
        activeCalls.remove(url);
    }


    /**
     * 处理下载逻辑的emitter类
     */
    public class RangeDownloadEmitter implements ObservableOnSubscribe<DownloadInfo> {


        private DownloadInfo downloadInfo;

        /**
         * 构造函数
         *
         * @param downloadInfo 下载信息对象
         */
        public RangeDownloadEmitter(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        /**
         * 订阅下载任务并处理下载过程
         *
         * @param emitter 发射下载信息的对象
         * @throws Exception 可能抛出的异常
         */
        @Override
        public void subscribe(ObservableEmitter<DownloadInfo> emitter) throws Exception {
            String url = downloadInfo.getUrl();
            long downloadedLength = downloadInfo.getDownloadedLength();
            long totalLength = downloadInfo.getTotalLength();
            // The starting state is emitted before the request so observers can show resumed
            // progress at once.
            emitter.onNext(downloadInfo);
            // 构建下载请求; an unknown total length leaves the range open at its end
            Request request = new Request.Builder().addHeader("RANGE", "bytes=" + downloadedLength + "-" + (totalLength != DownloadInfo.UNKNOWN_LENGTH ? totalLength : "")).url(url).build();
            Call call = httpClient.newCall(request);
            // Registered before execute(), in place of the call that download() registered, so that
            // cancel(url) can reach the call while it is still connecting.
            activeCalls.put(url, call);
            File file = new File(App.getInstance().getFilesDir(), downloadInfo.getFileName());
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                Response response = call.execute();
                inputStream = response.body().byteStream();
                // An error answer (a missing file, say) is not the file: the download fails.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                // Append mode continues the partial file, matching the range start taken from the
                // downloaded length.
                fileOutputStream = new FileOutputStream(file, true);
                byte[] buffer = new byte[2048];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                    downloadedLength += bytesRead;
                    downloadInfo.setDownloadedLength(downloadedLength);
                    emitter.onNext(downloadInfo);
                }
                fileOutputStream.flush();
            } finally {
                // Both streams are closed on every path, including a cancelled or failed read, and
                // the URL is free again, so a failed download can be tried once more.
                CloseUtils.closeIOQuietly(inputStream, fileOutputStream);
                activeCalls.remove(url);
            }
            emitter.onComplete();
        }
    }


    /**
     * 下载文件
     *
     * @param url      下载文件的URL
     * @param observer 用于处理下载过程的观察者
     */
    public void download(String url, DownloadObserver observer) {
        // The filter registers the URL at once, with a call not yet run, so a second start before
        // the length request ends finds it. When the URL is already active, the filter emits
        // nothing and the observer gets only onSubscribe and onComplete. The work runs on the
        // subscribeOn scheduler and progress arrives on the Android main thread.
        Observable.just(url).filter(v -> activeCalls.putIfAbsent(v, httpClient.newCall(new Request.Builder().url(v).build())) == null).flatMap(v -> Observable.just(createDownloadInfo(v))).map(downloadInfo -> prepareDownloadInfo(downloadInfo)).flatMap(downloadInfo -> createDownloadObservable(downloadInfo)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(observer);
    }

}
