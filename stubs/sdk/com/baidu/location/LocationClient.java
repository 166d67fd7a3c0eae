// Stand-in for the Baidu location SDK's LocationClient. The device position is not rebuilt: start() and
// requestLocation() each deliver one BDLocation, on the main thread, to the registered listeners while
// the client is started, and so does every scan span of the option (1000 ms or more) until stop(),
// as the device does. Its values come from the system properties stub.location.lat (default 30.0),
// stub.location.lng (default 120.0), stub.location.addr (default 温州市鹿城区) and stub.location.city
// (default 温州市).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private int scanSpan;
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			handler.postDelayed(this, scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		started = true;
		deliver();
		if (scanSpan >= 1000) {
			handler.postDelayed(scan, scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("stub.location.lat", "30.0")),
						Double.parseDouble(System.getProperty("stub.location.lng", "120.0")),
						System.getProperty("stub.location.addr", "温州市鹿城区"),
						System.getProperty("stub.location.city", "温州市"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
