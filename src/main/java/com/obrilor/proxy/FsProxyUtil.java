/*
 * Java side of the native p2p proxy library. Either initialProxyAndService entry point loads the
 * library, starts the native service and reads the local web server port, after which the other
 * methods forward to native calls. State lives in static fields, so the m_Instance singleton and
 * any other instance share it. Before initialization, or after releaseProxyAndService, each
 * forwarding method returns a fixed value instead of calling native code: "ERROR-0", -1, the
 * proxyUninitial JSON, or nothing.
 */
package com.obrilor.proxy;

@SuppressWarnings("unused")
public class FsProxyUtil
{
    /**
     * True once native init has succeeded, even when the port check that follows fails. Only
     * releaseProxyAndService clears it.
     */
    public static boolean m_bInitialized = false;
    /**
     * Set once the library has loaded, so a retry after a failed native init skips loading.
     */
    public static boolean m_bLoadLibStatus = false;
    /**
     * Filled by _resetServerPort and stays 0 until native init has succeeded.
     */
    public static short   m_nLocalPort = 0;

    /**
     * Loads the library from libFullPath, or by name when that is empty, with upload and manager
     * enabled.
     */
    public int initialProxyAndService(String appName, String appKey, String appSecret, String version, String deviceID, String channel, String uid, int streamNumber, String libFullPath){return _initialProxyAndService(appName, appKey, appSecret, libFullPath, version, deviceID, channel, uid, streamNumber, true, true, false);}
    /**
     * Always loads the library by name and lets the caller choose the upload and manager flags.
     */
    public int initialProxyAndServiceTV(String appName, String appKey, String appSecret, String version, String deviceID, String channel, String uid, boolean bISP2PUpload, boolean bISP2PManager, int streamNumber){return _initialProxyAndService(appName, appKey, appSecret, "", version, deviceID, channel, uid, streamNumber, bISP2PUpload, bISP2PManager, false);}
    /**
     * Returns 0 whether or not the service was running. The native result, or 100 when nothing was
     * initialized, is only printed.
     */
    public int releaseProxyAndService(){int nCode = 100; if (m_bInitialized){m_bInitialized = false;nCode = p2pReleaseObrilorService();} System.out.println("P2PJNI: releaseProxyAndService " + nCode);return 0;}
    /**
     * The native reply is URL-decoded as a whole, so a malformed reply comes back as the
     * responseInvalid JSON.
     */
    public String syncSendRequest(String request){return m_bInitialized ? FsProxyCommon.urlDecodeWhole(p2pPostWebRequest(request)) : FsProxyCommon.proxyUninitial;}
    public int bindRemoteIP(String ip){return m_bInitialized ? p2pBindRemoteIp(ip) : -1;}
    /**
     * The native log level is always 0; only the on/off flag varies.
     */
    public int setPrintKernelLog(boolean enable){if (m_bInitialized){p2pSetLog(enable ? 1 : 0, 0);return 0;}return -1;}
    public void updateRunningMode(int mode){if (m_bInitialized){p2pUpdateRunningMode(mode);}}
    public void clearRemoteListen(){ if (m_bInitialized){p2pClearRemoteListen();}}
    public static FsProxyUtil getInstance(){return m_Instance;}
    public short getWebServerPort(){return m_nLocalPort;}


    /**
     * Once initialized, the native result is returned unchanged.
     */
    public String getLocalPlayUrl(String m_fff, String m_fs, String m_df)
    {
        String url = "ERROR-0";
        if(m_bInitialized)
        {
            url = p2pGetLocalPlayUrl(m_fff, m_fs, m_df);
        }
        return url;
    }


    public String getRemotePlayUrl(String m_fs, String m_df)
    {
        String url = "ERROR-0";
        if(m_bInitialized)
        {
            url = p2pGetRemotePlayUrl(m_fs, m_df);
        }
        return url;
    }


    /**
     * Returns 0 on success or when already initialized. Returns -2, -3 or -4 when loading the
     * library fails with UnsatisfiedLinkError, NoClassDefFoundError or another exception. Returns
     * the native status when the service fails to start, and -1 when the web server check fails.
     * Both public callers pass false for bUsePerformance.
     */
    private int _initialProxyAndService(String appName, String appKey, String appSecret, String lib_full_path, String version, String deviceID, String channel, String uid, int streamNumber, boolean bISP2PUpload, boolean bISP2PManager, boolean bUsePerformance)
    {
        if (m_bInitialized)
        {
            System.out.println("P2PJNI: Reinitialize is ok.");
            return 0;
        }
        if (!m_bLoadLibStatus)
        {
            try
            {
                if ((null == lib_full_path) || lib_full_path.isEmpty())
                {
                    System.loadLibrary("fsp2p");
                }
                else
                {
                    System.load(lib_full_path);
                }
                m_bLoadLibStatus = true;
            }
            catch (UnsatisfiedLinkError e)
            {
                System.out.println("P2PJNI: initialProxyAndService UnsatisfiedLinkError error:" + e.toString());
                e.printStackTrace();
                return -2;
            }
            catch (NoClassDefFoundError e)
            {
                System.out.println("P2PJNI: initialProxyAndService NoClassDefFoundError error:" + e.toString());
                e.printStackTrace();
                return -3;
            }
            catch (Exception e)
            {
                System.out.println("P2PJNI: initialProxyAndService Exception error:" + e.toString());
                e.printStackTrace();
                return -4;
            }
        }
        // Booleans cross JNI as 1 or 0.
        int nStatus = p2pInitializeObrilorService(appName, appKey, appSecret, version, deviceID, channel, uid, streamNumber, bUsePerformance ? 1 : 0, bISP2PUpload ? 1 : 0, bISP2PManager ? 1 : 0);
        if (0 != nStatus)
        {
            System.out.println("P2PJNI: Initialize false");
            return nStatus;
        }
        m_bInitialized = true;
        System.out.println("P2PJNI: Initialize true");
        // The flag is set before the port check, so a -1 here leaves the service marked
        // initialized and a later init call returns 0.
        if (!_resetServerPort())
        {
            System.out.println("P2PJNI: checkProxy lost port=" + m_nLocalPort);
            return -1;
        }
        System.out.println("P2PJNI: checkProxy ok port=" + m_nLocalPort);
        return 0;
    }

    public static FsProxyUtil m_Instance = new FsProxyUtil();

    /**
     * Stores the native port first, then reports success only if the native web server check
     * returns a positive value.
     */
    private boolean _resetServerPort(){m_nLocalPort = p2pGetWebPort();return p2pCheckWebServer() > 0;}

    private native int         p2pInitializeObrilorService(String name, String key, String secret, String deviceID, String platform, String uid, String version, int streamNumber, int bUsePerformance, int bISP2PUpload, int bISP2PManager);
    private native int         p2pResetObrilorService(int bISP2PManager);
    private native int         p2pReleaseObrilorService();
    private native short       p2pGetWebPort();
    private native String      p2pPostWebRequest(String request);
    private native void        p2pUpdateRunningMode(int mode);
    private native void        p2pClearRemoteListen();
    private native int         p2pCheckWebServer();
    private native int         p2pBindRemoteIp(String ip);
    private native void        p2pSetLog(int enable,int level);
    private native String      p2pGetLocalPlayUrl(String filename_full_path,String fff, String mimetype);
    private native String      p2pGetRemotePlayUrl(String fff, String mimetype);

}
