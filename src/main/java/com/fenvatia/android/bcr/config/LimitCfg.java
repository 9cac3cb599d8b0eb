/*
 * Keeps per-app status flags, a service-operation flag, and two counters (saves and downloads) in
 * private SharedPreferences, and decides whether more saves are allowed. App statuses and the
 * service flag live in the "limit_apps" file; the save and download counters live in the "config"
 * file. Each add* method reads the current counter and then commits a new value in a separate
 * step. haveSave and remainCount both measure the save counter against 30, but only haveSave also
 * lets the download counter or the unlock setting lift that cap.
 */
package com.fenvatia.android.bcr.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvatia.android.bcr.other.Setting;

/**
 * 第三方程序状态及保存次数限制的相关参数设置操作
 * 
 * 
 */
public class LimitCfg {

    /**
     * 保存配置文件
     */
    public static final String BCR_CFG = "config";
    public static final String LIMIT_CFG = "limit_apps";
    public static final String LIMIT_DOWNLOAD_COUNT = "limit_download_count";
    private static final String LIMIT_SAVE_COUNT = "limit_save_count";
    public static final String SRVOPERATE_STATUS = "srvoperate_status";

    /**
     * Each app status key is this prefix followed by the package name, so package "pkg" is stored
     * under "limit_app_pkg".
     */
    public static final String PREFIX = "limit_app_";
    /**
     * getAppStatus returns APP_STATUS_NONE for a package that has no stored key.
     */
    public static final int APP_STATUS_NONE = -1;
    public static final int APP_STATUS_ADD = 0;
    public static final int APP_STATUS_INSTALLED = 1;

    public static final int APP_STATUS_DONE = 2;

    /**
     * 增加第三方程序状态记录
     * 
     * @param context
     * @param package_name
     */
    public static void addApp(Context context, String package_name) {
        SharedPreferences sp = context.getSharedPreferences(LIMIT_CFG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // An app already marked INSTALLED keeps that status; any other status, including DONE, is
        // reset to ADD.
        if (getAppStatus(context, package_name) != APP_STATUS_INSTALLED) {
            e.putInt(PREFIX + package_name, APP_STATUS_ADD);
        }
        e.commit();
    }

    public static void addDownloadCount(Context context) {
        // This is a read followed by a separate write, so the new value is the stored count plus
        // one at the moment of reading.
        int previous = getDownloadCount(context);
        setDownloadCount(context, previous + 1);
    }
    
    public static void addSaveCount(Context context) {
        int previous = getSaveCount(context);
        setSaveCount(context, previous + 1);
    }
    
    /**
     * count is added as given, so a negative count lowers the stored total.
     */
    public static void addSaveCount(Context context, int count) {
        int previous = getSaveCount(context);
        setSaveCount(context, previous + count);
    }
   
    /**
     * 根据包名获取第三方程序状态 如果不存在，返回APP_STATUS_NONE
     * 
     * @param context
     * @param package_name
     * @return
     */
    public static int getAppStatus(Context context, String package_name) {
        SharedPreferences sp = context.getSharedPreferences(LIMIT_CFG,
                Context.MODE_PRIVATE);
        return sp.getInt(PREFIX + package_name, APP_STATUS_NONE);
    }


    public static int getDownloadCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BCR_CFG,
                Context.MODE_PRIVATE);
        // A counter that was never written reads as 0.
        return sp.getInt(LIMIT_DOWNLOAD_COUNT, 0);
    }
    

    /**
     * 获取总保存计数
     * 
     * @return
     */
    public static int getSaveCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BCR_CFG,
                Context.MODE_PRIVATE);
        return sp.getInt(LIMIT_SAVE_COUNT, 0);
    }


    /**
     * 获取服务操作是否执行的状态
     * 
     * @param context
     * @return
     */
    public static boolean getSrvOperateStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LIMIT_CFG,
                Context.MODE_PRIVATE);
        // Until setSrvOperateStatus has been called, this reads as false.
        return sp.getBoolean(SRVOPERATE_STATUS, false);
    }

    /**
     * 是否可以保存一条数据
     * 
     * @param context
     * @return true，当前计数没有超，false，超过限额
     */
    public static boolean haveSave(Context context) {
        return haveSave(context, 1);
    }
    
    /**
     * For example, with 28 saves and count 3, 31 exceeds 30, so this returns false unless at least
     * 3 downloads are recorded or Setting.isUnlock() is true.
     */
    public static boolean haveSave(Context context, int count) {
        int previous = getSaveCount(context);
        return (previous + count) <= 30 || getDownloadCount(context) >= 3 || Setting.isUnlock();
    }
    
    public static boolean isAppDone(Context context, String package_name) {
        int s = getAppStatus(context, package_name);
        if (s == APP_STATUS_DONE) {
            return true;
        } else {
            return false;
        }
    }

    public static int remainCount(Context context) {
        int previous = getSaveCount(context);
        // For example, 25 saves leaves 5 and 35 saves gives -5, which is clamped to 0; download
        // count and unlock state are not considered here.
        int ret = 30 - previous;
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    /**
     * 设置第三方程序的状态
     * 
     * @param context
     * @param package_name
     * @param status APP_STATUS_ADD or APP_STATUS_NONE or APP_STATUS_INSTALLED
     */
    public static void setAppStatus(Context context, String package_name,
            int status) {
        SharedPreferences sp = context.getSharedPreferences(LIMIT_CFG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // The status is stored without checking it against the APP_STATUS_ constants; isAppDone
        // compares against APP_STATUS_DONE, which is also a valid value here.
        e.putInt(PREFIX + package_name, status);
        e.commit();
    }
    
    public static void setDownloadCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(BCR_CFG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(LIMIT_DOWNLOAD_COUNT, count);
        // commit writes synchronously and returns only after the value reaches disk.
        e.commit();
    }

    public static void setSaveCount(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences(BCR_CFG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(LIMIT_SAVE_COUNT, value);
        e.commit();
    }

    /**
     * 设置服务操作是否执行的标记
     * 
     * @param context
     * @param value
     */
    public static void setSrvOperateStatus(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(LIMIT_CFG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(SRVOPERATE_STATUS, value);
        e.commit();
    }


}
