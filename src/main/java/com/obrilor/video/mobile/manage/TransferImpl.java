/*
 * Keeps an in-memory list of transfer tasks and drives a native engine, mostly by posting command
 * objects to the CmdService singleton and sometimes by calling FSNative directly. The play,
 * preload and download entry points build a Task through createTask, and add merges it into mTasks
 * by hash and posts a play or download command chosen by task type and flags. schedule moves
 * WAITING download tasks to DOWNLOADING while no play hash is set and the running count is under
 * the cap, and updateInfo applies engine progress reports, marks completion and stops failing
 * downloads. mTasks, mPlayInfoHash and mCurrentRunningTaskCount are shared state, changed by
 * synchronized methods and by the unlocked helpers they call. init stores the context, paths and
 * identity that later calls and reInit rely on.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import common.base.log.Logger;

import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.proxy.FsTaskInfo;
import com.obrilor.proxy.FsTasksInfo;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSDirMgmt.WorkDir;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.api.FSNative;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestQuery;
import com.obrilor.video.mobile.db.FSVideoDownloadDao;
import com.obrilor.video.mobile.manage.CmdImpl.HttpDownloadCmd;
import com.obrilor.video.mobile.manage.CmdImpl.HttpPlayCmd;
import com.obrilor.video.mobile.manage.CmdImpl.InitializeCmd;
import com.obrilor.video.mobile.manage.CmdImpl.LivePlayCmd;
import com.obrilor.video.mobile.manage.CmdImpl.MessageCmd;
import com.obrilor.video.mobile.manage.CmdImpl.NotifyAddCompleteCmd;
import com.obrilor.video.mobile.manage.CmdImpl.ProgressCmd;
import com.obrilor.video.mobile.manage.CmdImpl.QueryCacheCmd;
import com.obrilor.video.mobile.manage.CmdImpl.SetGlobalParamCmd;
import com.obrilor.video.mobile.manage.CmdImpl.VirtualDownloadCmd;
import com.obrilor.video.mobile.manage.CmdImpl.VirtualPlayCmd;
import com.obrilor.video.mobile.manage.Task.TaskType;
import com.obrilor.video.mobile.manage.TransferCallBack.PlayCallback;
import com.obrilor.video.mobile.manage.TransferConstants.ConfigKey;
import com.obrilor.video.mobile.manage.TransferConstants.NetWorkType;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDir;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: TransferImpl.java
 * @Package com.obrilor.video.mobile.manage
 * @Description:抽象 媒体资源下载的管理
 */
@SuppressLint("DefaultLocale")
public class TransferImpl extends Transfer {

	/**
	 * Tag passed to the FSLogcat.d calls in this class.
	 */
	public static String LOG_TAG = "NEW_P2P_DEBUG"; // 日志的TAG

	/**
	 * Passed to FSNative.updateRunningMode by onPause.
	 */
	public static final int P2P_VALUE_APP_STATUS_PAUSE = 0; // 暂停状态

	/**
	 * Passed to FSNative.updateRunningMode by onResume.
	 */
	public static final int P2P_VALUE_APP_STATUS_RESUME = 1; //运行状态

	/**
	 * add appends a task only when getNoLock finds no entry with its hash, and removeTask drops it
	 * once it holds neither play nor download flag; the list is read and changed under the
	 * instance lock.
	 */
	public ArrayList<Task> mTasks = new ArrayList<Task>(); // 使用集合来保存任务
	/**
	 * Stored by init; reInit returns early without rebuilding the engine when it is null.
	 */
	public Context mContext;  // 上下文对象  activity
	/**
	 * add creates this directory before every add; changeMediaPath only replaces the field.
	 */
	public String mMediaPath; // 媒体文件存放的目录
	/**
	 * Cap compared with mCurrentRunningTaskCount in schedule.
	 */
	public int mMaxDownloadCount; // 最大运行数
	/**
	 * Raised only in schedule when a task enters DOWNLOADING, lowered when stopNoLock, removeTask
	 * or updateInfo takes one out of DOWNLOADING, and reset to zero by stop(TaskState).
	 */
	public int mCurrentRunningTaskCount = 0; // 目前执行的任务数
	/**
	 * Lowercase hash of the current play task; while it is non-null, schedule starts no downloads.
	 */
	public String mPlayInfoHash; // 播放对象的hash值
	/**
	 * Set by remotePlayMedia; unlike mPlayInfoHash it does not block scheduling, but delete
	 * refuses to remove this task.
	 */
	public String mRemotePlayInfoHash;  // 远程获取的播放的hash值
	/**
	 * These three are saved by init so reInit can rebuild the initialize command without the
	 * caller's parameters.
	 */
	public String versionName; // APP软件的VersionName
	public String appType;  // APPtype
	public int clientType;  // 客户端类型
	/**
	 * Until cmdServiceAddComplete sets this, updateInfo does not delete engine tasks that are
	 * unknown here.
	 */
	public boolean addComplete = false; // add操作是否完成

	/**
	 * @Title:        bindRemoteIP
	 * @Description:  服务端绑定IP地址到指定的端口号
	 * @param ip      ip 地址
	 * @return        返回该ip地址对应的端口号                                                     
	 */
	@Override
	public int bindRemoteIP(String ip) {
		// Calls the native engine directly rather than posting a command, so the port comes back
		// at once.
		return FSNative.getInstance().bindRemoteIP(ip);
	}

	/**
	 * @Title:changeMediaPath
	 * @Description:改变媒体文件存放的路径
	 * @param p
	 */
	@Override
	public void changeMediaPath(String p) {
		// Affects only the directory created by later add calls; existing tasks keep their own
		// paths.
		mMediaPath = p;
	}

	/**
	 * @Title:clearCache
	 * @Description:清除缓存
	 */
	@Override
	public void clearCache() {
		// Cache clearing is sent as a global parameter with value 0 and runs asynchronously
		// through the command queue; updateCacheUsed also calls this.
		SetGlobalParamCmd c = new SetGlobalParamCmd(ConfigKey.CLEAR_CACHE, 0);
		CmdService.getInstance().postCmd(c);
	}

