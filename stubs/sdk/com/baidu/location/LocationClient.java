// Stand-in for the Baidu location SDK's LocationClient: reports the province and city a test or a run sets here, on the UI thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static String province = "";
	private static String city = "";

	/** Test hook: where the device is; null or "" for either means the location is unknown. */
	public static synchronized void setLocation(String provinceName, String cityName) {
		province = provinceName == null ? "" : provinceName;
		city = cityName == null ? "" : cityName;
	}

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Posts one fix to the listeners on the UI thread, unless the client is stopped by then. */
	public void requestLocation() {
		final BDLocation location;
		synchronized (LocationClient.class) {
			location = new BDLocation(province, city);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
