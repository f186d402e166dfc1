/*
 * Manages offline video downloads that run through a P2P transfer engine. It keeps an in-memory
 * list of download objects that mirrors a database table, starts tasks up to a configurable limit,
 * polls the engine for progress, and reports status, progress and errors to one listener on the
 * main thread. init must run first: it opens the DAO, loads stored tasks and starts the handler
 * thread that start, poll and pending-start steps run on. startDownload, startAll, startTask and
 * resume mark tasks waiting or queue message 100, and its doDownload step hands P2P tasks to
 * Transfer. One second later a start request goes out and the one-second poll loop begins; each
 * completion frees a slot for scheduleStartPending to fill.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fun.xm.download.ExtraMediaInfo;
import com.fun.xm.download.FsOfflineObject;
import com.fun.xm.download.IOfflineVendor;
import com.obrilor.http.FsHttpApi;
import com.obrilor.playsdk.constant.FSError;
import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.playsdk.util.FSPlayPreference;
import com.obrilor.proxy.FsTaskInfo;
import com.obrilor.proxy.FsTasksInfo;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.api.FSNative;
import com.obrilor.video.mobile.api.FSNativeRequest;
import com.obrilor.video.mobile.api.FSNativeResponse;
import com.obrilor.video.mobile.api.Util;
import com.obrilor.video.mobile.db.FSDbVideoDownloadEntity;
import com.obrilor.video.mobile.db.FSVideoDownloadDao;
import com.obrilor.video.mobile.entity.FSMediaPlayInfo;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.util.Utils;

import app.logging.Logger;
import app.stats.StatsEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds all downloader state in public fields that are read and written from the caller's thread,
 * the VendorDownloadThread handler and main-thread callbacks.
 */
public class VendorDownloader {

    // Task status: 0 complete, 1 stopped, 2 waiting, 3 downloading, 4 error, 5 starting.
    public List<FsOfflineObject> objects = java.util.Collections.synchronizedList(new java.util.ArrayList());
    /**
     * Created once by init on its own looper; before that it is null, so startDownload returns
     * false and setP2pConfig and scheduleStartPending do nothing.
     */
    public DownloadHandler handler;
    /**
     * Set by init; status and progress writes are skipped while it is null.
     */
    public FSVideoDownloadDao dao;
    public HandlerThread handlerThread;
    /**
     * Overwritten by each startDownload call, so with several tasks in flight it describes the
     * newest one only.
     */
    public FSMediaPlayInfo.FSPlayDetail playDetail;
    public FsOfflineObject currentObject;
    /**
     * Limit on tasks at status 3; replaced by the stored preference in the constructor and
     * reloadMaxCount, and by startAll when given a positive different value, which also stores it.
     */
    public int maxCount = 3;
    /**
     * Single callback target; each notify method checks it before posting and again inside the
     * posted runnable, so clearing it also drops callbacks already queued.
     */
    public IOfflineVendor.OnOfflineListener listener;
    /**
     * Query objects reused across polls, keyed by downloadId; entries are removed when a task
     * completes, stops or is removed, and init clears them all.
     */
    public Map<String, FSNativeRequest.RequestQuery> queries = java.util.Collections.synchronizedMap(new java.util.HashMap());

    /**
     * Reads the stored limit and passes it to setP2pConfig under key 2; that call posts through
     * the handler, so it only reaches the engine once init has created the handler.
     */
    public VendorDownloader() {
        this.maxCount = FSPlayPreference.getInstance().getInt(FSPlayPreference.PreferenceID.PREF_P2P_MAX_DOWNLOAD_COUNT);
        setP2pConfig(2, String.valueOf(this.maxCount));
    }

