/*
 * Derives a six-digit license key from a device identifier and keeps registration and expiry flags
 * in static state. init resets that state and then reads the telephony device id, falling back to
 * the Wi-Fi MAC address when no device id is returned. calcLicense feeds the first identifier
 * found into Encryption, a hand-written SHA-1 style digest over a string of '0'/'1' characters. If
 * neither identifier is known, calcLicense returns the license stored in Setting instead. The
 * class has only static members and a private constructor, so all callers share one state.
 */
package com.fenvatia.android.bcr.register;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.fenvatia.android.Product;
import com.fenvatia.android.bcr.other.Setting;

public class Register {
    public static final int MODE_NONE = 0;
    public static final int MODE_REGISTER = 1;
    public static final int MODE_TRY = 2;
    public static int mMode = 0;
    private static boolean mRegisted = false;
    private static boolean mExpired = false;
    private static int mTryTimes = 0;
    private static long mStartTime = 0;
    private static long mCurrentTime = 0;
    private static String mDeviceId = null;
    private static String mWifiMAC = null;
    private static String mBluetoothId = null;
    private static WifiManager wifiManager = null;
    /**
     * Working variables, message schedule and hash state for Encryption live in static fields, so
     * each call overwrites whatever the previous call left in them.
     */
    static int workA, workB, workC, workD, workE, temp;
    static int[] messageSchedule = new int[80];
    static int[] hashState = new int[5];
    /**
     * Round constants, one for each group of 20 rounds in Encryption.
     */
    static int roundConstant0 = 1518500249;
    static int roundConstant1 = 1859775393;
    static int roundConstant2 = -1894007588;
    static int roundConstant3 = -899497514;
    /**
     * Initial hash state that Encryption copies into hashState at the start of every call.
     */
    static int initHashA = 1732584193;
    static int initHashB = -271733879;
    static int initHashC = -1732584194;
    static int initHashD = 271733878;
    static int initHashE = -1009589776;
    static long messageBits, paddingBits;
    static String bitText;
    static String paddedBits;
    static long x;

    private Register() {

    }

