package com.zaltetia.srvlic.android.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * This device's id as a licence's MAC list writes it: the WLAN MAC address, upper case,
 * hyphen-separated ("02-00-00-00-00-00"); "" when the device reports none.
 */
public class DeviceID {
	private final Context context;

	public DeviceID(Context context) {
		this.context = context;
	}

	public String getDeviceID() {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac.replaceAll(":", "-").toUpperCase(Locale.US);
	}
}
