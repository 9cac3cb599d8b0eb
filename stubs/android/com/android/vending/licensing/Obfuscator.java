// Stand-in for Google Play's License Verification Library (LVL): obfuscator handed to a policy.
package com.android.vending.licensing;

public interface Obfuscator {
}
