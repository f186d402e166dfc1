/*
 * Carries the state of one download between DownloadManager's steps: the source URL, the local
 * file name, the bytes already written and the expected total length.
 */
package app.download;

public class DownloadInfo {
    private String url;
    private String fileName;
    private long downloadedLength;
    private long totalLength;

    /**
     * Marks a total that is not known, in which case the Range request leaves its end open.
     */
    public static final long UNKNOWN_LENGTH = -1;


    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }


}
