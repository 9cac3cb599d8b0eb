package com.telvanex.webview.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.telvanex.webview.JcApplication;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * 设备信息
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * 设备号：IMEI；取不到时（无权限、无电话模块）用应用启动时读取或生成的唯一号（JcApplication.initDeviceUniqueId）
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.w(TAG, "getDeviceId: " + e.getMessage());
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ((JcApplication) context.getApplicationContext()).getDeviceId_2();
        }
        return deviceId;
    }

    /**
     * 网卡的MAC地址，如 AA:BB:CC:DD:EE:FF；没有该网卡时返回null
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null) {
                return null;
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            Log.e(TAG, "getMACAddress: " + e.getMessage());
            return null;
        }
    }

    /**
     * 判断相应的包名是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