	/**
	 * @Title:clearRemoteListen
	 * @Description: 清除远程的监听
	 */
	@Override
	public void clearRemoteListen() {
		// Direct native call, not queued.
		FSNative.getInstance().clearRemoteListen();
	}

	/**
	 * @Title:cmdServiceAddComplete
	 * @Description: 确认add操作已经完成
	 */

	@Override
	public void cmdServiceAddComplete() {
		// Enables the garbage-task deletion branch of updateInfo.
		addComplete = true;
	}

	/**
	 * @Title:delete
	 * @Description:移除添加的任务
	 * @param hashid
	 * @param isPlay
	 */
	@Override
	public void delete(String hashid, boolean isPlay) {
		// Refuses to remove the current local or remote play task. Both stored hashes are
		// lowercase, so the hash is compared in lowercase.
		String hash = hashid == null ? null : hashid.toLowerCase();
		// Passes true for file deletion, unlike remove, so a dropped task also loses its files.
		if (!TextUtils.equals(hash, mRemotePlayInfoHash) && !TextUtils.equals(hash, mPlayInfoHash))
			removeTask(hashid.toLowerCase(), isPlay, true);
	}

	/**
	 * @Title:destroy
	 * @Description: 摧毁操作，，停止定时器，停止服务停止p2p核心
	 */
	@Override
	public void destroy() {
		// Shuts down the timer, then the command service, then the native engine; mTasks and the
		// counters are left untouched.
		ProgressTimer.getInstance().destroy();
		CmdService.getInstance().destroy();
		FSNative.getInstance().exit();
	}

	/**
	 * @Title:        download
	 * @Description:  下载操作
	 * @param hashid
	 * @param mediaType
	 * @param cm_code
	 * @param ce_code
	 * @param medianame
	 * @param file_size
	 * @param times
	 * @param clarityName
	 * @param taskName
	 * @param downloadPath
	 */
	@Override
	public void download(String hashid, String mediaType, String cm_code,
			String ce_code, String medianame, long file_size, long times,
			String clarityName, String taskName, String downloadPath) {
		FSLogcat.d(LOG_TAG, "Download media" + hashid + " mediaName" + medianame + " downloadPath " + downloadPath);
		// The same medianame is passed as both media name and task name; an empty hash makes
		// createTask return null and ends the call.
		Task task = createDownloadTask(hashid, mediaType, cm_code, ce_code, medianame, medianame,
				file_size, times, clarityName,
				TaskType.MEDIA_TASK, downloadPath);
		if (task == null) {
			return;
		}
		// Plain downloads are not preloads, while every play and preload entry point sets this
		// true.
		task.setPreload(false);
		// With no URL or callback, a media task with only the download flag leads add to post a
		// VirtualDownloadCmd.
		add(task, null, null);
	}

	/**
	 * @Title:get
	 * @Description:通过hashid获取一个任务对象
	 * @param hashid
	 * @return
	 */
	@Override
	public synchronized Task get(String hashid) {
		// An empty or null hash returns null without scanning; getNoLock matches ignoring case
		// anyway.
		if (TextUtils.isEmpty(hashid)) {
			return null;
		}
		return getNoLock(hashid.toLowerCase());
	}

	/**
	 * @Title:getContext
	 * @Description:获取上下文对象
	 * @return
	 */
	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * @Title:getMediaPath
	 * @Description:获取媒体文件的目录
	 * @return
	 */
	@Override
	public String getMediaPath() {
		return mMediaPath;
	}

	/**
	 * @Title:getPlayInfoHash
	 * @Description:获取播放任务的hash
	 * @return
	 */
	@Override
	public String getPlayInfoHash() {
		return mPlayInfoHash;
	}

	/**
	 * @Title:getRemotePlayInfoHash
	 * @Description:获取远程播放的Hash信息
	 * @return
	 */
	@Override
	public String getRemotePlayInfoHash() {
		return mRemotePlayInfoHash;
	}

	/**
	 * @Title:getRemotePlayUrl
	 * @Description:获取远程播放的url地址
	 * @param infoHash
	 * @param fileName
	 * @return
	 */
	@Override
	public String getRemotePlayUrl(String infoHash, String fileName) {
		// An empty hash returns an empty string instead of calling the native engine.
		if (TextUtils.isEmpty(infoHash)) {
			Logger.error("Get remote url fail : infoHash is null ");
			return "";
		}
		return FSNative.getInstance()
				.getRemotePlayUrl(infoHash, fileName);
	}

	/**
	 * @Title:init
	 * @Description: 传输初市化
	 * @param rootPath
	 * @param mediaPath
	 * @param dumpPath
	 * @param maxDownloadCount
	 * @param context
	 * @param param
	 */
	@Override
	public void init(String rootPath, String mediaPath, String dumpPath, int maxDownloadCount, Context context, TransferInitParam param) {
		// Saves context, path and identity for later use by reInit.
		mContext = context;
		mMediaPath = mediaPath;
		versionName = param.version;
		clientType = param.clientType;
		appType = param.appType;

		// InitializeCmd is posted before the max-count, upload-speed and cache-query commands
		// posted below.
		InitializeCmd cmd = new InitializeCmd(context, param.mac, param.ip,
				rootPath, param.version, param.clientType, dumpPath, param.appType);// 创建实例化对象

		CmdService.getInstance().postCmd(cmd);

		// The service is initialised after the command is posted here; reInit does it in the other
		// order.
		CmdService.getInstance().init(context);

		// Also stores mMaxDownloadCount, which schedule reads.
		setMaxDownloadCount(maxDownloadCount); // 最大下载数

		ProgressTimer.getInstance().start(); // 开启进度的定时器

		// Posts an upload limit of 0 on every init and reInit.
		setUploadSpeed(0); // 设置最大的上传速度

		FSLogcat.d(LOG_TAG, "start transfer******************************************") ;

		// Posts the query; no result is returned to this method.
		queryCacheUsed(); // 查询当前使用的缓存
	}

