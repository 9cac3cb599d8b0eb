package cn.com.obmenix.pdk.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Reads the device's telephony state. A value the app may not read (missing permission) reads as
 * unknown: an empty id, no cell location, signal 0.
 */
public class TelephonyUtils {

    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId(Context context) {
        try {
            String id = manager(context).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isCDMA(Context context) {
        return manager(context).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    public static String getNetworkTypeName(Context context) {
        int type;
        try {
            type = manager(context).getNetworkType();
        } catch (SecurityException e) {
            type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "CDMA - EvDo rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "CDMA - EvDo rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "CDMA - EvDo rev. B";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "CDMA - 1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "iDEN";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "CDMA - eHRPD";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "UNKNOWN";
        }
    }

    /**
     * Signal strength of the serving cell in dBm, 0 when unknown.
     */
    public static int getMobileDbm(Context context) {
        SignalStrength signalStrength = manager(context).getSignalStrength();
        if (signalStrength != null) {
            List<CellSignalStrength> strengths = signalStrength.getCellSignalStrengths();
            if (!strengths.isEmpty()) {
                return strengths.get(0).getDbm();
            }
        }
        return 0;
    }

    public static CellLocation getCellLocation(Context context) {
        try {
            return manager(context).getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * {MCC, MNC} of the registered network, or null when unknown.
     */
    public static String[] getMCCMNC(Context context) {
        String operator = manager(context).getNetworkOperator();
        if (operator == null || operator.length() < 5) {
            return null;
        }
        return new String[]{operator.substring(0, 3), operator.substring(3)};
    }
}
