/*
 * Holds one transfer task's media details, file paths, sizes, progress and state, and is
 * serializable and cloneable. delete, startDownload and stopDownload each wrap the task in a
 * ManageTaskCmd carrying one TaskManageKey and post it to the CmdService singleton, which does the
 * actual work. playDownloadState is a bit mask that setPlayDownloadState and
 * unsetPlayDownloadState change one flag at a time. canStart and canStop decide from the ordinal
 * of status whether an action is allowed.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.CmdImpl.ManageTaskCmd;
import com.obrilor.video.mobile.manage.TransferCallBack.PlayCallback;
import com.obrilor.video.mobile.manage.TransferConstants.TaskManageKey;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;

import java.io.Serializable;

@SuppressLint("DefaultLocale")
public class Task implements Serializable, Cloneable {
    /**
     * Fixed so that serialized tasks stay readable while this value stays the same.
     */
    public static final long serialVersionUID = 833033735525534615L;
    public String hashid;
    public String taskname;
    public String medianame;
    public String ce_code;
    public String cm_code;
    public String vt;
    public String mediaType;
    public long times;
    public long fileSize;
    public String filePath;
    public String downloadPath;
    public long downloadedSize;
    public String uniqueId;
    public int progress;
    public int rate;
    public TaskType type;
    public String clarityName;
    /**
     * Starts at INIT. canStart and canStop switch on this enum's ordinal, so reordering the
     * TaskState constants changes their answers.
     */
    public TaskState status = TaskState.INIT;
    public PlayCallback mPlayCallback;
    /**
     * Bit mask of PLAY_STATE and DOWNLOAD_STATE, and empty at first.
     */
    public int playDownloadState = NONE_STATE;
    public boolean isPlayStart = false;
	public boolean isDownloadStart = false;
    public boolean isPreload = false;
    
    /**
     * The flags use separate bits (0x01 and 0x10), so both can be set together. Setting PLAY_STATE
     * and then DOWNLOAD_STATE gives 0x11, where isPlay and isDownload are true and isNone is
     * false.
     */
    public static final int NONE_STATE = 0;
    public static final int PLAY_STATE = 0x01;
    public static final int DOWNLOAD_STATE = 0x10;
    
	/**
	 * Only queues a command; deleteFile picks DELTASKANDFILE over DELTASK.
	 */
	public void delete(boolean deleteFile) {
		FSLogcat.d("Task", "[delete]Transfer task delete" + deleteFile);
		ManageTaskCmd cmd = null;
		if (deleteFile) {
			cmd = new ManageTaskCmd(this, new TaskManageKey[]{TaskManageKey.DELTASKANDFILE});
		}else {
			cmd = new ManageTaskCmd(this, new TaskManageKey[]{TaskManageKey.DELTASK});
		}
		CmdService.getInstance().postCmd(cmd);
	}

	public String getCe_code() {
		return ce_code;
	}

	public String getClarityName() {
		return clarityName;
	}

	public String getCm_code() {
		return cm_code;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getHashid() {
		return hashid;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getMedianame() {
		return medianame;
	}

	public PlayCallback getPlayCallback() {
		return mPlayCallback;
	}
    
    public int getPlayDownloadState() {
    	return playDownloadState;
    }
	
	public int getProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public TaskState getStatus() {
		return status;
	}

	public String getTaskname() {
		return taskname;
	}

	public long getTimes() {
		return times;
	}

	public TaskType getType() {
		return type;
	}

	public String getVt() {
		return vt;
	}
	
	public boolean isDownload() {
    	return (playDownloadState & DOWNLOAD_STATE) != 0; 
    }
	
	public boolean isDownloadStart() {
		return isDownloadStart;
	}
    
    public boolean isNone() {
    	return playDownloadState == NONE_STATE; 
    }
    
    public boolean isPlay() {
    	return (playDownloadState & PLAY_STATE) != 0; 
    }
	
	public boolean isPlayStart() {
		return isPlayStart;
	}
	
	public boolean isPreload() {
		return isPreload;
	}

	public void setCe_code(String ce_code) {
		this.ce_code = ce_code;
	}

	public void setClarityName(String clarityName) {
		this.clarityName = clarityName;
	}

    public void setCm_code(String cm_code) {
		this.cm_code = cm_code;
	}

    public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	
	public void setDownloadStart(boolean isDownloadStart) {
		this.isDownloadStart = isDownloadStart;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setHashid(String hashid) {
		// Stored in lower case, so getHashid returns the lowered form; a null argument throws
		// NullPointerException from toLowerCase.
		this.hashid = hashid.toLowerCase();
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	
	public void setMedianame(String medianame) {
		this.medianame = medianame;
	}

	public void setPlayCallback(PlayCallback playCallback) {
		this.mPlayCallback = playCallback;
	}
	
	public void setPlayDownloadState(int playDownloadState) {
		// ORs bits in rather than replacing the value, so this never clears a flag. Passing
		// NONE_STATE (0) changes nothing; use unsetPlayDownloadState to clear.
		this.playDownloadState |= playDownloadState;
	}

	public void setPlayStart(boolean isPlayStart) {
		this.isPlayStart = isPlayStart;
	}

	public void setPreload(boolean isPreload) {
		this.isPreload = isPreload;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
	
	public void setStatus(TaskState status) {
		this.status = status;
	}
	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public void setVt(String vt) {
		this.vt = vt;
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		// The command is posted before it is logged, so the log line follows the request.
		ManageTaskCmd cmd = new ManageTaskCmd(this, new TaskManageKey[]{TaskManageKey.STARTDOWNLOAD});
		CmdService.getInstance().postCmd(cmd);
		FSLogcat.d("Task", "[startDownload]Task start download :" + cmd.toString());
	}

	/**
	 * 停止下载
	 */
	public void stopDownload() {
		ManageTaskCmd cmd = new ManageTaskCmd(this, new TaskManageKey[]{TaskManageKey.STOPDOWNLOAD});
		CmdService.getInstance().postCmd(cmd);
		FSLogcat.d("Task", "[stopDownload]Task stop download :" + cmd.toString());
	}

	public void unsetPlayDownloadState(int playDownloadState) {
		// Clears only the given bits: 0x11 with PLAY_STATE gives 0x10, leaving isDownload true.
		this.playDownloadState &= (~playDownloadState);
	}

    // cases are TaskState ordinals
    public boolean canStart(boolean isError) {
        // Ordinals without a case (5 and above) keep this default of true; a null status throws
        // NullPointerException at the switch.
        boolean ret = true;
        switch (getStatus().ordinal()) {
        case 0:
            ret = true;
            break;
        case 1:
        case 2:
            ret = false;
            break;
        case 3:
            // Ordinal 3 allows a start only when the caller reports an error state.
            ret = isError;
            break;
        case 4:
            ret = false;
            break;
        }
        return ret;
    }

	// cases are TaskState ordinals
	public boolean canStop() {
		// Unlike canStart, ordinal 4 and above fall to this default of true, and ordinal 3 never
		// allows a stop.
		boolean ret = true;
		switch (getStatus().ordinal()) {
		case 0:
		    ret = true;
		    break;
		case 1:
		    ret = false;
		    break;
		case 2:
		    ret = true;
		    break;
		case 3:
            ret = false;
            break;
		}
		return ret;
	}
	
	@Override
	public Task clone() {
		Task copy = null;
		try {
			// Object.clone makes a shallow copy, so the clone shares mPlayCallback and other
			// object references with this task.
			copy = (Task) super.clone();
		} catch (Throwable e) {
			// Task implements Cloneable, and any Throwable is rethrown unchecked instead of being
			// declared.
			throw sneakyThrow(e);
		}
		return copy;
	}
	
	@Override
	public String toString() {
		return "";
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable leaves unchecked. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e); the method
		// never returns normally.
		throw (T) thrown;
	}

	public enum TaskType {
		MEDIA_TASK,
		VIDEO_TASK,
		LIVE_TASK
	}
}
