/*
 * Helpers for offline video downloads: build the record for one download, choose and create a
 * storage folder, derive a file name and an MD5-based id from a video id and resolution, and check
 * a file against an expected size. They keep no state.
 */
package app.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fun.xm.download.FsOfflineObject;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDigest;

import java.io.File;

/**
 * 下载相关工具类
 */

public class DownloadUtils {

    /**
     * 创建离线数据文件对象
     *
     * @return 离线数据文件对象
     */
    public static FsOfflineObject createOfflineObject(String realDownloadId, String filePath, int resolution,
                                                      String extras, String fileName) {
        FsOfflineObject offlineObject = new FsOfflineObject();
        offlineObject.downloadId = realDownloadId;
        offlineObject.setDirPath(filePath);
        offlineObject.resolution = resolution;
        offlineObject.extras = extras;
        offlineObject.size = 0L;
        offlineObject.done = 0L;
        offlineObject.status = 1;
        offlineObject.setFileName(fileName);
        return offlineObject;
    }

    /**
     * 获取视频下载文件夹
     *
     * @param context 上下文对象
     * @return 视频下载文件夹
     */
    public static String getDownloadDir(Context context) {
        // Without a context no folder can be looked up, so the empty string is returned.
        if (context == null) {
            return "";
        }

        String path = "";
        try{
            // External app storage is used when it is mounted or not removable, else internal
            // storage; an exception leaves path as it was, possibly empty.
            if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    || !Environment.isExternalStorageRemovable()) {
                path = context.getExternalFilesDir("Vendor").getAbsolutePath();
            } else {
                path = context.getFilesDir().getAbsolutePath();
            }
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }

    public static String buildFileName(String currentVideoId, int resolution) {
        // Example: video id abc at resolution 2 gives fs_abc_2.mp4.
        return String.format("fs_%s_%d.mp4", currentVideoId, resolution);
    }

    public static String computeDownloadId(String currentVideoId, int resolution, String ext) {
        if (!TextUtils.isEmpty(currentVideoId)) {
            // Example: abc, 2 and x hash the text abc_2_x, so equal inputs always give the same
            // id.
            return FSDigest.md5(String.format("%s_%d_%s", currentVideoId, resolution, ext));
        } else {
            return "";
        }
    }

    /**
     * 根据文件路径及文件大小，判断文件是否完整
     */
    public static boolean isFileComplete(String fileName, long size) {
        // An empty name or a size of zero or less is incomplete without a disk check; otherwise
        // only an existing regular file whose length equals size exactly passes.
        if (!TextUtils.isEmpty(fileName) && size > 0) {
            File sourceFile = new File(fileName);
            FSLogcat.d("test_test", "isFile=" + sourceFile.isFile() + " filePath="+ fileName+" file.length="+sourceFile.length()+" fileSize="+size);

            if (sourceFile.exists() && sourceFile.isFile() && sourceFile.length() == size) {
                return true;
            }
            return false;
        }

        return false;
    }

}
