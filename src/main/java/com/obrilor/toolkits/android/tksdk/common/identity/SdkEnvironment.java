/*
 * Configures where the SDK keeps its files and preferences on top of SdkEnvironmentBase, and can
 * be built only through the nested Builder, which checks required values and fills in default
 * names. Paths are resolved under the app's private directories from Context.getDir: resolveFile
 * under the builder's dirName, resolvePath and the task file helpers under the task root, and
 * getAvoidRootDir under a fixed name. The preference store is created lazily on first use and then
 * shared. dumpState logs the preference contents and then the task root listing through the base
 * class logger.
 */
package com.obrilor.toolkits.android.tksdk.common.identity;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.file.FileUtils;
import com.obrilor.toolkits.android.tksdk.common.file.PreferenceStore;
import com.obrilor.toolkits.android.tksdk.common.file.SharedPrefsStore;
import com.obrilor.toolkits.android.tksdk.core.env.SdkEnvironmentBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkEnvironment extends SdkEnvironmentBase {
    /**
     * Stays null until getPreferences first runs, and is read and written only under the lock on
     * this instance.
     */
    private SharedPrefsStore preferences = null;

    public final boolean debugMode;
    /**
     * Unlike debugMode, verbose is public and not final, so it can be switched after build.
     */
    public boolean verbose;
    @NonNull
    private final String dirName;
    private final String preferenceName;
    private final String taskRootName;

    private SdkEnvironment(Builder builder) {
        // Context, identity, channel info and cache dir go to the base class; the builder's static
        // getters let this private constructor read the builder's fields.
        super(
            Builder.getContext(builder),
            Builder.getAppIdentity(builder),
            Builder.getChannelInfo(builder),
            Builder.getCacheDir(builder)
        );

        debugMode = Builder.isDebugMode(builder);
        verbose = Builder.isVerbose(builder);
        preferenceName = Builder.getPreferenceName(builder);
        taskRootName = Builder.getTaskRootName(builder);
        dirName = Builder.getDirName(builder);
    }

    private String getTaskRootPath() {
        File dir = getDirectory(taskRootName);
        return dir.getAbsolutePath();
    }

    public PreferenceStore getPreferences() {
        // Locking on this makes concurrent first calls create a single SharedPrefsStore instead of
        // racing.
        synchronized (this) {
            if (this.preferences == null) {
                this.preferences = new SharedPrefsStore(getApplicationContext(), preferenceName);
            }
            return this.preferences;
        }
    }

    public File getAvoidRootDir() {
        // A fixed directory name, independent of dirName and taskRootName; this local shadows the
        // dirName field.
        final String dirName = "__com_obrilor_tks_avoid_root";

        return getDirectory(dirName);
    }

    public File resolveFile(String... segments) {
        // getDir creates the directory when it does not exist, so resolving a file also creates
        // the dirName directory, while the deeper segments are only joined into a path.
        String dir = getApplicationContext().getDir(dirName, Context.MODE_PRIVATE).getAbsolutePath();
        String absPath = FileUtils.joinPath(dir, segments);
        return new File(absPath);
    }

    public String resolvePath(String... segments) {
        // Works like resolveFile but rooted at the task root directory; the result is a path
        // string, and nothing below the root is created.
        return FileUtils.joinPath(getTaskRootPath(), segments);
    }

    /** 任务根目录下的工作锁文件 */
    public static File getLockFile(String taskRootPath) {
        return new File(taskRootPath, ".tksdk_working_lock");
    }

    /** 列出任务根目录下的文件，不含工作锁文件 */
    @NonNull
    public static List<File> listTaskFiles(String taskRootPath) {
        ArrayList<File> files = new ArrayList<>();
        FileUtils.collectFiles(new File(taskRootPath), files, files);

        if (files.isEmpty()) {
            return files;
        }

        // Removal uses File.equals, a path comparison, so the lock file is dropped only when the
        // collected entry has exactly the path of taskRootPath joined with the lock name.
        files.remove(getLockFile(taskRootPath));

        return files;
    }

    public List<File> getTaskFiles() {
        return listTaskFiles(getTaskRootPath());
    }

    public File getLockFile() {
        return getLockFile(getTaskRootPath());
    }

    public void dumpState() {
        logPreferences();
        logTaskRootFiles();
    }

    private void logPreferences() {
        PreferenceStore preferences = getPreferences();
        logger.info("*** SharedPreferences Name: " + preferences.getName());

        Map<String, ?> keyValues = preferences.getAll();
        // A null or empty map logs a single emptyList line, and null values print as the text null
        // rather than failing on toString.
        if (keyValues == null || keyValues.isEmpty()) {
            logger.info("***>>>> emptyList");
        } else {
            for (String key : keyValues.keySet()) {
                Object value = keyValues.get(key);
                if (value == null) {
                    value = "null";
                }
                logger.logFormatted("***>>>> %s: %s", key, value.toString());
            }
        }
    }

    private void logTaskRootFiles() {
        File taskRootDir = new File(getTaskRootPath());
        logger.info("*** task_root_dir: " + taskRootDir.getAbsolutePath());

        // Only the top level is listed; listFiles returns null when the path is not a readable
        // directory, which is logged like an empty one.
        File[] fileOrDir = taskRootDir.listFiles();
        if (fileOrDir == null || fileOrDir.length == 0) {
            logger.info("***>>>> emptyList");
        } else {
            for (File file : fileOrDir) {
                String mark = file.isDirectory() ? "dir" : "file";
                logger.logFormatted("***>>>> %s(%s)", mark, file.getName());
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Reports the task root name, not its absolute path.
        return String.format("engine[%s], config[%s], preferenceName[%s], task_root_dir[%s]",
                appIdentity.toString(), channelInfo.toString(),
                preferenceName,
                taskRootName);
    }

    private File getDirectory(String dirName) {
        return getApplicationContext().getDir(dirName, Context.MODE_PRIVATE);
    }

    /**
     * Collects settings for build; context, channel info, a non-empty dirName and the identity
     * given to the constructor are required, and the rest are optional.
     */
    public static class Builder {
        private Context context = null;
        private AppIdentity appIdentity;
        private ChannelInfo channelInfo = null;
        private String cacheDir;
        private String preferenceName = null;
        private boolean verbose = false;
        private boolean debugMode = false;
        private String taskRootName = null;
        @NonNull
        private String dirName = "";

        public Builder(AppIdentity appIdentity) {
            this.appIdentity = appIdentity;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static AppIdentity getAppIdentity(Builder builder) {
            return builder.appIdentity;
        }

        public static ChannelInfo getChannelInfo(Builder builder) {
            return builder.channelInfo;
        }

        public static String getCacheDir(Builder builder) {
            return builder.cacheDir;
        }

        public static boolean isDebugMode(Builder builder) {
            return builder.debugMode;
        }

        public static boolean isVerbose(Builder builder) {
            return builder.verbose;
        }

        public static String getPreferenceName(Builder builder) {
            return builder.preferenceName;
        }

        public static String getTaskRootName(Builder builder) {
            return builder.taskRootName;
        }

        public static String getDirName(Builder builder) {
            return builder.dirName;
        }

        public SdkEnvironment build() {
            // Without a context, channel info, identity or non-empty dirName, build fails with
            // IllegalArgumentException before anything is created.
            if (this.context == null || this.channelInfo == null || this.appIdentity == null ||
                    TextUtils.isEmpty(dirName)) {
                throw new IllegalArgumentException("invalid env");
            }

            // e.g. packageName com.example and name demo give com.example_demo_taskroot; the
            // default is written back into the builder.
            if (TextUtils.isEmpty(taskRootName)) {
                // 默认名称由包名和名称组成
                taskRootName = String.format("%s_%s_taskroot", appIdentity.packageName, appIdentity.name);
            }
            // The same pair gives com.example_demo.
            if (TextUtils.isEmpty(preferenceName)) {
                // 默认名称由包名和名称组成
                preferenceName = String.format("%s_%s", appIdentity.packageName, appIdentity.name);
            }

            return new SdkEnvironment(this);
        }

        public Builder setCacheDir(String cacheDirPath) {
            this.cacheDir = cacheDirPath;
            return this;
        }

        public Builder setPreferenceName(String preferenceName) {
            this.preferenceName = preferenceName;
            return this;
        }

        /**
         * 任务存储根目录名称<br/>
         * 默认值：packageName_name_taskroot
         * */
        public Builder setTaskRootName(String dirName) {
            this.taskRootName = dirName;
            return this;
        }

        /**
         * 文件存储目录名称，为空时忽略
         * */
        public Builder setDirName(String dirName) {
            // An empty value leaves dirName unchanged, so it stays empty unless set, and build
            // then rejects it.
            if (TextUtils.isEmpty(dirName)) {
                return this;
            }
            this.dirName = dirName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setChannelInfo(ChannelInfo channelInfo) {
            this.channelInfo = channelInfo;
            return this;
        }

        public Builder setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }
    }
}