	/**
	 * @Title:notifyAddComplete
	 * @Description:add操作添加完成
	 */
	@Override
	public void notifyAddComplete() {
		// The command is given the service instance itself.
		NotifyAddCompleteCmd cmd = new NotifyAddCompleteCmd(
				CmdService.getInstance());
		CmdService.getInstance().postCmd(cmd);
	}

	/**
	 * @Title:onPause
	 * @Description: 暂停线程和运行模式改变
	 */
	@Override
	public void onPause() {
		// On pause the native mode is set before the service pauses; onResume reverses both steps.
		FSNative.getInstance().updateRunningMode(P2P_VALUE_APP_STATUS_PAUSE); // 调用客户端调用的P2P的核心方法.
		CmdService.getInstance().onPause();		
	}

	/**
	 * @Title:onResume
	 * @Description: 开启p2p线程和修改运行模式
	 */
	@Override
	public void onResume() {
		CmdService.getInstance().onResume();
		FSNative.getInstance().updateRunningMode(P2P_VALUE_APP_STATUS_RESUME);
	}

	/**
	 * @Title:        playMedia
	 * @Description:  媒体数据的播放功能，使用P2P引擎来完成
	 * @param uniqueId
	 * @param mediaType
	 * @param hashid
	 * @param cm_code
	 * @param ce_code
	 * @param medianame
	 * @param file_size
	 * @param times
	 * @param clarityName
	 * @param stringCallBack 播放的回调数据
	 */
	@Override
	public void playMedia(String uniqueId, String mediaType, String hashid, String cm_code,
			String ce_code, String medianame, long file_size, long times,
			String clarityName, PlayCallback stringCallBack) {
		Logger.info("SDK create play task");
		// createPlayTask records this hash in mPlayInfoHash, so schedule starts no downloads while
		// this play lasts; media tasks use vt "1".
		Task task = createPlayTask(uniqueId, mediaType, hashid, cm_code, ce_code, "1", medianame,
				medianame, file_size, times, clarityName, TaskType.MEDIA_TASK);
		if (task == null) {
			return;
		}
		task.setPreload(true);
		add(task, null, stringCallBack);
	}

	/**
	 * @Title:playVideo
	 * @Description:媒体数据播放，使用http引擎，http和p2p，切换
	 * @param uniqueId
	 * @param hashid
	 * @param url
	 * @param ce_code
	 * @param medianame
	 * @param file_size
	 * @param times
	 * @param clarityName
	 * @param taskName
	 * @param stringCallBack
	 */
	@Override
	public void playVideo(String uniqueId, String hashid, String url,
			String ce_code, String medianame, long file_size, long times,
			String clarityName, String taskName, PlayCallback stringCallBack) {
		FSLogcat.d(LOG_TAG, "Start play video" + hashid + " mediaName" + medianame);
		// Video tasks use media type "mp4", an empty cm_code and vt "2", and add posts an
		// HttpPlayCmd with the url.
		Task task = createPlayTask(uniqueId, "mp4", hashid, "", ce_code, "2", medianame, taskName,
				file_size, times, clarityName, TaskType.VIDEO_TASK);
		if (task == null) {
			return;
		}
		task.setPreload(true);
		add(task, url, stringCallBack);
	}

	/**
	 * @Title:preloadMedia
	 * @Description:增加预加载的功能
	 * @param uniqueId
	 * @param mediaType
	 * @param hashid
	 * @param cm_code
	 * @param ce_code
	 * @param medianame
	 * @param file_size
	 * @param times
	 * @param clarityName
	 * @param stringCallBack
	 */
	@Override
	public void preloadMedia(String uniqueId, String mediaType, String hashid,
			String cm_code, String ce_code, String medianame, long file_size,
			long times, String clarityName, PlayCallback stringCallBack) {
		// A preload task carries both the play and download flags but no play start and leaves
		// mPlayInfoHash unchanged, so downloads keep being scheduled.
		Task task = createPreloadTask(uniqueId, mediaType, hashid, cm_code, ce_code, "1", medianame,
				medianame, file_size, times, clarityName, TaskType.MEDIA_TASK);
		if (task == null) {
			return;
		}
		task.setPreload(true);
		add(task, null, stringCallBack);
	}

	/**
	 * @Title:preloadVideo
	 * @Description:预加载视频链接
	 * @param uniqueId
	 * @param hashid
	 * @param url
	 * @param ce_code
	 * @param medianame
	 * @param file_size
	 * @param times
	 * @param clarityName
	 * @param taskName
	 * @param stringCallBack
	 */
	@Override
	public void preloadVideo(String uniqueId, String hashid, String url,
			String ce_code, String medianame, long file_size, long times,
			String clarityName, String taskName, PlayCallback stringCallBack) {
		// Built like preloadMedia but as a video task, so add routes it to an HTTP command with
		// the url.
		Task task = createPreloadTask(uniqueId, "mp4", hashid, "", ce_code, "2", medianame, taskName,
				file_size, times, clarityName, TaskType.VIDEO_TASK);
		if (task == null) {
			return;
		}
		task.setPreload(true);
		add(task, url, stringCallBack);
	}

	/**
	 * @Title:queryAllTaskInfo
	 * @Description:查询和运行任务上传或者下载
	 * @param urgent
	 */
	@Override
	public synchronized void queryAllTaskInfo(boolean urgent) {
		// Runs a scheduling pass under the lock before posting the progress query.
		schedule(); // 运行进程调整
		ProgressCmd pc = new ProgressCmd();
		CmdService.getInstance().postCmd(pc); // 提交进度查询命令
	}

	/**
	 * @Title:queryCacheUsed
	 * @Description:查询使用的缓存
	 */
	@Override
	public void queryCacheUsed() {
		QueryCacheCmd pc = new QueryCacheCmd();
		CmdService.getInstance().postCmd(pc);
	}

