// Stand-in for Google Play's License Verification Library (LVL): the policy's obfuscator. The
// stand-in policy stores nothing, so it keeps no key.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
