/*
 * Stand-in for EasyPermissions' AppSettingsDialog (only an AndroidX-bound 3.x is served). A dialog
 * that sends the user to the app's system settings page (ACTION_APPLICATION_DETAILS_SETTINGS),
 * started for result with DEFAULT_SETTINGS_REQ_CODE (16061); Cancel just closes it.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity host;
    private final String title;
    private final String rationale;
    private final String positiveButton;

    private AppSettingsDialog(Builder b) {
        host = b.host;
        title = b.title;
        rationale = b.rationale;
        positiveButton = b.positiveButton;
    }

    public void show() {
        new AlertDialog.Builder(host)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(rationale)
                .setPositiveButton(positiveButton != null ? positiveButton : host.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", host.getPackageName(), null));
                                host.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity host;
        private String title;
        private String rationale;
        private String positiveButton;

        public Builder(Activity host) {
            this.host = host;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
