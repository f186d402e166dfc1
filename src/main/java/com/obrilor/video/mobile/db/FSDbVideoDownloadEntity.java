/*
 * Holds one row of the fs_vendor_download table and renders it as a comma-separated column list
 * and a matching value list for SQL. getSqlKeys and getSqlValues list the same 19 columns in the
 * same order, and both must match the table created in FSPlayDbObrilor, so adding a field means
 * changing all three. String values pass through sqlStrValue, while numbers are written bare. The
 * remaining members are plain field reads and writes.
 */
package com.obrilor.video.mobile.db;

import android.text.TextUtils;

import com.obrilor.video.db.FSDbEntity;

public class FSDbVideoDownloadEntity extends FSDbEntity {

    public String downloadId;
    public int status;
    public long size;
    public long done;
    public String extras;
    public String vid;
    public String path;
    public String realPath;
    public int resolution;
    public String num;
    /**
     * These five default to empty strings. Since sqlStrValue writes both null and empty as '', the
     * default only matters to code reading the fields directly.
     */
    public String cp = "";
    public String access_token = "";
    public String ouid = "";
    public String param = "";
    public String account = "";
    public String fileName;
    public int downloadType;// 1:http；2：p2p
    public String downloadUrl; // 作为p2p和http的统一的url参数

    /**
     * Values stored in downloadType.
     */
    public static final int HTTP = 1;
    public static final int P2P = 2;

    /**
     * _id comes first and realPath last, with no trailing comma. getSqlValues relies on this exact
     * order.
     */
    @Override
    public String getSqlKeys() {
        StringBuffer sb = new StringBuffer();

        sb.append("_id").append(',');
        sb.append("downloadId").append(',');
        sb.append("status").append(',');
        sb.append("path").append(',');
        sb.append("resolution").append(',');
        sb.append("size").append(',');
        sb.append("done").append(',');
        sb.append("extras").append(',');
        sb.append("vid").append(',');
        sb.append("num").append(',');
        sb.append("downloadType").append(',');
        sb.append("downloadUrl").append(',');
        sb.append("cp").append(',');
        sb.append("access_token").append(',');
        sb.append("ouid").append(',');
        sb.append("param").append(',');
        sb.append("account").append(',');
        sb.append("fileName").append(',');
        sb.append("realPath");

        return sb.toString();
    }

    /**
     * Alias of getPath, so the save directory is the path column.
     */
    public String getSaveDirPath() {
        return getPath();
    }

    /**
     * Alias of getFileName, so the saved file name is the fileName column.
     */
    public String getSaveFileName() {
        return getFileName();
    }

    @Override
    public String getSqlValues() {
        StringBuffer sb = new StringBuffer();

        // The cast selects append(Object), which writes the text null. _id is therefore inserted
        // as SQL NULL, and the autoincrement key assigns it.
        sb.append((Object) null).append(',');
        sb.append(sqlStrValue(getDownloadId())).append(',');
        // Numeric fields such as status, size and done go in unquoted.
        sb.append(getStatus()).append(',');
        sb.append(sqlStrValue(getPath())).append(',');
        sb.append(getResolution()).append(',');
        sb.append(getSize()).append(',');
        sb.append(getDone()).append(',');
        sb.append(sqlStrValue(getExtras())).append(',');
        sb.append(sqlStrValue(getVid())).append(',');
        sb.append(sqlStrValue(getNum())).append(',');
        sb.append(getDownloadType()).append(',');
        sb.append(sqlStrValue(getDownloadUrl())).append(',');
        sb.append(sqlStrValue(getCp())).append(',');
        sb.append(sqlStrValue(getAccess_token())).append(',');
        sb.append(sqlStrValue(getOuid())).append(',');
        sb.append(sqlStrValue(getParam())).append(',');
        sb.append(sqlStrValue(getAccount())).append(',');
        sb.append(sqlStrValue(getFileName())).append(',');
        sb.append(sqlStrValue(getRealPath()));

        return sb.toString();
    }

    /**
     * Null or empty gives '', which keeps inserts valid for path and extras, whose columns are not
     * null and have no default. For example, it's becomes 'it''s'.
     */
    private String sqlStrValue(String value) {
        // single quotes are doubled so the value stays inside the SQL string literal
        return String.format("'%s'", TextUtils.isEmpty(value) ? "" : value.replace("'", "''"));
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDone() {
        return done;
    }

    public void setDone(long done) {
        this.done = done;
    }

    public String getExtras() {
        return extras;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getOuid() {
        return ouid;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

}
