/*
 * Stores and reads the PIM user name and password as plain strings, one key each, in the private
 * "config_pim" preferences file. Both getters return null until a value has been saved.
 */
package com.fenvatia.android.bcr.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PimConfig {

    /**
     * PIM设置文件
     */
    public static final String PIM_CFG = "config_pim";
    public static final String PIM_USERNAME = "pim_username";
    public static final String PIM_PASSWORD = "pim_password";
    
    public static String getUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        // null, rather than an empty string, signals that no user name has been stored yet.
        return sp.getString(PIM_USERNAME, null);
    }
    public static void saveUserName(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PIM_USERNAME, value);
        // Per SharedPreferences.Editor, putting a null value removes the key, after which
        // getUserName returns null again.
        e.commit();
    }
    
    public static String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        return sp.getString(PIM_PASSWORD, null);
    }
    public static void savePassword(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(PIM_PASSWORD, value);
        e.commit();
    }
 
    
}
