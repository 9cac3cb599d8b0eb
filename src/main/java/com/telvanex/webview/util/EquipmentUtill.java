/*
 * Reads Build.MODEL when the instance is created and reports whether it equals the literal model
 * PLK-TL01H.
 */
package com.telvanex.webview.util;

import android.os.Build;

/**
 * 特殊型号（PLK-TL01H）兼容
 */
public class EquipmentUtill {

    public String device_mode = Build.MODEL;

    public boolean isPLKTL01H = false;

    public boolean CheckPLKTL01H(){

        if ("PLK-TL01H".equals(device_mode)){
            // Nothing resets the flag, so once this is true it stays true for the instance.
            isPLKTL01H = true;
        }

        return isPLKTL01H;
    }
}
