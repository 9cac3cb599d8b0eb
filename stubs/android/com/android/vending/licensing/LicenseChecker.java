// Stand-in for Google Play's License Verification Library (LVL) client, com.android.vending.licensing.
// No licensing server can be reached here: every check is refused, on the main thread, as the real
// checker answers after its server call.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Policy mPolicy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mPolicy = policy;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mPolicy.processServerResponse(Policy.NOT_LICENSED);
                if (mPolicy.allowAccess()) {
                    callback.allow();
                } else {
                    callback.dontAllow();
                }
            }
        });
    }

    public synchronized void onDestroy() {
    }
}
