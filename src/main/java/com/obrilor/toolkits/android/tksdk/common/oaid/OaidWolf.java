/*
 * Reads an OAID either from a global settings key or from a bound system service, queried through
 * a raw Binder transaction. On API 24 and above, getOaid first tries Settings.Global. Only when
 * that is empty does it bind the service on a new thread, wait, and query the proxy set by the
 * connection callback. Below API 24 the constructor starts the binding at once, and getOaid reads
 * from the proxy only if the connection has already arrived. The proxy and connection fields are
 * written by the binding thread and the connection callback, and read by getOaid.
 */
package com.obrilor.toolkits.android.tksdk.common.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.codec.ObfuscatedStrings;
import com.obrilor.toolkits.android.tksdk.common.oaid.util.FSLogcat;

import java.lang.reflect.Method;

public class OaidWolf implements OaidBaseLine {
	/**
	 * Written as the interface token ahead of each transaction and passed to queryLocalInterface;
	 * the remote service checks this token, so it must match that service's descriptor.
	 */
	private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
	public OpenDeviceIdentifierServiceImpl proxy;
	public Context _context;
	private static final String TAG = "oaid";
	private final static String SETTINGS_AD_ID = "pps_oaid";
	public ServiceConnection _oaidService = null;

	public OaidWolf(Context context) {
		this._context = context;
		initialize();
	}

	@Override
	public void initialize() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			new Thread(new HauweiOaidRunnable(_context)).start();
		}
	}

	@Override
	public boolean isVersionValid() {
		// Always true, so OaidMgr reports support for this group whatever the device state.
		return true;
	}

	@Override
	public String getOaid() {
		String oaid = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				oaid = Settings.Global.getString(this._context.getContentResolver(), SETTINGS_AD_ID);
			} catch (Throwable th) {
				return oaid;
			}
			try {
				if (TextUtils.isEmpty(oaid)) {
					// Bind the service and give it time to connect
					new Thread(new HauweiOaidRunnable(this._context)).start();
					// The wait is a fixed one second. If no connection has arrived by then, proxy
					// stays null and "" is returned, unless an earlier binding already set it. The
					// binding is released either way.
					Thread.sleep(1000);
					if (this.proxy != null) {
						oaid = this.proxy.getOaid();
					}
					this._context.unbindService(this._oaidService);
				}
			} catch (Throwable th) {
			}
		} else if (this.proxy != null) {
			// Below API 24 there is no wait: unless onServiceConnected has already fired after the
			// constructor's bind, "" is returned.
			try {
				oaid = this.proxy.getOaid();
				this._context.unbindService(this._oaidService);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return oaid;
	}

	public static class OpenDeviceIdentifierServiceImpl {
		private final IBinder remote;

		public OpenDeviceIdentifierServiceImpl(IBinder binder) {
			this.remote = binder;
		}

		@Nullable
		private String getOaidFromInterface() {
			try {
				IInterface iInterface = this.remote.queryLocalInterface(DESCRIPTOR);
				if (iInterface == null) {
					return null;
				}
				Method method = iInterface.getClass().getMethod("getOaid", new Class[0]);
				return (String) method.invoke(iInterface, new Object[0]);
			} catch (Throwable th) {
			}
			return null;
		}

		@NonNull
		public String getOaid() {
			String oaidFromInterface;
			// Sends FIRST_CALL_TRANSACTION carrying only the interface token. The reply is read as
			// an exception header followed by the OAID string. Any failure, including a remote
			// exception rethrown by readException, gives "". Both parcels are recycled after the
			// try because the catch absorbs every Throwable.
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				reply.readException();
				oaidFromInterface = reply.readString();
				if (TextUtils.isEmpty(oaidFromInterface)) {
					oaidFromInterface = "";
				}
			} catch (Throwable th) {
				oaidFromInterface = "";
			}
			data.recycle();
			reply.recycle();
			return oaidFromInterface;
		}
	}

	public class HauweiOaidRunnable implements Runnable {
		private Context _cxt = null;

		public HauweiOaidRunnable(Context context) {
			this._cxt = context;
		}

		@Override
		public void run() {
			try {
				// The component's package and class names come from the decode calls.
				// BIND_AUTO_CREATE asks the system to start the service if needed, and the binder
				// arrives later through onServiceConnected.
				Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
				intent.setComponent(new ComponentName(ObfuscatedStrings.decode("535%5dWe5[065:005651We5[00515="),
						ObfuscatedStrings.decode("535%5dWe5[065:005651We5[5d03We5%0!565e5=5605515356515=565e0=515551560WWe=%0!565e==5605515356=15=565e0=515551560W=W515e5=63560W05515356")));
				OaidWolf.this._oaidService = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						// Stored on the outer object so that getOaid, running on another thread,
						// can pick up the proxy.
						OaidWolf.this.proxy = new OpenDeviceIdentifierServiceImpl(service);
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				};
				// A false return means no connection callback will come.
				if (this._cxt.bindService(intent, OaidWolf.this._oaidService, Context.BIND_AUTO_CREATE)) {
					try {
						FSLogcat.i(TAG, "success to bind server");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					FSLogcat.i(TAG, "fail to bind server");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
