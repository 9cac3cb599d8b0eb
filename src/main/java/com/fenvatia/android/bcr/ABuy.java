package com.fenvatia.android.bcr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.telvanex.webview.R;

/**
 * Buying a key: shows the device code a key is issued for and opens the app's store page. Nothing
 * is paid here; the key bought is entered through the register dialog.
 */
public class ABuy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_buy);
		RegTip.setreg();
		String deviceId = Register.getDeviceId();
		((TextView) findViewById(R.id.buy_device_code)).setText(
				getString(R.string.bcr_buy_device_code, deviceId == null ? "" : deviceId));
		findViewById(R.id.buy_store).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ABuy.this, R.string.bcr_market_missing, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
