/*
 * Reads the OAID through VivoOaidHelper; whether the device is supported is decided entirely by
 * that helper, and no setup step runs because initialize is empty.
 */
package com.obrilor.toolkits.android.tksdk.common.oaid;

import android.content.Context;

import com.obrilor.toolkits.android.tksdk.common.oaid.vivo.VivoIdCache;
import com.obrilor.toolkits.android.tksdk.common.oaid.vivo.VivoIdListener;
import com.obrilor.toolkits.android.tksdk.common.oaid.vivo.VivoOaidHelper;

public class OaidVivo implements OaidBaseLine {
	private static VivoIdCache vivoIdCache;
	private static VivoIdListener vivoIdListener;
	private Context _cxt = null;

	public OaidVivo(Context cxt) {
		this._cxt = cxt;
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean isVersionValid() {
		return VivoOaidHelper.isSupported(this._cxt);
	}

	@Override
	public String getOaid() {
		String oaid = "";
		try {
			// A null answer or any exception from the helper yields "".
			String ret = VivoOaidHelper.getOaid(this._cxt);
			if (ret != null) {
				oaid = ret;
			}
		} catch (Exception e) {
		}
		return oaid;
	}
}
