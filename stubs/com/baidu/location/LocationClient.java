/*
 * Stand-in for the location SDK's com.baidu.location.LocationClient, which can't be had here.
 * The device's position comes from settings (system properties): wl01.lat, wl01.lng and
 * wl01.city, by default a point in Guangzhou. After start() or requestLocation() one fix is posted
 * to the main looper and handed to every registered listener, unless stop() came first.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String DEFAULT_LAT = "23.129163";
	private static final String DEFAULT_LNG = "113.264435";
	private static final String DEFAULT_CITY = "广州市";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;
	private boolean pending; // 已有一次定位等待送出

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(BDLocation.TypeGpsLocation,
					Double.parseDouble(System.getProperty("wl01.lat", DEFAULT_LAT)),
					Double.parseDouble(System.getProperty("wl01.lng", DEFAULT_LNG)),
					System.getProperty("wl01.city", DEFAULT_CITY));
			// A listener may register again while it is called, so a copy is walked.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	/** The same listener registered twice is called once. */
	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		post();
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
		pending = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix; does nothing while the client is not started. */
	public void requestLocation() {
		if (started) {
			post();
		}
	}

	private void post() {
		if (!pending) {
			pending = true;
			handler.post(deliver);
		}
	}
}