    /**
     * Copies a stored row into a new offline object field by field; null in gives null out. The
     * row's real path becomes the object's path, kept apart from the directory and file name.
     */
    public final FsOfflineObject entityToObject(FSDbVideoDownloadEntity entity) {
        if (entity != null) {
            FsOfflineObject offlineObject = new FsOfflineObject();
            offlineObject.downloadId = entity.getDownloadId();
            offlineObject.status = entity.getStatus();
            offlineObject.resolution = entity.getResolution();
            offlineObject.setDirPath(entity.getPath());
            offlineObject.setFileName(entity.getFileName());
            offlineObject.size = entity.getSize();
            offlineObject.done = entity.getDone();
            offlineObject.extras = entity.getExtras();
            offlineObject.setDownloadType(entity.getDownloadType());
            offlineObject.setDownloadUrl(entity.getDownloadUrl());
            offlineObject.setVid(entity.getVid());
            offlineObject.setNum(entity.getNum());
            offlineObject.path = entity.getRealPath();
            return offlineObject;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for a null or empty input; entries that convert to null are
     * dropped.
     */
    public final List<FsOfflineObject> toObjects(List<FSDbVideoDownloadEntity> list) {
        if ((list == null) || (list.size() <= 0)) {
            return null;
        }
        List result = new ArrayList();
        for (FSDbVideoDownloadEntity entity : list) {
            FsOfflineObject offlineObject = entityToObject(entity);
            if (offlineObject != null) {
                result.add(offlineObject);
            }
        }
        return result;
    }

    /**
     * Matches on the download URL, which for P2P tasks holds the info hash set by toEntity; scans
     * under the list lock, returns the first match, and returns null for an empty hash.
     */
    public FsOfflineObject findByHash(String hashId) {
        if (!TextUtils.isEmpty(hashId)) {
            synchronized (objects) {
                for (FsOfflineObject offlineObject : objects) {
                    if ((offlineObject != null) && (hashId.equals(offlineObject.getDownloadUrl()))) {
                        return offlineObject;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans under the list lock and returns the first object with this downloadId, so duplicate
     * ids resolve to the earliest entry; null for an empty id or no match.
     */
    public FsOfflineObject findById(String id) {
        if (!TextUtils.isEmpty(id)) {
            synchronized (objects) {
                for (FsOfflineObject offlineObject : objects) {
                    if ((offlineObject != null) && (id.equals(offlineObject.downloadId))) {
                        return offlineObject;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads every stored row for the current user when the list is empty, then returns the live
     * shared list itself, so callers see later changes made by other threads.
     */
    public List<FsOfflineObject> getObjects() {
        if ((this.objects.size() == 0) && (this.dao != null)) {
            List list = toObjects(this.dao.queryAll(ObrilorConstants.USER_ID));
            if ((list != null) && (list.size() > 0)) {
                this.objects.addAll(list);
            }
        }
        return this.objects;
    }

    /**
     * Collects waiting (2) and downloading (3) tasks into a new list, loading from the database
     * first if the shared list is empty.
     */
    public final List<FsOfflineObject> getActiveObjects() {
        List activeList = new ArrayList();
        if (this.objects.size() == 0) {
            loadTasks();
        }
        for (FsOfflineObject offlineObject : this.objects) {
            if (offlineObject != null) {
                int status = offlineObject.status;
                if ((status == 2) || (status == 3)) {
                    activeList.add(offlineObject);
                }
            }
        }
        return activeList;
    }

    /**
     * Changes status only in memory, for every object with this id; the database row is untouched,
     * so callers that need it saved also call the DAO or notifyStatusChanged.
     */
    public final void updateStatus(String downloadId, int status) {
        synchronized (this.objects) {
            for (FsOfflineObject offlineObject : this.objects) {
                if (TextUtils.equals(offlineObject.downloadId, downloadId)) {
                    FSLogcat.d("FsVendorDownloader", "[updateInfo]");
                    offlineObject.status = status;
                }
            }
        }
    }

    /**
     * Builds the row that startDownload inserts: status, paths, resolution and extras come from
     * the object, size from the play detail, vid from the media info's code, and done starts at 0.
     * Returns null if any argument is null.
     */
    public FSDbVideoDownloadEntity toEntity(ExtraMediaInfo info, FsOfflineObject item, FSMediaPlayInfo.FSPlayDetail pd) {
        if ((info == null) || (item == null) || (pd == null)) {
            return null;
        }
        FSDbVideoDownloadEntity entity = new FSDbVideoDownloadEntity();
        entity.setDownloadId(item.downloadId);
        entity.setStatus(item.status);
        entity.setPath(item.getDirPath());
        entity.setFileName(item.getFileName());
        entity.setResolution(item.resolution);
        entity.setSize(pd.getFilesize());
        entity.setDone(0L);
        entity.setExtras(item.extras);
        entity.setVid(info.getCe_code());
        // Without an info hash the entity keeps its default download type and no download URL.
        if (!TextUtils.isEmpty(pd.getInfohash())) {
            // download type 2 is P2P
            entity.setDownloadType(2);
            entity.setDownloadUrl(pd.getInfohash());
        }
        entity.setOuid(ObrilorConstants.USER_ID);
        entity.setRealPath(item.path);
        return entity;
    }

    /**
     * Order matters: the DAO must exist before loadTasks can read rows, and the handler is built
     * only once, so repeated init calls reuse the same thread. Clearing cached queries makes the
     * next poll rebuild them from current objects.
     */
    public void init(Context context) {
        FSVideoDownloadDao.getInstance().init(context);
        this.dao = FSVideoDownloadDao.getInstance();
        loadTasks();
        if (this.handler == null) {
            this.handlerThread = new HandlerThread("VendorDownloadThread");
            this.handlerThread.start();
            this.handler = new DownloadHandler(this.handlerThread.getLooper());
        }

        this.queries.clear();
    }

    /**
     * Fills the shared list from the database only when it is empty, and returns a new list, so
     * changing the result does not change the shared list.
     */
    public List<IOfflineVendor.OfflineObject> loadTasks() {
        List list = new ArrayList();
        if (this.objects.size() == 0) {
            if (this.dao != null) {
                List<FSDbVideoDownloadEntity> entities = this.dao.queryAll(ObrilorConstants.USER_ID);
                List<FsOfflineObject> storedObjects = toObjects(entities);
                if ((storedObjects != null) && (storedObjects.size() > 0)) {
                    list.addAll(storedObjects);
                    this.objects.addAll(storedObjects);
                }
            }
        }
        if (this.objects.size() > 0) {
            for (FsOfflineObject offlineObject : this.objects) {
                list.add(offlineObject);
            }
        }
        return list;
    }

    /**
     * Returns every task that is neither complete (0) nor downloading (3), so stopped, waiting,
     * errored and starting tasks all count; startAll picks the tasks it starts or marks waiting
     * from this list.
     */
    public List<IOfflineVendor.OfflineObject> getPausedObjects() {
        List pausedList = new ArrayList();
        if (this.objects.size() == 0) {
            loadTasks();
        }
        for (FsOfflineObject offlineObject : this.objects) {
            if (offlineObject != null) {
                int status = offlineObject.status;
                if ((status != 0) && (status != 3)) {
                    pausedList.add(offlineObject);
                }
            }
        }
        return pausedList;
    }

    /**
     * Only status 2, in list order; scheduleStartPending starts from the front of this list, so
     * earlier entries go first.
     */
    public final List<IOfflineVendor.OfflineObject> getWaitingObjects() {
        List waitingList = new ArrayList();
        if (this.objects.size() == 0) {
            loadTasks();
        }
        synchronized (this.objects) {
            for (FsOfflineObject offlineObject : this.objects) {
                if ((offlineObject != null) && (offlineObject.status == 2)) {
                    waitingList.add(offlineObject);
                }
            }
        }
        return waitingList;
    }

    /**
     * Tasks at status 0, which the status comment defines as complete.
     */
    public List<IOfflineVendor.OfflineObject> getIdleObjects() {
        List idleList = new ArrayList();
        if (this.objects.size() == 0) {
            loadTasks();
        }
        for (FsOfflineObject offlineObject : this.objects) {
            if ((offlineObject != null) && (offlineObject.status == 0)) {
                idleList.add(offlineObject);
            }
        }
        return idleList;
    }

    /**
     * Every task whose status is not 0, including stopped and errored ones.
     */
    public List<IOfflineVendor.OfflineObject> getNonIdleObjects() {
        List nonIdleList = new ArrayList();
        if (this.objects.size() == 0) {
            loadTasks();
        }
        for (FsOfflineObject offlineObject : this.objects) {
            if ((offlineObject != null) && (offlineObject.status != 0)) {
                nonIdleList.add(offlineObject);
            }
        }
        return nonIdleList;
    }

    /**
     * Copy of status-3 tasks taken under the list lock; the poll works on this copy so it can call
     * back into the shared list without holding the lock throughout.
     */
    public final List<FsOfflineObject> getRunningObjects() {
        List runningList = new ArrayList();
        if (this.objects.size() == 0) {
            loadTasks();
        }
        synchronized (this.objects) {
            for (FsOfflineObject offlineObject : this.objects) {
                if ((offlineObject != null) && (offlineObject.status == 3)) {
                    runningList.add(offlineObject);
                }
            }
        }
        return runningList;
    }

    /**
     * Runs on VendorDownloadThread, so download starts, progress polls and pending-start checks
     * execute one at a time in posting and delay order.
     */
    public class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Drops all pending messages and runnables before quitting the looper; work posted
         * afterwards is not run.
         */
        public final void quitThread() {
            removeCallbacksAndMessages(null);
            getLooper().quit();
        }

        /**
         * Queues message 100 with the object as payload; handleMessage casts it back, so only
         * FsOfflineObject instances belong here.
         */
        public void enqueue(FsOfflineObject offlineObject) {
            if (offlineObject != null) {
                obtainMessage(100, offlineObject).sendToTarget();
            }
        }

        public void postNow(Runnable action) {
            postWithDelay(action, 0L);
        }

        public void postWithDelay(Runnable action, long delay) {
            postDelayed(action, delay);
        }

        /**
         * Removing any pending 101 first keeps at most one poll queued when several tasks start
         * close together; each call moves the next poll to one second from now.
         */
        public void scheduleProgressPoll() {
            removeMessages(101);
            sendEmptyMessageDelayed(101, 1000L);
        }

        // 100 starts a download, 101 polls progress, 102 quits the thread
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (100 == what) {
                FSLogcat.d("FsVendorDownloader", "handleMessage MSG_START_DOWNLOAD");
                doDownload((FsOfflineObject) msg.obj);
            } else if (101 == what) {
                FSLogcat.d("FsVendorDownloader", "handleMessage MSG_UPDATE_PROGRESS running count is " + getRunningCount());
                pollDownloadProgress();
                // The loop re-arms only while some task is at status 3; once none run it stops,
                // and the next successful start in startP2pDownload restarts it.
                if (getRunningCount() > 0) {
                    scheduleProgressPoll();
                }
            } else if (102 == what) {
                quitThread();
            }
        }
    }

    /**
     * Runs on the handler thread from message 100; type 2 tasks go to startP2pDownload, and a null
     * object is logged and ignored.
     */
    public final void doDownload(final FsOfflineObject offlineObject) {
        if (offlineObject == null) {
            FSLogcat.d("FsVendorDownloader", "doDownload object is null");
            return;
        }
        FSLogcat.d("FsVendorDownloader", "doDownload downloadId=" + offlineObject.downloadId + " downloadType=" + offlineObject.getDownloadType());
        if (offlineObject.getDownloadType() == 2) {
            startP2pDownload(offlineObject);
        } else {
            offlineObject.getDownloadType();
        }
    }

    /**
     * Creates the target directory, checks free space for the full size, sets status 5, registers
     * the task with Transfer, then sends the start request a second later on the handler thread.
     * Only a response status of 0 moves the task to 3 and starts polling; any other response
     * leaves it at 5.
     */
    public final void startP2pDownload(final FsOfflineObject offlineObject) {
        if (offlineObject == null) {
            return;
        }
        final String downloadUrl = offlineObject.getDownloadUrl();
        offlineObject.getVid();
        String cmCode = offlineObject.getCmCode();
        String ceCode = offlineObject.getCeCode();
        long length = offlineObject.size;
        final String fileName = offlineObject.getFileName();
        final String dirPath = offlineObject.getDirPath();
        String type = offlineObject.getMediaType();
        // An empty dirPath skips both directory creation and the space check, so the task still
        // goes ahead.
        if (!TextUtils.isEmpty(dirPath)) {
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
        // Too little room ends the start through notifyError before Transfer sees the task.
        if ((!TextUtils.isEmpty(dirPath)) && (!Util.isSpaceAvailable(dirPath, length))) {
            FSLogcat.e("[FsVendorDownloader] SDK download error for no enough space");
            notifyError(offlineObject, FSError.ERROR_DOWNLOAD_NO_STORAGE_SPACE);
            return;
        }
        // Status 5 counts as busy for startDownload's duplicate check but not for getRunningCount,
        // so a starting task does not take a slot yet.
        notifyStatusChanged(offlineObject, 5);
        try {
            FSLogcat.d("FsVendorDownloader", "[p2pDownload] addTask hashId=" + downloadUrl + "----dirPath =" + dirPath);
            Transfer.getInstance().download(downloadUrl, type, cmCode, ceCode, fileName, length, -1, fileName, "", dirPath);
            // The start request follows Transfer.download by one second and runs on the handler
            // thread, so it is ordered with polls and other queued starts.
            this.handler.postDelayed(new Runnable() {

                public void run() {
                    int response = VendorDownloader.sendManageRequest(TransferConstants.TaskManageKey.STARTDOWNLOAD.code, downloadUrl, fileName);
                    FSLogcat.d("FsVendorDownloader", "[p2pDownload]p2p manage respnse status=" + response);
                    if (response == 0) {
                        notifyStatusChanged(offlineObject, 3);
                        handler.scheduleProgressPoll();
                    }
                }
            }, 1000L);
        } catch (Exception ex) {
            // Any exception from registering or posting is logged as a P2P add-task error and
            // reported through notifyError for this task.
            FSError error = new FSError(FSError.ERROR_P2P_DOWNLOAD_EXCEPTION, "P2p add download task exception : " + ex.toString());
            Logger.log(error);

            notifyError(offlineObject, FSError.ERROR_P2P_DOWNLOAD_EXCEPTION);
            ex.printStackTrace();
        }
    }

    /**
     * Sends one key and value setting to the native layer synchronously and returns its status, or
     * -1 when there is no response or a native exception is thrown; setP2pConfig calls it on the
     * handler thread.
     */
    public final int sendConfig(int keyId, String value) {
        int status = -1;
        try {
            FSNativeRequest request = Util.createConfigRequest(keyId, value);
            FSNativeResponse.NativeResponse response = FSNative.getInstance().syncSendRequest(request, FSNativeResponse.NativeResponse.class);
            if (response != null) {
                status = response.getStatus();
            }
        } catch (FSNative.NativeException e) {
            e.printStackTrace();
        }
        FSLogcat.d("FsVendorDownloader", "p2pGlobalConfig keyId=" + keyId + " value=" + value + " status=" + status);
        return status;
    }

    /**
     * Synchronous manage command for one task named by hash and file name; returns the native
     * status, or -1 on a null response or native exception. startP2pDownload treats 0 as success.
     */
    public static int sendManageRequest(final int keyId, final String hashId, final String fileName) {
        FSLogcat.d("FsVendorDownloader", "[p2pManage] keyId=" + keyId + " hashId=" + hashId + " fileName=" + fileName);
        try {
            FSNativeRequest request = Util.createManageRequest(keyId, hashId, fileName);
            FSNativeResponse.NativeResponse response = FSNative.getInstance().syncSendRequest(request, FSNativeResponse.NativeResponse.class);
            if (response != null) {
                return response.getStatus();
            }
        } catch (FSNative.NativeException e) {
            e.printStackTrace();
        }

        return -1;
    }

    // Returns the first added task, the error status when it is not 0, or null.
    public static Object addTask(int mode, String mediaType, String hashId, String fileName, String dirPath,
            int index, long size, boolean start, boolean overwrite) {
        // The task template carries only vt "1" and the media type, with empty codes and hash;
        // mode, hash, name, path, index, size and the flags go into the request instead.
        Task task = new Task();
        task.setVt("1");
        task.setCm_code("");
        task.setCe_code("");
        task.setHashid("");
        task.setMediaType(mediaType);
        FSNativeRequest request = Util.createAddRequest(task, mode, hashId, fileName, dirPath, index, size, start, overwrite);
        FSNativeResponse.NativeResponseTask response = FSNative.getInstance().syncSendRequest(request, FSNativeResponse.NativeResponseTask.class);
        if (response == null) {
            return null;
        }
        if (response.getStatus() == 0) {
            if ((response.getData() != null) && (!Utils.isEmptyArray(response.getData().getTask_list()))) {
                return response.getData().getTask_list().get(0);
            }
            return null;
        }
        // A non-zero status is returned boxed as an Integer, so callers must check the returned
        // type to tell a task from an error code.
        return response.getStatus();
    }

    /**
     * Registers a new task or reuses a known one by downloadId, marks it waiting (2), and queues
     * it only while fewer than maxCount tasks are at status 3; otherwise it waits for
     * scheduleStartPending. Returns false only when an argument, the DAO or the handler is
     * missing.
     */
    public boolean startDownload(ExtraMediaInfo item, FsOfflineObject offlineObject, FSMediaPlayInfo.FSPlayDetail pd, FSMediaPlayInfo.EpisodeInfo episode) {
        if ((item == null) || (offlineObject == null) || (pd == null) || (this.dao == null) || (this.handler == null)) {
            return false;
        }
        this.playDetail = pd;
        this.currentObject = offlineObject;
        FSLogcat.d("FsVendorDownloader", "startDownload ----");
        FsOfflineObject storedObject = findById(offlineObject.downloadId);
        // A new task is inserted into the database as waiting and appended to the shared list; the
        // caller's object becomes the stored one.
        if (storedObject == null) {
            FSLogcat.d("FsVendorDownloader", "FsOfflineObject is null ");
            FSDbVideoDownloadEntity entity = toEntity(item, offlineObject, pd);
            entity.setStatus(2);
            this.dao.insert(entity);
            this.objects.add(offlineObject);
            storedObject = offlineObject;

        } else {
            int status = storedObject.status;
            // A task already waiting, starting or downloading is not queued again; true is
            // returned so callers treat it as accepted.
            if ((status == 3) || (status == 5) || (status == 2)) {
                FSLogcat.d("FsVendorDownloader", storedObject.downloadId + " is downloading");
                return true;
            }
            // A complete task whose file passes the completeness check is only announced as
            // complete again; otherwise it falls through and is queued like a stopped task.
            if ((storedObject.status == 0) && (DownloadUtils.isFileComplete(storedObject.path, storedObject.size))) {
                FSLogcat.d("FsVendorDownloader", storedObject.downloadId + " is download complete");
                notifyStatusChanged(storedObject, 0);
                return true;
            }

        }
        notifyStatusChanged(storedObject, 2);
        int runningCount = getRunningCount();
        FSLogcat.d("FsVendorDownloader", "startDownload downloading count is " + runningCount + " maxCount=" + maxCount);
        // Example: with maxCount 3 and three tasks at status 3 the task stays at 2 with no
        // message; with two at status 3 it is queued as message 100.
        if (runningCount < maxCount) {
            this.handler.enqueue(storedObject);
        }
        String vid = "";
        String cmCode = "";
        int isVip = 0;
        if (episode != null) {
            vid = episode.getCe_code();
            cmCode = episode.getCm_code();
            isVip = episode.getIsvip();
        }

        // The stats report uses type 0 and the episode's codes; with no episode they are empty
        // strings and isVip is 0.
        int type = 0;
        StatsEvents.reportDownload(cmCode, vid, pd.getInfohash(), type, offlineObject.resolution, 1, isVip);
        return true;
    }

    /**
     * Counts status 3 only; waiting (2) and starting (5) tasks do not use up a slot.
     */
    public int getRunningCount() {
        int count = 0;
        // The poll and the pending-start check run on the handler thread while tasks are added
        // and removed on the main thread, so their iterations hold the list's lock.
        synchronized (this.objects) {
            for (IOfflineVendor.OfflineObject item : this.objects) {
                if ((item != null) && (item.status == 3)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sends one query in mode 4107 for all given tasks and applies each returned task info to the
     * object with the same hash; infos with an unknown hash are skipped, and a native exception is
     * logged and ends this round.
     */
    public final void queryP2pProgress(List<FSNativeRequest.RequestQuery> p2pQueries) {
        if ((p2pQueries == null) || (p2pQueries.size() == 0)) {
            FSLogcat.d("FsVendorDownloader", "queryP2pProgress p2pQueries is empty");
            return;
        }
        try {
            FsTasksInfo result = queryTasks(4107, p2pQueries);
            FSLogcat.d("FsVendorDownloader", "p2p query response status=" + (result != null ? Integer.valueOf(result.getStatus()) : "null") + " taskList.size=" + (((result != null) && (result.getTaskinfo_list() != null)) ? Integer.valueOf(result.getTaskinfo_list().size()) : Integer.valueOf(0)));
            if ((result != null) && (result.getTaskinfo_list() != null) && (result.getTaskinfo_list().size() > 0)) {
                for (FsTaskInfo taskInfo : result.getTaskinfo_list()) {
                    FsOfflineObject offlineObject = findByHash(taskInfo.getInfohash());
                    if (offlineObject != null) {
                        int progress = taskInfo.getDownload_progress();
                        // Integer division by 10, so only raw values from 1000 through 1009 give
                        // 100; for example 995 becomes 99 and the task stays running.
                        progress /= 10;
                        String name = taskInfo.getFile_name();
                        FSLogcat.d("FsVendorDownloader", "queryP2pProgress progress=" + progress + " name=" + name + " obj.fileName=" + offlineObject.getFileName() + " taskInfo.getFile_name =" + taskInfo.getFile_name());
                        // When the engine reports a different file name, the object's name and
                        // full path are rebuilt from its directory and saved to the database.
                        if ((!TextUtils.isEmpty(name)) && (!name.equals(offlineObject.getFileName()))) {
                            offlineObject.setFileName(name);
                            offlineObject.path = (offlineObject.getDirPath() + File.separator + name);
                            this.dao.updateDirAndFilePath(offlineObject.downloadId, offlineObject.getDirPath(), name, offlineObject.path);
                        }

                        // On completion the cached query is dropped, status goes to 0 in memory
                        // and in the database, done is set to size, listeners hear progress then
                        // status, and a pending start is scheduled for the freed slot.
                        if (progress == 100) {
                            this.queries.remove(offlineObject.downloadId);
                            updateStatus(offlineObject.downloadId, 0);
                            offlineObject.done = offlineObject.size;
                            notifyProgress(offlineObject, offlineObject.size, offlineObject.size);
                            notifyStatusChanged(offlineObject, 0);
                            scheduleStartPending();
                        } else {

                            // Byte count and speed come straight from the engine; the progress
                            // callback receives size as total and this byte count as current.
                            offlineObject.done = taskInfo.getDownload_byte();
                            this.dao.updateProgress(offlineObject.downloadId, offlineObject.done);
                            offlineObject.downloadSpeed = taskInfo.getDownload_speed();
                            notifyProgress(offlineObject, offlineObject.size, offlineObject.done);
                        }
                    }
                }
            }
        } catch (FSNative.NativeException e) {
            FSLogcat.d("FsVendorDownloader", "queryP2pProgress Exception:" + "code = " + e.code + "    " + "msg=" + e.msg);
            e.printStackTrace();
        }
    }

    /**
     * Keeps tasks of the given download type and returns their cached query, creating one from the
     * file name and hash and caching it under downloadId on first use.
     */
    public final List<FSNativeRequest.RequestQuery> buildQueries(int downloadType, List<FsOfflineObject> objects) {
        List result = new ArrayList();
        if ((objects != null) && (objects.size() > 0)) {
            for (FsOfflineObject offlineObject : objects) {
                if (offlineObject.getDownloadType() != downloadType) {
                    continue;
                }
                FSNativeRequest.RequestQuery query = this.queries.get(offlineObject.downloadId);
                if (query == null) {
                    query = new FSNativeRequest.RequestQuery();
                    query.setFile_name(offlineObject.getFileName());
                    query.setInfohash(offlineObject.getDownloadUrl());
                    this.queries.put(offlineObject.downloadId, query);
                }
                result.add(query);
            }
        }
        return result;
    }

    /**
     * Builds a query request for the given mode and sends it synchronously; the caller handles a
     * null result.
     */
    public static FsTasksInfo queryTasks(final int mode, List<FSNativeRequest.RequestQuery> queries) {
        FSLogcat.d("FsVendorDownloader", "query mode=" + mode);
        FSNativeRequest request = Util.createQueryRequest(mode, queries);

        return FSNative.getInstance().syncSendQueryRequest(request);
    }

    /**
     * Runs from message 101 on the handler thread; returns early with no running tasks or no DAO,
     * and sends type 2 queries to queryP2pProgress.
     */
    public final void pollDownloadProgress() {
        List runningList = getRunningObjects();
        FSLogcat.d("FsVendorDownloader", "pollingDownloadProgress running count is " + (runningList != null ? runningList.size() : 0));
        if ((runningList == null) || (runningList.size() <= 0) || (this.dao == null)) {
            return;
        }
        final List p2pQueries = buildQueries(2, runningList);
        List httpQueries = buildQueries(1, runningList);
        FSLogcat.d("FsVendorDownloader", "pollingDownloadProgress p2pQueries size is " + p2pQueries.size());
        FSLogcat.d("FsVendorDownloader", "pollingDownloadProgress httpQueries size is " + httpQueries.size());
        if (p2pQueries.size() > 0) {
            queryP2pProgress(p2pQueries);
        }
    }

    /**
     * Applies and stores a new positive limit, resends the limit to the engine, then starts paused
     * tasks in list order up to the free slots and marks the rest waiting in memory and database.
     * Example: maxCount 3, one running, four paused gives 2 slots, so two are started via
     * startTask and two set to 2.
     */
    public boolean startAll(int max, String extras) {
        FSLogcat.d("FsVendorDownloader", "startAll max=" + max + " curMax=" + this.maxCount + " extra=" + extras);
        if ((max > 0) && (max != this.maxCount)) {
            this.maxCount = max;
            FSPlayPreference.getInstance().putInt(FSPlayPreference.PreferenceID.PREF_P2P_MAX_DOWNLOAD_COUNT, maxCount);
        }
        setP2pConfig(2, String.valueOf(this.maxCount));
        // Slots is zero or negative when the limit is at or below the running count; then every
        // paused task is set waiting and none is started.
        int slots = this.maxCount - getRunningCount();
        int i;
        if (slots > 0) {
            List paused = getPausedObjects();
            for (i = 0; i < paused.size(); i++) {
                IOfflineVendor.OfflineObject offlineObject = (IOfflineVendor.OfflineObject) paused.get(i);
                if (i < slots) {
                    if (offlineObject != null) {
                        startTask(offlineObject.downloadId, "");
                    }
                } else {
                    this.dao.updateStatus(offlineObject.downloadId, 2);
                    updateStatus(offlineObject.downloadId, 2);
                }
            }
        } else {
            List paused = getPausedObjects();
            for (i = 0; i < paused.size(); i++) {
                IOfflineVendor.OfflineObject offlineObject = (IOfflineVendor.OfflineObject) paused.get(i);
                this.dao.updateStatus(offlineObject.downloadId, 2);
                updateStatus(offlineObject.downloadId, 2);
            }
        }
        return true;
    }

    /**
     * Saves the extra string to the row, then queues the task unless it is complete (0) or
     * downloading (3); returns true only when it was queued. It does not check maxCount, so
     * callers compare free slots first.
     */
    public boolean startTask(String downloadId, String extra) {
        if (downloadId != null) {
            FsOfflineObject offlineObject = findById(downloadId);
            if (offlineObject == null) {
                return false;
            }
            if (this.dao != null) {
                this.dao.updateExtras(offlineObject.downloadId, extra);
            }
            int status = offlineObject.status;
            if ((status != 0) && (status != 3)) {
                this.handler.enqueue(offlineObject);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each non-empty id; ids not found reach removeTask as null and are skipped. Nothing
     * happens without a DAO.
     */
    public void removeTasks(List<String> ids) {
        if ((ids == null) || (ids.size() == 0) || (this.dao == null)) {
            return;
        }
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                removeTask(findById(id));
            }
        }
    }

    /**
     * Deletes the row, drops the object and its cached query, then deletes the engine task; an
     * exception stops the remaining steps and is only logged.
     */
    public void removeTask(FsOfflineObject target) {
        if (target == null) {
            return;
        }
        try {
            if (this.dao != null) {
                this.dao.delete(target.downloadId);
            }
            if (this.objects != null) {
                this.objects.remove(target);
            }
            queries.remove(target.downloadId);
            Transfer.getInstance().delete(target.getDownloadUrl(), false);

        } catch (Exception e) {
            FSLogcat.e("FsVendorDownloader", "[removeDownloadTask] removeTask throws exception : " + e.toString());
        }

        FSLogcat.d("FsVendorDownloader", "[removeDownloadTask] p2p id=" + target.downloadId + " downloadUrl=" + target.getDownloadUrl() + " fileName=" + target.getFileName());
    }


    /**
     * Works as a toggle: a waiting or downloading task is stopped, and a task at any other status
     * is queued when a slot is free or else set waiting. Returns true whenever the id is found,
     * false for a null or unknown id.
     */
    public boolean resume(String id, String extra) {
        if (id != null) {
            FsOfflineObject offlineObject = findById(id);
            if (offlineObject == null) {
                return false;
            }
            if (this.dao != null) {
                this.dao.updateExtras(offlineObject.downloadId, extra);
            }
            int status = offlineObject.status;
            if ((status == 3) || (status == 2)) {

                stopDownload(offlineObject);
            } else if (getRunningCount() < this.maxCount) {
                this.handler.enqueue(offlineObject);
            } else {
                this.dao.updateStatus(offlineObject.downloadId, 2);
                updateStatus(offlineObject.downloadId, 2);
            }

            return true;
        }
        return false;

    }

    /**
     * Stops each waiting or downloading task; every stop schedules a pending-start check, which
     * leaves these tasks alone because they are now at 1, not 2.
     */
    public void stopAll() {
        List<FsOfflineObject> activeList = getActiveObjects();
        FSLogcat.d("FsVendorDownloader", "stopDownload running count is " + (activeList != null ? activeList.size() : 0));
        if ((activeList != null) && (activeList.size() > 0)) {
            for (FsOfflineObject offlineObject : activeList) {
                stopDownload(offlineObject);
            }
        }
    }

    /**
     * Sets status 1 on the given object, saves it through notifyStatusChanged, updates the listed
     * object with the same id, drops its cached query and stops the engine task. A pending-start
     * check is scheduled even for an unknown id.
     */
    public void stopDownload(IOfflineVendor.OfflineObject target) {
        FSLogcat.d("FsVendorDownloader", "[stopDownload] downloadId =  " + target.downloadId);
        FsOfflineObject offlineObject = findById(target.downloadId);
        if (offlineObject != null) {
            try {
                target.status = 1;
                notifyStatusChanged(target, 1);
                updateStatus(offlineObject.downloadId, 1);
                queries.remove(offlineObject.downloadId);
                Transfer.getInstance().stop(offlineObject.getDownloadUrl(), false, TransferConstants.TaskState.DOWNLOADING);
            } catch (Exception e) {
                FSLogcat.d("FsVendorDownloader", "[stopDownload]stop download throws exception :" + e.toString());
            }
        }
        scheduleStartPending();
    }

    /**
     * The check runs 3 s later on the handler thread and reads the counts at that time, not when
     * scheduled; each call posts its own check.
     */
    public final void scheduleStartPending() {
        if (this.handler == null) {
            return;
        }
        this.handler.postDelayed(new Runnable() {

            public void run() {
                // startCount is min(slots, waiting). For example, with maxCount 3, two tasks
                // running and four waiting, slots is 1, so only the first waiting task is started.
                int slots = maxCount - getRunningCount();
                if (slots > 0) {
                    List pendingList = getWaitingObjects();
                    if ((pendingList != null) && (pendingList.size() > 0)) {
                        int startCount = Math.min(slots, pendingList.size());
                        for (int i = 0; i < startCount; i++) {
                            IOfflineVendor.OfflineObject waitingObject = (IOfflineVendor.OfflineObject) pendingList.get(i);
                            if ((waitingObject != null) && (!TextUtils.isEmpty(waitingObject.downloadId))) {
                                // Passes the object's in-memory extras, which startTask writes to
                                // the row.
                                startTask(waitingObject.downloadId, waitingObject.extras);
                            }
                        }
                    }
                }
            }
        }, 3000L);
    }

    /**
     * Stops active tasks, then clears the listener, so callbacks already posted find null and do
     * nothing.
     */
    public void release() {
        stopAll();
        this.listener = null;
    }

    /**
     * Saves progress on the calling thread, then posts the callback to the main handler so
     * listeners run on the main thread with total and current as passed.
     */
    public void notifyProgress(final IOfflineVendor.OfflineObject offlineObject, final long total, final long current) {
        FSLogcat.d("FsVendorDownloader", "notifyProgress total=" + total + " current=" + current);
        if (offlineObject != null) {
            if (this.dao != null) {
                // offlineObject.done is written, not current. Callers set done before calling this.
                this.dao.updateProgress(offlineObject.downloadId, offlineObject.done);
            }
        }

        if (this.listener == null) {
            return;
        }
        FsHttpApi.getMainHandler().post(new Runnable() {
            public void run() {
                if (VendorDownloader.this.listener != null) {
                    VendorDownloader.this.listener.onProgress(offlineObject, total, current);
                }
            }
        });
    }

    /**
     * The in-memory status and the row change only when a DAO exists; before init the object keeps
     * its old status, yet the listener still hears the new one.
     */
    public void notifyStatusChanged(final IOfflineVendor.OfflineObject offlineObject, final int status) {
        FSLogcat.d("FsVendorDownloader", "notifyStatusChanged status=" + status);
        if (offlineObject != null) {
            if (this.dao != null) {
                offlineObject.status = status;
                this.dao.updateStatus(offlineObject.downloadId, status);
            }
        }
        if (this.listener == null) {
            return;
        }
        FsHttpApi.getMainHandler().post(new Runnable() {
            public void run() {
                if (VendorDownloader.this.listener != null) {
                    VendorDownloader.this.listener.onStatusChanged(offlineObject, status);
                }
            }
        });
    }

    /**
     * Reports a failed-download stat, sets status 4 unless the code is the network-download error,
     * then posts onError to the main thread; for that network error the status is left as it was.
     */
    public void notifyError(final IOfflineVendor.OfflineObject offlineObject, final int errCode) {
        FSLogcat.d("FsVendorDownloader", "notifyError errCode=" + errCode);
        String hash = "";
        // The stats come from the last startDownload call (playDetail and currentObject), not from
        // offlineObject.
        if (this.playDetail != null) {
            hash = this.playDetail.getInfohash();
        }

        String cmCode = "";
        String ceCode = "";
        // Defaults used when no startDownload has run yet: empty codes and resolution 1.
        int resolution = 1;
        if (this.currentObject != null) {
            resolution = this.currentObject.resolution;
            cmCode = this.currentObject.getCmCode();
            ceCode = this.currentObject.getCeCode();
        }

        StatsEvents.reportDownload(cmCode, ceCode, hash, -1, resolution, 1, 0);
        if (errCode != FSError.ERROR_NETWORK_DOWNLOAD) {
            notifyStatusChanged(offlineObject, 4);
        }
        if (this.listener == null) {
            return;
        }
        FsHttpApi.getMainHandler().post(new Runnable() {
            public void run() {
                if (VendorDownloader.this.listener != null) {
                    VendorDownloader.this.listener.onError(offlineObject, errCode);
                }
            }
        });
    }

    public void setListener(IOfflineVendor.OnOfflineListener listener) {
        this.listener = listener;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    /**
     * Rereads the stored limit and passes it to startAll; as it now equals maxCount, startAll does
     * not store it again but still resends it and refills free slots.
     */
    public void reloadMaxCount() {
        this.maxCount = FSPlayPreference.getInstance().getInt(FSPlayPreference.PreferenceID.PREF_P2P_MAX_DOWNLOAD_COUNT);
        startAll(maxCount, "");
    }

    /**
     * Sends the config on the handler thread rather than the caller's; with no handler, before
     * init, the call does nothing and nothing is kept for later.
     */
    public void setP2pConfig(final int keyId, final String value) {
        FSLogcat.d("FsVendorDownloader", "setP2pGlobalConfig keyId=" + keyId + " value=" + value);
        if (this.handler != null) {
            this.handler.postNow(new Runnable() {

                public void run() {
                    VendorDownloader.this.sendConfig(keyId, value);
                }
            });
        }
    }

}
