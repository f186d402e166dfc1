/*
 * Keeps one process-wide object that picks a manufacturer-specific OAID reader and reads through
 * it. isSupported must run first: it matches Build.MANUFACTURER, stores the chosen OaidBaseLine in
 * a field, and reports whether that reader accepts the device. getOaid only reads through the
 * stored reader and returns "" until one has been set. Each supported call replaces the stored
 * reader, and every caller shares it.
 */
package com.obrilor.toolkits.android.tksdk.common.oaid;

import android.content.Context;
import android.os.Build;

public class OaidMgr {

	private static OaidMgr instance = new OaidMgr();
	/**
	 * Null until isSupported matches a group. A later call that hits the default branch does not
	 * clear it, so the last matched reader stays in use.
	 */
	private OaidBaseLine oaidBaseLine = null;

	private OaidMgr() {
	}

	public static OaidMgr getInstance() {
		return instance;
	}

	public String getOaid(Context cxt) {
		String oaid = "";
		try {
			if (this.oaidBaseLine != null) {
				// An exception from the reader is swallowed and "" is returned.
				oaid = this.oaidBaseLine.getOaid();
			}
		} catch (Exception e) {
		}
		return oaid;
	}

	public boolean isSupported(Context cxt) {
        boolean result = false;
        try {
            ManuEnum manufacturer = ManuEnum.isSupported(Build.MANUFACTURER);
            if (manufacturer == ManuEnum.UNSUPPORT) {
                result = false;
            } else {
                // MobileGroup maps each manufacturer to its group number
                switch (MobileGroup.szMobiles[manufacturer.ordinal()]) {
                    // Groups 1 and 2 share the Mi reader, and 5 and 6 share the Oppo/OnePlus
                    // reader. Groups 0 and 7 and above return false and leave the stored reader
                    // untouched.
                    case 1:
                        this.oaidBaseLine = new OaidMi(cxt);
                        result = this.oaidBaseLine.isVersionValid();
                        break;
                    case 2:
                        this.oaidBaseLine = new OaidMi(cxt);
                        result = this.oaidBaseLine.isVersionValid();
                        break;
                    case 3:
                        this.oaidBaseLine = new OaidVivo(cxt);
                        result = this.oaidBaseLine.isVersionValid();
                        break;
                    case 4:
                        this.oaidBaseLine = new OaidWolf(cxt);
                        // The Wolf reader's isVersionValid always returns true, so this branch
                        // reports support as soon as the reader is built.
                        result = this.oaidBaseLine.isVersionValid();
                        break;
                    case 5:
                        this.oaidBaseLine = new OaidOppoOnePlus(cxt);
                        result = this.oaidBaseLine.isVersionValid();
                        break;
                    case 6:
                        this.oaidBaseLine = new OaidOppoOnePlus(cxt);
                        result = this.oaidBaseLine.isVersionValid();
                        break;
                    default:
                        result = false;
                        break;
                }
            }
        } catch (Exception e) {
        }
		// If isVersionValid throws, result stays false but the new reader has already been stored,
		// so getOaid may still read through it.
		return result;
	}
}