	/**
	 * @Title:        queryTasksInfo
	 * @Description:  操作任务的信息
	 * @param tasks
	 */
	@Override
	public void queryTasksInfo(List<RequestQuery> tasks) {
		// Queries only the listed tasks; touches no fields, so it takes no lock.
		ProgressCmd pc = new ProgressCmd(tasks);
		CmdService.getInstance().postCmd(pc);
	}

	/**
	 * @Title:reInit
	 * @Description:重新初始化操作
	 */
	@Override
	public void reInit() {

		// Returns at once while CmdService reports pausing, so a repeated call does not post
		// initialization again.
		if (CmdService.getInstance().isPauseing()) {
			return;
		}
		//重新初始化，，暂停服务，重新来初始化,
		CmdService.getInstance().pause();
		FSLogcat.d(LOG_TAG, "Start ReInit Cmd");
		if (mContext == null) {
			return;
		}

		// Rebuilds the parameters from the fields saved by init, the current Wi-Fi IP and FUDID;
		// root and dump paths come from FSDirMgmt rather than init's arguments.
		TransferInitParam param = new TransferInitParam();
		param.ip = FSDevice.Wifi
				.getIPAddress(mContext);
		param.mac = ObrilorConstants.FUDID;
		param.version = versionName;
		param.appType = appType;
		param.clientType = clientType;
		FSLogcat.d(LOG_TAG, "Send REInit Cmd" + param.ip);
		CmdService.getInstance().init(mContext);
		InitializeCmd cmd = new InitializeCmd(mContext, param.mac, param.ip,
				FSDirMgmt.getInstance().getPath(WorkDir.ROOT), param.version,
				param.clientType,
				FSDirMgmt.getInstance().getPath(WorkDir.DUMP_P2P),
				param.appType);// 创建实例化对象
		CmdService.getInstance().postCmd(cmd);

		setUploadSpeed(0); // 设置最大的上传速度

		TransferConstants.debug_log("re start transfer******************************************");

	}

	/**
	 * @Title:remotePlayMedia
	 * @Description:远程播放媒体数据
	 * @param uniqueId
	 * @param mediaType
	 * @param hashid
	 * @param cm_code
	 * @param ce_code
	 * @param medianame
	 * @param file_size
	 * @param times
	 * @param clarityName
	 * @param stringCallBack
	 */
	@Override
	public void remotePlayMedia(String uniqueId, String mediaType, String hashid,
			String cm_code, String ce_code, String medianame, long file_size,
			long times, String clarityName, PlayCallback stringCallBack) {
		// Built with createTask directly and recorded in mRemotePlayInfoHash instead of
		// mPlayInfoHash, so local scheduling continues during a remote play.
		Task task = createTask(hashid, mediaType, cm_code, ce_code, "1", medianame,
				medianame, file_size, times, clarityName, TaskType.MEDIA_TASK,
				Task.PLAY_STATE);
		if (task == null) {
			return;
		}
		task.uniqueId = uniqueId;
		task.setPlayStart(true);
		mRemotePlayInfoHash = task.getHashid();
		add(task, null, stringCallBack);
	}

	/**
	 * @Title: remove
	 * @Description: 移除类
	 * @param hashid
	 * @param isplay
	 */
	@Override
	public void remove(String hashid, boolean isplay) {
		// Keeps the files and, unlike delete, does not protect the current play or remote play
		// task.
		removeTask(hashid.toLowerCase(), isplay, false);
	}

	@Override
	public void report(String info) {
		// The text is sent to the engine through the command queue.
		MessageCmd cmd = new MessageCmd(info);
		CmdService.getInstance().postCmd(cmd);
	}

	@Override
	public void setAppState(int state) {
		SetGlobalParamCmd c = new SetGlobalParamCmd(ConfigKey.APP_STATE, state);
		CmdService.getInstance().postCmd(c);
	}

	/**
	 * @Title:        setDownloadSpeed
	 * @Description:  设置下载的速度
	 * @param maxSpeed
	 */
	@Override
	public void setDownloadSpeed(int maxSpeed) {
		SetGlobalParamCmd c = new SetGlobalParamCmd(
				ConfigKey.DOWNLOADSPEED_MAX, maxSpeed);
		CmdService.getInstance().postCmd(c);
	}

	/**
	 * @Title:        setMaxDownloadCount 
	 * @Description:  操作最大的下载数
	 * @param maxCount
	 */
	@Override
	public void setMaxDownloadCount(int maxCount) {
		// The field is updated before posting so schedule uses the new cap at once; lowering it
		// stops no running download, it only blocks new starts.
		mMaxDownloadCount = maxCount;
		SetGlobalParamCmd c = new SetGlobalParamCmd(
				ConfigKey.DOWNLOADCOUNT_MAX, maxCount);
		CmdService.getInstance().postCmd(c);
	}

	/**
	 * @Title:        setNetInfo
	 * @Description:  设置网络的信息 :ip地址和操作类型的标识
	 * @param ip
	 * @param networkType
	 */
	@Override
	public void setNetInfo(String ip, NetWorkType networkType) {
		// Network type and IP are posted as two separate global parameters.
		SetGlobalParamCmd c = new SetGlobalParamCmd(ConfigKey.NETWORK,
				networkType.code);
		CmdService.getInstance().postCmd(c);
		SetGlobalParamCmd ipCmd = new SetGlobalParamCmd(ConfigKey.IP,
				calculateIp(ip));
		CmdService.getInstance().postCmd(ipCmd);
	}

	/**
	 * @Title:        setUploadSpeed
	 * @Description:  设置最大的上传速度
	 * @param maxSpeed
	 */
	@Override
	public void setUploadSpeed(int maxSpeed) {
		SetGlobalParamCmd c = new SetGlobalParamCmd(
				ConfigKey.UPLOADSPEED_MAX, maxSpeed);
		CmdService.getInstance().postCmd(c);
	}