    // SHA-1 style digest of the input, reduced to six decimal digits
    public static String Encryption(String input) {
        // The hash state must be reloaded here because hashState still holds the previous call's
        // result.
        hashState[0] = initHashA;
        hashState[1] = initHashB;
        hashState[2] = initHashC;
        hashState[3] = initHashD;
        hashState[4] = initHashE;
        StringBuffer msg = new StringBuffer("");
        StringBuffer result = new StringBuffer("");
        char[] ch = input.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            x = ch[i];

            // Left-pads each character's binary form to 8 bits by adding one zero for each power
            // of two the code is below, so 'A' (65) gets one zero before "1000001".
            if (x < 128) {
                msg.append("0");
                if (x < 64) {
                    msg.append("0");
                    if (x < 32) {
                        msg.append("0");
                        if (x < 16) {
                            msg.append("0");
                            if (x < 8) {
                                msg.append("0");
                                if (x < 4) {
                                    msg.append("0");
                                    if (x < 2) {
                                        msg.append("0");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            msg.append(Long.toString(x, 2));
        }

        messageBits = msg.length();
        // Pads the message to 448 bits mod 512, leaving 64 bits for the length. For 10 ASCII chars
        // (80 bits): 80 < 448 gives 368, so "1" plus 367 zeros makes 448 bits. A remainder of 448
        // to 511 wraps into the next block, so 480 bits get 480 more.
        paddingBits = messageBits % 512;
        if (paddingBits < 448)
            paddingBits = 448 - paddingBits;
        else if (paddingBits >= 448) {
            paddingBits = (512 - paddingBits) + 448;
        }
        msg.append("1");
        for (int i = 0; i < paddingBits - 1; i++) {
            msg.append("0");
        }
        // Writes the original bit count as a 64-bit binary field, zero-filled on the left. In the
        // example, 80 becomes "1010000", preceded by 57 zeros, for one 512-bit block.
        bitText = Long.toBinaryString(messageBits);
        if (bitText.length() < 64) {
            paddingBits = 64 - bitText.length();
            for (int i = 0; i < paddingBits; i++)
                msg.append("0");
        }
        msg.append(bitText);
        paddedBits = msg.toString();
        paddingBits = msg.length() / 512;
        for (int i = 0; i < paddingBits; i++) {
            bitText = paddedBits.substring(i * 512, (i + 1) * 512);
            for (int j = 0; j < 16; j++) {
                // The top bit is handled separately because parsing a 32-digit binary string of
                // 2^31 or more with Integer.valueOf would overflow. That bit is ORed in as
                // 0x80000000 and only the low 31 bits are parsed.
                if (Integer.valueOf(bitText.substring(j * 32, j * 32 + 1)).intValue() == 1)
                    messageSchedule[j] = 0x80000000
                            | Integer.valueOf(
                                    bitText.substring(j * 32 + 1, (j + 1) * 32),
                                    2).intValue();
                else
                    messageSchedule[j] = Integer.valueOf(
                            bitText.substring(j * 32, (j + 1) * 32), 2)
                            .intValue();
            }
            for (int j = 16; j < 80; j++) {
                // Expands the 16 block words to 80 words: each one is the XOR of four earlier
                // words, rotated left by one bit.
                messageSchedule[j] = ((messageSchedule[j - 16]
                        ^ messageSchedule[j - 14]
                        ^ messageSchedule[j - 8] ^ messageSchedule[j - 3]) << 1)
                        | ((messageSchedule[j - 16] ^ messageSchedule[j - 14]
                                ^ messageSchedule[j - 8] ^ messageSchedule[j - 3]) >>> 31);
            }
            workA = hashState[0];
            workB = hashState[1];
            workC = hashState[2];
            workD = hashState[3];
            workE = hashState[4];
            for (int j = 0; j < 80; j++) {
                // The four 20-round groups use a choose function, parity, majority and parity
                // again, each with its own round constant.
                if (j >= 0 && j < 20)
                    temp = ((~workB & workD) ^ (workB & workC))
                            + ((workA << 5) | (workA >>> 27)) + workE
                            + messageSchedule[j] + roundConstant0;
                if (j >= 20 && j < 40)
                    temp = (workB ^ workC ^ workD)
                            + ((workA << 5) | (workA >>> 27)) + workE
                            + messageSchedule[j] + roundConstant1;
                if (j >= 40 && j < 60)
                    temp = ((workB & workC) ^ (workB & workD) ^ (workC & workD))
                            + ((workA << 5) | (workA >>> 27)) + workE
                            + messageSchedule[j] + roundConstant2;
                if (j >= 60 && j < 80)
                    temp = (workB ^ workC ^ workD)
                            + ((workA << 5) | (workA >>> 27)) + workE
                            + messageSchedule[j] + roundConstant3;
                // Shifts the working words down one place, with B rotated left by 30 into C and
                // the new mixed value becoming A.
                workE = workD;
                workD = workC;
                workC = ((workB << 30) | (workB >>> 2));
                workB = workA;
                workA = temp;
            }
            // Adds the block result into the running state with int wraparound, so the next block
            // starts from it.
            hashState[0] = (hashState[0] + workA);
            hashState[1] = (hashState[1] + workB);
            hashState[2] = (hashState[2] + workC);
            hashState[3] = (hashState[3] + workD);
            hashState[4] = (hashState[4] + workE);
        }

        // Builds a decimal string from the five state words. A negative word has its sign bit
        // cleared and is appended without padding. A non-negative word gets one zero for each hex
        // threshold it falls below, so 5 gets seven zeros.
        for (int i = 0; i < 5; i++) {
            if (hashState[i] < 0) {
                hashState[i] = hashState[i] & 0x7FFFFFFF;
                result.append(Long.toString(hashState[i], 10));
                continue;
            }
            if (hashState[i] < 0x10000000)
                result.append("0");
            if (hashState[i] < 0x1000000)
                result.append("0");
            if (hashState[i] < 0x100000)
                result.append("0");
            if (hashState[i] < 0x10000)
                result.append("0");
            if (hashState[i] < 0x1000)
                result.append("0");
            if (hashState[i] < 0x100)
                result.append("0");
            if (hashState[i] < 0x10)
                result.append("0");
            if (hashState[i] < 0x1)
                result.append("0");
            result.append(Long.toString(hashState[i], 10));
        }
        // Only characters 4 to 9 of the concatenated string are returned, so the key is six
        // characters.
        return result.toString().substring(4, 10);
    }

    /**
     * Key source priority: device id, then Wi-Fi MAC, each suffixed with Product.REG_MARK and
     * digested, then the stored license. Returns null when none is available.
     */
    public static String calcLicense() {
        if (mDeviceId != null) {
            String feature = mDeviceId + Product.REG_MARK;
            String key = Encryption(feature);
            return key;
        }
        if (mWifiMAC != null) {
            String feature = mWifiMAC + Product.REG_MARK;
            String key = Encryption(feature);
            return key;
        }
        if(Setting.getLicense().length() > 0)
        {
            return Setting.getLicense();
        }
        return null;
    }

    /**
     * Returns the identifier used for licensing. The MAC is read lazily only when init stored a
     * WifiManager, and colons are stripped, so a six-pair address becomes 12 hex digits.
     */
    public static String getDeviceId() {
        if (mDeviceId != null)
            return mDeviceId;
        if (mWifiMAC != null)
            return mWifiMAC;
        if (wifiManager == null)
            return null;
        if (wifiManager.getConnectionInfo().getMacAddress() == null)
            return null;
        mWifiMAC = wifiManager.getConnectionInfo().getMacAddress()
                .replaceAll(":", "");
        return mWifiMAC;
    }

    /**
     * Returns false only when no TelephonyManager is available, and true even when neither
     * identifier was obtained. reset clears mDeviceId but not mWifiMAC or wifiManager, so values
     * from an earlier call can remain.
     */
    public static boolean init(Context ctx) {
        reset();
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return false;
        mDeviceId = tm.getDeviceId();
        if (mDeviceId == null) {
            // No device id available: fall back to the Wi-Fi MAC address
            wifiManager = (WifiManager) ctx
                    .getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is switched on if it is off before the MAC address is read from the connection
            // info.
            if (!wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(true);
            if (wifiManager.getConnectionInfo().getMacAddress() != null)
                mWifiMAC = wifiManager.getConnectionInfo().getMacAddress()
                        .replaceAll(":", "");
        }
        return true;
    }

    public static boolean isExpired() {
        return mExpired;
    }

    public static boolean isRegisted() {
        return mRegisted;
    }

    /**
     * Clears the flags, counters, timestamps and device id to their initial values, and is called
     * at the start of init.
     */
    protected static void reset() {
        mRegisted = false;
        mExpired = false;
        mTryTimes = 0;
        mStartTime = 0;
        mCurrentTime = 0;
        mDeviceId = null;
    }

    public static void setExpired(boolean mExpired) {
        Register.mExpired = mExpired;
    }

    public static void setRegisted(boolean mRegisted) {
        Register.mRegisted = mRegisted;
    }

}
