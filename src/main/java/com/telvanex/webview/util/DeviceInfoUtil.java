package com.telvanex.webview.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * 设备号：IMEI；取不到时（无权限、无电话模块）用应用自己的唯一号文件
     * （外部文件目录Documents/deviceId.txt，与JcApplication.initDeviceUniqueId相同），没有时生成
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
            deviceId = getUniqueId(context);
        }
        return deviceId;
    }

    private static synchronized String getUniqueId(Context context) {
        File deviceIdFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "deviceId.txt");
        try {
            if (deviceIdFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(deviceIdFile));
                try {
                    return reader.readLine();
                } finally {
                    reader.close();
                }
            }
            String uniqueId = UUID.randomUUID().toString();
            FileWriter writer = new FileWriter(deviceIdFile);
            try {
                writer.write(uniqueId);
            } finally {
                writer.close();
            }
            return uniqueId;
        } catch (IOException e) {
            Log.e(TAG, "getUniqueId: " + e.getMessage());
            return null;
        }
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