	/**
	 * @Title:        start
	 * @Description:  开始任务，并且获取对应的HASHid值
	 * @param hashid
	 * @param isPlay
	 * @param urgent
	 */
	@Override
	public synchronized void start(String hashid, boolean isPlay, boolean urgent) {
		// getNoLock matches ignoring case, and a null or empty hash yields null and returns here.
		Task task = getNoLock(hashid);
		if (task == null) {
			return;
		}
		TransferConstants.debug_log("start task." + task.getMedianame() + task.getTaskname()
				+ " isplay:" + isPlay + " status:" + task.getStatus()
				+ " type:" + task.getPlayDownloadState());
		if (isPlay) {
			// Starting play sets the play hash, which makes later schedule passes skip all
			// downloads; this branch does not schedule.
			task.setPlayStart(true);
			mPlayInfoHash = hashid.toLowerCase();
			TransferConstants.debug_log("start task." + task.getMedianame() + task.getTaskname()
					+ " start play task");
		} else {
			// When the task accepts the start, it becomes WAITING and the schedule call below may
			// move it to DOWNLOADING immediately.
			if (task.canStart(urgent)) {
				task.setDownloadStart(true);
				task.setStatus(TaskState.WAITING);
				TransferConstants.debug_log("start task." + task.getMedianame() + task.getTaskname()
						+ " start download task");
				schedule();
			} else {
				TransferConstants.debug_log("start task." + task.getMedianame() + task.getTaskname()
						+ " can not start download task");
			}
		}
	}

	/**
	 * @Title:        stop
	 * @Description:  停止对应的任务对象，使用hash对象的值，
	 * @param hashid
	 * @param isPlay
	 * @param type  停止状态类型
	 */
	@Override
	public synchronized void stop(String hashid, boolean isPlay, TaskState type) {
		FSLogcat.d(LOG_TAG, "Transfer been call stop" + hashid); // 运行Log日志
		stopNoLock(hashid, isPlay, type);		
	}

	/**
	 * Not synchronized; stop, removeTask and updateInfo call it while holding the instance lock.
	 */
	public void stopNoLock(String hashid, boolean isPlay, TaskState type) {
		if (TextUtils.isEmpty(hashid)) {
			TransferConstants.debug_log("stop task failed because hashId is null.");
			return;
		}

		Task task = getNoLock(hashid);

		if (task == null) {
			TransferConstants.debug_log("stop task failed because task is null." + hashid);
			return;
		}
		TransferConstants.debug_log("stop task." + task.getMedianame() + task.getTaskname()
				+ " isPlay:" + isPlay + " status:" + task.getStatus() 
				+ " type:" + task.getPlayDownloadState() + " stopState:" + type);

		// A play stop clears play start, clears the current play hash when it matches ignoring
		// case, and sets the given status only when no download was requested.
		if (isPlay) { // 停止时是播放时间的操作方式
			if (task.isPlayStart()) {
				FSLogcat.d(LOG_TAG, "removeTask play task stopPlay" + task);
				task.setPlayStart(false);
			} else {
				FSLogcat.d(LOG_TAG, "removeTask play task is in PlayNotStart state skip!" + task);
			}			
			// 播放情况下，没有下载时间改变播放的状态，停止播放
			String playHash = mPlayInfoHash;

			if (playHash != null && playHash.equalsIgnoreCase(hashid)) { // 如果任务相同
				mPlayInfoHash = null;
			}

			// 如果是q播放跟随下载，则播放停止的时候顺带把下载也停止。
			if (!task.isDownloadStart()) {
				task.setStatus(type);
				FSLogcat.d(LOG_TAG, "removeTask play task stopDownload" + task);
			} else {
				FSLogcat.d(LOG_TAG, "removeTask play task is in download state state skip stopDownload!" + task);
			}
			
		} else {
			// 下载情况下，没有对应的任务播放，则可以停止
			// 停止后自动开启下一个任务
			if (task.canStop()) {
				// Decrementing only from DOWNLOADING balances the increment in schedule.
				if (task.getStatus() == TaskState.DOWNLOADING) { // 状态为正在下载
					mCurrentRunningTaskCount--; // 正在下载的任务数
					TransferConstants.debug_log("--count." + mCurrentRunningTaskCount);
				}
				task.setDownloadStart(false);
				// A task that is still playing keeps its status and its engine download, though
				// the count was already lowered above.
				if (!task.isPlay()) {
					task.setStatus(type);
					task.stopDownload();  // 停止下载
					FSLogcat.d(LOG_TAG, "removeTask download taks stopDownload" + task);
				} else {
					FSLogcat.d(LOG_TAG, "removeTask download taks is in plae state state skip stopDownload!" + task);
				}
			}
		}
		// Runs in both branches so a freed slot or a cleared play hash lets waiting downloads
		// start.
		schedule();  //开启调度，选取任务
	}

	/**
	 * @Title:        updateCacheUsed
	 * @Description:  更新缓存的使用情况
	 * @param cacheused
	 */
	@Override
	public void updateCacheUsed(int cacheused) {
		// The threshold is 16 * 1024 = 16384 in the caller's units: 20000 posts a clear-cache
		// command, 16384 does not.
		if (cacheused > (16 * 1024)) {
			clearCache();
		}
	}

	/**
	 * @Title:        updateInfo
	 * @Description:  更新任务的信息
	 * @param infolist
	 */
	@Override
	public synchronized void updateInfo(FsTasksInfo infolist) {
		// Returns when Utils.isEmptyArray reports the list empty.
		if (Utils.isEmptyArray(infolist.getTaskinfo_list()))
			return;
		for (FsTaskInfo info : infolist.getTaskinfo_list()) {
			// Calls the private single-task overload; the lock is reentrant.
			updateInfo(info);
		}
	}

