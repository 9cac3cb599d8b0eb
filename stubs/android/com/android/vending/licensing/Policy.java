// Stand-in for Google Play's License Verification Library (LVL): the policy a checker asks.
package com.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;

    void processServerResponse(int response);

    boolean allowAccess();
}
