package com.fun.xm;

/**
 * Stand-in for the video SDK's request (not served): which episode (ce code) of which media (cm
 * code) to play, in which definition.
 */
public class FSVideoReqData {
    private final String cmCode;
    private final String ceCode;
    private final Definition definition;

    public FSVideoReqData(String cmCode, String ceCode, String uid, Definition definition) {
        this.cmCode = cmCode;
        this.ceCode = ceCode;
        this.definition = definition;
    }

    /** The stand-in server serves every user alike. */
    public void setUid(String uid) {
    }

    public String getUniqueID() {
        return cmCode + "/" + ceCode;
    }

    public String getCmCode() {
        return cmCode;
    }

    public String getCeCode() {
        return ceCode;
    }

    public Definition getDefinition() {
        return definition;
    }
}