	/**
	 * @Title:createTask
	 * @Description:创建任务对象，下载路径为空
	 * @param hashid
	 * @param mediaType
	 * @param cm_code
	 * @param ce_code
	 * @param vt
	 * @param medianame
	 * @param taskName
	 * @param file_size
	 * @param times
	 * @param clarityName
	 * @param type
	 * @param fsSwitch
	 */
	private Task createTask(String hashid, String mediaType, String cm_code,
			String ce_code, String vt, String medianame, String taskName,
			long file_size, long times, String clarityName, TaskType type, int fsSwitch) {
		// Uses an empty download path.
		return createTask(hashid, mediaType, cm_code, ce_code, vt, medianame, taskName,
				file_size, times, clarityName, type, fsSwitch, "");
	}

	private Task createTask(String hashid, String mediaType, String cm_code,
			String ce_code, String vt, String medianame, String taskName,
			long file_size, long times, String clarityName, TaskType type, int fsSwitch,
			String path) {
		// Every entry point returns when this yields null.
		if (TextUtils.isEmpty(hashid)) {
			return null;
		}
		Task task = new Task();
		// Hashes are stored lowercase, which lets delete and removeTask compare them with exact
		// equality.
		task.setHashid(hashid.toLowerCase());
		task.setMediaType(mediaType);
		task.setCm_code(cm_code);
		task.setCe_code(ce_code);
		task.setVt(vt);
		task.setMedianame(medianame);
		task.setTaskname(taskName);
		// Non-positive size or duration is skipped, leaving the task's own default.
		if (file_size > 0)
			task.setFileSize(file_size);
		if (times > 0)
			task.setTimes(times);
		task.setClarityName(clarityName);
		task.setType(type);
		// Sets the initial play or download flag from fsSwitch.
		task.setPlayDownloadState(fsSwitch);
		task.setDownloadPath(path);
		return task;
	}

	/**
	 * Linear scan returning the first task whose hash matches ignoring case; callers must hold the
	 * lock.
	 */
	private Task getNoLock(String hashid) {
		if (TextUtils.isEmpty(hashid)) {
			return null;
		}
		for (int i = 0; i < mTasks.size(); i++) { 
			Task task = mTasks.get(i);
			if (hashid.equalsIgnoreCase(task.hashid)) { 
				return task; 
			}
		}
		return null;
	}

	/**
	 * 停止任务并清除播放或下载标记，任务不再使用时将其删除
	 * @param hashid
	 * @param isplay
	 * @param isDeleteFile
	 */
	private synchronized void removeTask(String hashid, boolean isplay, boolean isDeleteFile) {
		// Stops the task on its play or download side, clears that side's flag, and deletes the
		// task only when no flag remains.
		FSLogcat.d(LOG_TAG, "removeTask" + hashid);
		if (hashid == null) { 
			return;
		}
		
		Task task = getNoLock(hashid);
		
		if (task == null) {
			return;
		}
		
		try {
			// Stops the task with PAUSE first; any exception in this block is swallowed so the
			// deletion check below still runs.
			stopNoLock(hashid, isplay, TaskState.PAUSE);
			TransferConstants.debug_log("removeTask." + task.getMedianame() + task.getTaskname()
					+ " status:" + task.getStatus()
					+ " type:" + task.getPlayDownloadState());
			if (!isplay) { 
				// stopNoLock has already lowered the count of a task it could stop, even one it left
				// DOWNLOADING because it is also playing.
				if (task.getStatus() == TaskState.DOWNLOADING && !task.canStop()) { 
					mCurrentRunningTaskCount--; 
					TransferConstants.debug_log("--count." + mCurrentRunningTaskCount);
				}
			} else {
				// Exact equality is enough since both sides are lowercase.
				if (mPlayInfoHash != null && task.getHashid().equals(mPlayInfoHash)) {
					mPlayInfoHash = null;
				}
			}
			// Clearing one flag leaves the other side of a shared task intact.
			if (isplay) {
				task.unsetPlayDownloadState(Task.PLAY_STATE);
			} else {
				task.unsetPlayDownloadState(Task.DOWNLOAD_STATE);
			}
		} catch (Exception e) {
		}
		//删除函数
		if (task.isNone()) {
			TransferConstants.debug_log("removeTask(kernel)." + task.getMedianame()
					+ task.getTaskname() + " status:" + task.getStatus()
					+ " type:" + task.getPlayDownloadState());
			task.delete(isDeleteFile);
			mTasks.remove(task);
		}
		schedule();
	}

	/**
	 * @Title:        schedule
	 * @Description:  开启调度类
	 */
	private void schedule() { 
		TransferConstants.debug_log("Schedule start --------------------------------------"); 
		// Any active play task stops the whole pass.
		if (mPlayInfoHash != null) { //如果有播放任务
			TransferConstants.debug_log("Schedule. have play"); 
			return; 
		}

		if (mCurrentRunningTaskCount >= mMaxDownloadCount) { //如果当前最大的下载数满了
			TransferConstants.debug_log("Schedule. beyond max count"); 
			return; 
		}

		for (int i = 0; i < mTasks.size(); i++) { 
			Task task = mTasks.get(i);

			// Only tasks with the download flag in WAITING are started.
			if (task.isDownload() && task.getStatus() == TaskState.WAITING) { 
				task.setStatus(TaskState.DOWNLOADING); 
				task.startDownload(); 

				mCurrentRunningTaskCount++; 
				TransferConstants.debug_log("++count." + mCurrentRunningTaskCount); 

				TransferConstants.debug_log("Schedule begin task. " + task.getMedianame()
						+ task.getTaskname() + " status:" + task.getStatus()
						+ " type:" + task.getPlayDownloadState()); 

				// Stops as soon as the cap is reached inside the loop.
				if (mCurrentRunningTaskCount >= mMaxDownloadCount) { 
					TransferConstants.debug_log("Schedule. beyond max count"); 
					return; 
				}
			} else {
				TransferConstants.debug_log("Schedule. should not start" + task.getMedianame()
						+ task.getTaskname() + " status:" + task.getStatus()
						+ " type:" + task.getPlayDownloadState()); 
			} 
		}
	}

