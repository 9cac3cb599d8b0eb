// Stand-in for Google Play's License Verification Library (LVL): allows access only after a
// LICENSED answer, which the stand-in checker never gives.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    private int mLastResponse = NOT_LICENSED;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    public void processServerResponse(int response) {
        mLastResponse = response;
    }

    public boolean allowAccess() {
        return mLastResponse == LICENSED;
    }
}
