/*
 * Reports whether this device's DeviceID value equals any entry in a license's device list; a null
 * or empty list, or no match, gives false.
 */
package com.zaltetia.srvlic.android.licensevalidate.mac;

import android.content.Context;

import com.zaltetia.srvlic.android.device.DeviceID;

public class MACComparer {
	public boolean isLegalMACs(Context context, String[] computerMac) {
		boolean m_isLegal = false;
		DeviceID did = new DeviceID(context);
		String m_mac = did.getDeviceID();
		if (computerMac != null && computerMac.length != 0) {
			for (int i = 0; i < computerMac.length; i++) {
				if (computerMac[i].equals(m_mac))
					return true;
			}
		}
		return m_isLegal;
	}
}