	/**
	 * Either stores the new task or merges its name, flags and start state into the existing one
	 * with the same hash, then posts the matching engine command.
	 */
	private synchronized void add(Task param, String url, PlayCallback stringCallBack) {
		if (param == null) { 
			return; 
		}
		//创建文件路径，下载完成的时候改为真实路径。
		FSDir.createDirs(mMediaPath);
		//查找该任务的对象是否已经存在在集合当中
		Task task = getNoLock(param.getHashid());
		//如果不存在
		if (task == null) {
			FSLogcat.d(LOG_TAG, "Task not exist" + param); // 打印Log日志
			mTasks.add(param);
			task = param;
		} else {
			//根据三种不同情况来重新更新最新的数据.user,p2p,live.
			if (!TextUtils.isEmpty(param.getTaskname())) {  // 新添加的任务名称不空
				task.setTaskname(param.getTaskname());  // 设置的任务名称
			}
			// 如果存在则更改对应的信息
			if (param.isDownload()) { //具体指的是哪种类型的
				if (task.isDownload()) { 
					return;
				}
				
				task.setStatus(param.getStatus());
				task.setDownloadStart(param.isDownloadStart());
			} else {
				task.setPlayStart(param.isPlayStart());
			}
			// Merges the request's flags into the stored task, so one task can hold both play and
			// download.
			task.setPlayDownloadState(param.getPlayDownloadState());
		}
		
		// A null callback keeps any callback already set.
		if (stringCallBack != null) {
			task.setPlayCallback(stringCallBack);
		}

		Cmd cmd = null;
		switch (task.getType()) {
		case MEDIA_TASK:  // 如果是媒体播放事件
			// A download request for a media task already playing only marks download start, and
			// no command is posted.
			if (param.isDownload() && task.isPlayStart()) { // 参数的下载类型而且
				updateTaskStatus(param.hashid);
				FSLogcat.d(LOG_TAG, "Play Task exist do not notify p2p"); 
				return;
			}
			// When both flags are set, play takes precedence over download.
			if (task.isPlay()) { //Player
				cmd = new VirtualPlayCmd(task);
				FSLogcat.d(LOG_TAG, "Create VirtualPlayCmd" + task);
			} else if (task.isDownload()) { //Downloader
				cmd = new VirtualDownloadCmd(task);
				FSLogcat.d(LOG_TAG, "Create VirtualDownloadCmd" + task);
			}
			break;
		case VIDEO_TASK:   // 如果是视频播放事件
			// For video, a download request while playing returns without marking download start,
			// unlike media tasks.
			if (param.isDownload() && task.isPlayStart()) { 
				return;
			}
			if (task.isPlay()) {
				cmd = new HttpPlayCmd(task, url);
			} else if (task.isDownload()) {
				cmd = new HttpDownloadCmd(task, url);
			} 
			break;
		// Live tasks get a play command whatever their flags.
		case LIVE_TASK:
			cmd = new LivePlayCmd(task);
			break;

		default:
			break;
		}

		// No command and no scheduling when the flags match neither branch.
		if (cmd == null) { 
			return; 
		}
		CmdService.getInstance().postCmd(cmd);

		schedule();
	}

	/**
	 * Download tasks use vt "1", the download flag and the given path.
	 */
	private Task createDownloadTask(String hashid, String mediaType,
			String cm_code, String ce_code, String medianame,
			String taskName, long file_size, long times, String clarityName,
			TaskType taskType, String path) {
		return createTask(hashid, mediaType, cm_code, ce_code, "1",
				medianame, taskName, file_size, times, clarityName, taskType,
				Task.DOWNLOAD_STATE, path);
	}

	/**
	 * Has a side effect: mPlayInfoHash is set here, before add runs, so it stays set even if add
	 * returns early.
	 */
	private Task createPlayTask(String uniqueId, String mediaType, String hashid,
			String cm_code, String ce_code, String vt, String medianame,
			String taskName, long file_size, long times, String clarityName,
			TaskType type) {
		Task task = createTask(hashid, mediaType, cm_code, ce_code, vt,
				medianame, taskName, file_size, times, clarityName, type,
				Task.PLAY_STATE);
		if (task == null) {
			return null;
		}
		task.uniqueId = uniqueId;
		task.setPlayStart(true);
		mPlayInfoHash = task.getHashid();
		return task;
	}

	/**
	 * Marks the task as a preload; uniqueId is copied from the caller.
	 */
	private Task createPreloadTask(String uniqueId, String mediaType, String hashid,
			String cm_code, String ce_code, String vt, String medianame,
			String taskName, long file_size, long times, String clarityName,
			TaskType type) {
		Task task = createTask(hashid, mediaType, cm_code, ce_code, vt,
				medianame, taskName, file_size, times, clarityName, type,
				Task.PLAY_STATE);
		if (task == null) {
			return null;
		}
		task.uniqueId = uniqueId;
		// Adds the download flag to the play flag passed above. Preloads neither set play
		// start nor block scheduling.
		task.setPlayDownloadState(Task.DOWNLOAD_STATE);
		task.setPreload(true);
		return task;
	}
	
