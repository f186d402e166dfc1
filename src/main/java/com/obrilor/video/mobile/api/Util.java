/*
 * Builds FSNativeRequest commands for the native download layer and supplies storage, memory and
 * string helpers around them. Each create method makes a new request, sets its cmd code (1 add, 2
 * query, 3 manage, 4 config, 5 message, as fixed in the code) and wraps its arguments in the
 * matching param type. The query, config and task-based add overloads build a one-item list and
 * delegate to the list form. The task-based add path also attaches the report entries built by
 * getReportList from the Task. The storage and memory helpers swallow platform errors and fall
 * back to preset values instead of throwing.
 */
package com.obrilor.video.mobile.api;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.obrilor.playsdk.constant.ObrilorConstants;
import com.obrilor.playsdk.report.FSNativeReportEntity;
import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * The {@code Util} class 模块相关通用类库
 * 
 */
public class Util {

    /**
     * 外部存储器是否可用
     */
    @SuppressWarnings("deprecation")
	public static boolean isSpaceAvailable(String path, long neededSpace) {
    	// Free space comes back in bytes as a double. A StatFs failure gives 0.0, so any need of
    	// zero or more is then refused.
    	double spaceAvailable = getSdcardStorage(path);
    	// The test is strict: with 4096-byte blocks and 1000 free blocks (4,096,000 bytes), a need
    	// of exactly 4,096,000 returns false.
    	if(spaceAvailable > neededSpace) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Reads free RAM through the ActivityManager of the Transfer singleton's context. If getting
     * the service or reading MemoryInfo throws, the first preset value is returned. If the reading
     * is exactly zero, the second constant is returned instead, so the result is never zero.
     */
    public static long getAvailableMemorySize() {
    	ActivityManager.MemoryInfo outInfoMemoryInfo = new ActivityManager.MemoryInfo();
    	long memoryAvailable = 5242880L;
    	try {
    		ActivityManager activityManagerSystem = (ActivityManager)Transfer.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
    		activityManagerSystem.getMemoryInfo(outInfoMemoryInfo);
    		memoryAvailable = outInfoMemoryInfo.availMem;
    	}catch (Exception e){
    	}
    	if(memoryAvailable == 0) {
    		return 41943040L;
    	}
    	return memoryAvailable;
    }
    
    public static boolean isPathExist(String path) {
    	return new File(path).exists();
    }
    
    /**
     * Multiplies block size by available blocks as longs, then widens the product to double.
     * StatFs throws for a path it cannot stat, and that leaves the result at 0.0.
     */
    @SuppressWarnings("deprecation")
	public static double getSdcardStorage(String path) {
        double storage = 0.00;
        try {
            StatFs fs = new StatFs(path);
            long size = fs.getBlockSize();
            long free = fs.getAvailableBlocks();
            storage = size * free;
        } catch (Exception e) {
        }

        return storage;
    }
    
    public static String createUrl() {
    	return null;
    }
    
	/**
	 * Command code 1. The list goes into RequestParamTask as is, so several tasks can travel in
	 * one request.
	 */
	public static FSNativeRequest createAddRequest(List<FSNativeRequest.RequestTask> task) {
		FSNativeRequest request = new FSNativeRequest();
		request.setCmd(1);
		FSNativeRequest.RequestParamTask params = new FSNativeRequest.RequestParamTask(task);
		request.setParam(params);
		
		return request;
	}
	
	/**
	 * Fills one RequestTask from the arguments and the Task, then delegates to the list overload.
	 * Protection is fixed to false and the report entries come from getReportList, so p2pTask must
	 * be non-null.
	 */
	public static FSNativeRequest createAddRequest(Task p2pTask, int downloadType, String url, String file_name, String media_save_path,
			int media_store_type, long available_memory, boolean is_preloaded, boolean is_auto_start) {
 		List<FSNativeRequest.RequestTask> task = new ArrayList<FSNativeRequest.RequestTask>();
 		FSNativeRequest.RequestTask requestTask = new FSNativeRequest.RequestTask();
 		// A null or empty media type on the Task falls back to "mp4".
 		if (TextUtils.isEmpty(p2pTask.getMediaType())) {
			requestTask.setMedia_type("mp4");
		} else {
			requestTask.setMedia_type(p2pTask.getMediaType());
		}
 		requestTask.setTask_type(downloadType); //task_type/下载模式
 		requestTask.setUrl(url); //url/播放地址
 		requestTask.setFile_name(file_name); //file_name/视频文件名
 		requestTask.setMedia_save_path(media_save_path); //media_save_path/下载视频保存的手机路径
 		requestTask.setMedia_store_type(media_store_type); //media_store_type/下载存储类型
 		requestTask.setAvailable_memory(available_memory);
 		requestTask.setPreloaded(is_preloaded); //is_preloaded/是否预下载
 		requestTask.setAuto_start(is_auto_start);
 		requestTask.setIs_protected(false);
 		requestTask.setReport_msg(getReportList(p2pTask));
 		task.add(requestTask);
		return createAddRequest(task);
	}
    
	/**
	 * Returns eight report entries in a fixed order. App id, SDK type and fudid come from
	 * ObrilorConstants, followed by the Task's cm code, ce code, hash id, vt and uniqueId. A new
	 * list is built on each call.
	 */
	public static List<FSNativeReportEntity> getReportList(Task task) {
		List<FSNativeReportEntity> lstConfig = new ArrayList<FSNativeReportEntity>();
		
		FSNativeReportEntity.AppIdReportEntity itemAppID = new FSNativeReportEntity.AppIdReportEntity();
		itemAppID.setAppid(ObrilorConstants.APP_ID);
		lstConfig.add(itemAppID);
		
		FSNativeReportEntity.SDKTypeReportEntity itemSDKType = new FSNativeReportEntity.SDKTypeReportEntity();
		itemSDKType.setSdktype(ObrilorConstants.SDK_TYPE);
		lstConfig.add(itemSDKType);
		
		FSNativeReportEntity.FudidReportEntity itemFudid = new FSNativeReportEntity.FudidReportEntity();
		itemFudid.setFudid(ObrilorConstants.FUDID);
		lstConfig.add(itemFudid);
		
		FSNativeReportEntity.CmCodeReportEntity itemCmCode = new FSNativeReportEntity.CmCodeReportEntity();
		itemCmCode.setCm_code(task.getCm_code());
		lstConfig.add(itemCmCode);
		
		FSNativeReportEntity.CeCodeReportEntity itemCeCode = new FSNativeReportEntity.CeCodeReportEntity();
		itemCeCode.setCe_code(task.getCe_code());
		lstConfig.add(itemCeCode);
		
		FSNativeReportEntity.InfoHashReportEntity itemInfoHash = new FSNativeReportEntity.InfoHashReportEntity();
		itemInfoHash.setIh(task.getHashid());
		lstConfig.add(itemInfoHash);
		
		FSNativeReportEntity.VtReportEntity itemVt = new FSNativeReportEntity.VtReportEntity();
		itemVt.setVt(task.getVt());
		lstConfig.add(itemVt);
		
		FSNativeReportEntity.VidReportEntity itemVid = new FSNativeReportEntity.VidReportEntity();
		itemVid.setVid(task.uniqueId);
		lstConfig.add(itemVid);
		
		return lstConfig;
	}
	
	
	/**
	 * Command code 2. The type travels beside the query pairs in RequestParamQuery.
	 */
	public static FSNativeRequest createQueryRequest(int type, List<FSNativeRequest.RequestQuery> param) {
		FSNativeRequest request = new FSNativeRequest();
		request.setCmd(2);
		FSNativeRequest.RequestParamQuery params = new FSNativeRequest.RequestParamQuery(type, param);
		request.setParam(params);
		
		return request;
	}
	
	/**
	 * Wraps a single key/value pair in a one-item list.
	 */
	public static FSNativeRequest createQueryRequest(int type, String queryKey, String queryValue) {
		List<FSNativeRequest.RequestQuery> query = new ArrayList<FSNativeRequest.RequestQuery>();
		FSNativeRequest.RequestQuery queryItem = new FSNativeRequest.RequestQuery(queryKey, queryValue);
		query.add(queryItem);
		return createQueryRequest(type, query);
	}
	
	/**
	 * Command code 4, carrying the given config list.
	 */
	public static FSNativeRequest createConfigRequest(List<FSNativeRequest.RequestConfig> config) {
		FSNativeRequest request = new FSNativeRequest();
		request.setCmd(4);
		FSNativeRequest.RequestParamConfig params = new FSNativeRequest.RequestParamConfig(config);
		request.setParam(params);
		
		return request;
	}
	
	/**
	 * Builds one config entry of the given type and value and delegates to the list form.
	 */
	public static FSNativeRequest createConfigRequest(int type, String value) {
		List<FSNativeRequest.RequestConfig> config = new ArrayList<FSNativeRequest.RequestConfig>();
		FSNativeRequest.RequestConfig configItem = new FSNativeRequest.RequestConfig(type, value);
		config.add(configItem);
		return createConfigRequest(config);
	}
	
	/**
	 * Command code 3 for an array of ids. The single-id overload below uses the same code but
	 * builds RequestParamManage from one int instead.
	 */
	public static FSNativeRequest createManageRequest(int[] ids, String command, String id) {
		FSNativeRequest request = new FSNativeRequest();
		request.setCmd(3);
		FSNativeRequest.RequestParamManage params = new FSNativeRequest.RequestParamManage(ids, command, id);
		request.setParam(params);
		
		return request;
	}
	
	
	public static FSNativeRequest createManageRequest(int id, String command, String orderId) {
		FSNativeRequest request = new FSNativeRequest();
		request.setCmd(3);
		FSNativeRequest.RequestParamManage params = new FSNativeRequest.RequestParamManage(id, command, orderId);
		request.setParam(params);
		
		return request;
	}
	
	/**
	 * Command code 5, carrying a raw data string.
	 */
	public static FSNativeRequest createMessageRequest(String data) {
		FSNativeRequest request = new FSNativeRequest();
		request.setCmd(5);		
		FSNativeRequest.RequestParamMessage params = new FSNativeRequest.RequestParamMessage(data);
		request.setParam(params);
		return request;
	}
	

	/**
	 * @Description 将冒号去掉 AA:BB:CC-> AABBCC
	 * @param str
	 */
	public static String toHexString(String str) {
		// Only colons are removed; other separators stay, so "AA-BB" is returned unchanged.
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return str.replaceAll("\\:", "");
	}	

	/**
	 * Keeps only the characters matching the class, joined in their original order: CJK ideographs
	 * U+4E00 to U+9FA5, lowercase a to z, digits and dots. Uppercase letters, spaces and other
	 * symbols are dropped, so "Ab 1.mp4" becomes "b1.mp4". Null gives an empty string. On an
	 * exception the input is returned unchanged, because str is reassigned only after the loop
	 * ends.
	 */
	public static String regexReplace(String str) {
		if (str == null) {
			return "";
		}
		try {
			Pattern p = Pattern.compile("[\\u4e00-\\u9fa5a-z0-9.]");
			Matcher m = p.matcher(str);
			StringBuffer buffer = new StringBuffer();
			while (m.find()) {
				buffer.append(m.group(0));
			}
			str = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
