/*
 * Builds the query parameters for each statistics event and passes them to StatsReporter.sendStat,
 * which adds the common parameters and applies the report switch. Numbers become strings by
 * concatenating an empty string. The buffer event is also sent through Transfer, as an encoded
 * path with the common parameters placed in front.
 */
package app.stats;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.mobile.manage.Transfer;

public class StatsEvents {
    public static void reportBootstrap(){
        FSHttpParams fsHttpParams = new FSHttpParams();
        // Bootstrap carries no fields of its own, only the common parameters that sendStat adds.
        StatsReporter.getInstance().sendStat("http://report.example/foc/bootstrap", fsHttpParams);
    }

    public static void reportPlayRequest(String cmcode, String cecode,int vt,String vid,String sp){
        FSHttpParams fsHttpParams = new FSHttpParams();
        fsHttpParams.put("vt",vt+"");
        fsHttpParams.put("sp",sp);
        // A video id replaces the two code fields; only when vid is empty are ce_code and cm_code
        // sent.
        if(!TextUtils.isEmpty(vid)){
            fsHttpParams.put("vid", vid);
        }else {
            fsHttpParams.put("ce_code", cecode)
                    .put("cm_code", cmcode);
        }
        StatsReporter.getInstance().sendStat("http://report.example/foc/playrequest", fsHttpParams);
    }

    /**
     * Sent only while the stored report switch is on, like every event except bootstrap, buffer
     * and play time.
     */
    public static void reportDownload(String cmcode, String cecode,String ih,int ok,int cl,int vt,int isvip){
        FSHttpParams fsHttpParams = new FSHttpParams();
        fsHttpParams.put("cm_code",cmcode)
                .put("ce_code",cecode)
                .put("ih",ih)
                .put("cl",cl+"")
                .put("ok",ok+"")
                .put("vt",vt+"")
                .put("isvip",isvip+"");
        StatsReporter.getInstance().sendStat("http://report.example/foc/download", fsHttpParams);
    }

    public static void reportCpRequest(String cmcode, String cecode,String vid,int vt,String sp){
        FSHttpParams fsHttpParams = new FSHttpParams();
        fsHttpParams.put("cm_code",cmcode)
                .put("ce_code",cecode)
                .put("vid",vid)
                .put("sp",sp)
                .put("vt",vt+"");
        StatsReporter.getInstance().sendStat("http://report.example/foc/cprequest", fsHttpParams);
    }

    public static void reportPlayTime(String cecode,String cmcode,String vid,String cl,int vt,int isvip,long duration){
        FSHttpParams fsHttpParams = new FSHttpParams();
        fsHttpParams.put("ce_code",cecode)
                .put("cm_code",cmcode)
                .put("vid",vid)
                .put("cl",cl+"")
                .put("vt",vt+"")
                .put("isvip",isvip+"")
                .put("duration",duration+"");
        StatsReporter.getInstance().sendStat("http://report.example/foc/playtm", fsHttpParams);
    }

    public static void reportBuffer(String cmcode, String cecode, String vid,String ih, String cl, int ok, long btm,
                                    long rtm, int vt, String isComplete, String uid, int isvip, String sp,
                                    String ecode, String eextra, String emsg) {
        FSHttpParams fsHttpParams = new FSHttpParams();
        fsHttpParams.put("cm_code",cmcode)
                .put("ce_code",cecode)
                .put("vid",vid)
                .put("vt",vt+"")
                .put("ih",ih)
                .put("cl",cl)
                .put("ok",ok+"")
                .put("btm",btm+"")
                .put("rtm",rtm+"")
                .put("is_complete",isComplete)
                .put("cp_uid",uid)
                .put("isvip",isvip+"")
                .put("sp",sp)
                .put("ecode",ecode)
                .put("eextra",eextra)
                .put("emsg",emsg);
        // sendStat exempts this URL from the switch check, so buffer events go out even when
        // reporting is off.
        StatsReporter.getInstance().sendStat("http://report.example/foc/fbuffer", fsHttpParams);

        try {
            // The common parameters are merged to the head of these same params, then encoded into
            // the Transfer path; any exception is printed and ignored.
            fsHttpParams.mergeToHead(StatsReporter.getInstance().getCommonParams());
            Transfer.getInstance().report("foc/fbuffer?"+ fsHttpParams.encode());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A mutable holder for a single duration in milliseconds.
     */
    public static class TimeHolder {
        public long durationMs;
    }
}