	/**
	 * Applies one engine report: progress, rate, downloaded size, file path, completion and error
	 * stop; an unknown hash may instead be deleted as garbage.
	 */
	private synchronized void updateInfo(FsTaskInfo taskinfo) {
		Task task = getNoLock(taskinfo.getInfohash());

		//如果可更新一定是已经座成去功的任务，下载的有效区间。
		if (task != null) {
			// Reported progress is in tenths of a percent: 537 gives 53, and integer division
			// gives 100 for any value from 1000 to 1009.
			int progress = taskinfo.getDownload_progress() / 10;
			if (progress >= 0)
				task.setProgress(progress);
			else {
				TransferConstants.debug_log("set progress failed");
			}
			task.setRate(taskinfo.getDownload_speed());
			// Scales the size by the raw value over 1000: 537 with a file size of 1,000,000 gives
			// 537,000.
			long downloadedSize = (long) (taskinfo.getDownload_progress()
					* task.getFileSize() * 0.001f);
			if (downloadedSize >= 0) {
				task.setDownloadedSize(downloadedSize);
			} else {
				TransferConstants.debug_log("set downloadeSize failed");
			}

			// 如果路径存在，更新路径
			String path = taskinfo.getFile_path(); // 获取文件路径文字
			String fileName = taskinfo.getFile_name(); // 获取文件名称

			// A path is accepted only when both parts are present and the name ends in ".fc!" or
			// ".mp4".
			boolean isValidationOK = !TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName);
			if (isValidationOK) {
				if (!fileName.endsWith(".fc!") && !fileName.endsWith(".mp4")) {
					isValidationOK = false;
				}
			}

			if (isValidationOK) {
				// Collapses doubled slashes, for example "/a//b" to "/a/b", then joins with
				// exactly one slash.
				path = path.replace("//", "/");
				if (path.endsWith("/")) {
					task.setFilePath(path + fileName);
				} else {
					task.setFilePath(path + "/" + fileName);
				}
			}

			// Completion applies to download tasks; the slot is freed and rescheduled only if the
			// task was DOWNLOADING, and schedule skips it because it looks only at WAITING tasks.
			if (progress == 100 && task.isDownload()) {
				if (task.getStatus() != TaskState.COMPLETE) {
					TransferConstants.debug_log("task complete." + task.getMedianame()
							+ task.getTaskname() + " status:" + task.getStatus()
							+ " type:" + task.getPlayDownloadState());
					if (task.getStatus() == TaskState.DOWNLOADING) {
						mCurrentRunningTaskCount--;
						TransferConstants.debug_log("--count." + mCurrentRunningTaskCount);
						schedule();
					}
					task.setStatus(TaskState.COMPLETE);
				}
			}

			// An error code above 2 on a downloading task that is not playing stops it as
			// NO_USER_PAUSE.
			if (task.getStatus() == TaskState.DOWNLOADING) {
				if (taskinfo.getLast_error() > 2  && !task.isPlay()) {
					FSLogcat.d(LOG_TAG, "Transfer stopNoLock" + task); // 打印Log日志
					stopNoLock(task.getHashid(), false,
							TaskState.NO_USER_PAUSE);
					schedule();
				}
			}
		} else {
			// After addComplete, an engine task with no DAO record is deleted with its files
			// through a temporary Task; the hash is used as reported, not lowercased.
			if (addComplete && !FSVideoDownloadDao.getInstance().isExistsByHashId(taskinfo.getInfohash())) {
				FSLogcat.d(LOG_TAG, "delete garbage task!" + taskinfo.getInfohash() + "  " + taskinfo.getFile_path() + "  " + taskinfo.getFile_name());
				task = new Task();
				task.setHashid(taskinfo.getInfohash());
				task.delete(true);
			}
		}
	}

	/**
	 * Returns only download tasks, and null rather than an empty list when none match.
	 */
	@Override
	public synchronized ArrayList<Task> get(ArrayList<String> list) {
		ArrayList<Task> ret = null;
		for (int i = 0; i < list.size(); i++) {
			Task task = getNoLock(list.get(i));
			if (null != task && task.isDownload()) {
				if (ret == null) { 
					ret = new ArrayList<Task>(); 
				}
				
				ret.add(task); 
			}
		}
		return ret;
	}

	/**
	 * Stops every stoppable download task with the given status, then resets the running count to
	 * zero; no scheduling pass follows.
	 */
	@Override
	public synchronized void stop(TaskState type) { 
		for (int i = 0; i < mTasks.size(); i++) {
			Task task = mTasks.get(i); 
			if (task.isDownload() && (task.canStop())) { 
				task.setStatus(type); 
				task.stopDownload(); 
			} 
		}
		
		mCurrentRunningTaskCount = 0;
		TransferConstants.debug_log("count = 0.");
	}

	/**
	 * ArrayList.clone gives a new list that shares the same Task objects.
	 */
	@Override
	public synchronized ArrayList<Task> get() {
		return (ArrayList<Task>) mTasks.clone();
	}

	/**
	 * Marks each startable task WAITING and then runs a single scheduling pass.
	 */
	@Override
	public synchronized void start(boolean urgent) {
		TransferConstants.debug_log("start all task"); 
		for (int i = 0; i < mTasks.size(); i++) { 
			Task task = mTasks.get(i); 
			
			if (task.canStart(urgent)) { 
				task.setDownloadStart(true); 
				task.setStatus(TaskState.WAITING); 
			} 
		} 
		schedule(); 
	}

	private int calculateIp(String ip) {
		byte[] b = new byte[4];
		String[] ips = ip.split("\\.");
		b[3] = (byte) (Integer.parseInt(ips[0]) & 0xff);
		b[2] = (byte) (Integer.parseInt(ips[1]) & 0xff);
		b[1] = (byte) (Integer.parseInt(ips[2]) & 0xff);
		b[0] = (byte) (Integer.parseInt(ips[3]) & 0xff);
		return b[3] & 0xFF | (b[2] << 8) & 0xFF00 | (b[1] << 16) & 0xFF0000
				| (b[0] << 24) & 0xFF000000;
	}

	/**
	 * @Title:  updateTaskStatus
     * @Description:  更新播放状态
	 */
	private void updateTaskStatus(String taskHash) {
		if (TextUtils.isEmpty(taskHash)) {
			return;
		}
		for (Task task : mTasks) {
			if (TextUtils.equals(taskHash, task.hashid)) {
				//当增加一个下载的任务时调用
				task.setDownloadStart(true);
			}
		}
	}

	@Override
	public void setPlayPosition(String url, int position) {
	}

}
