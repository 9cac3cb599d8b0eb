package com.zaltetia.android.maps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A map screen shows no map without the vendor's licence, and says why. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityLicenceTest {

	/** The README's example of a map screen. */
	public static class DemoMapActivity extends MapActivity {
		MapView mapView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initLisence(getIntent().getStringExtra("licence"));
			mapView = new MapView(this);
			setContentView(mapView);
		}
	}

	private static String refusal(String licencePath) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoMapActivity.class)
				.putExtra("licence", licencePath);
		return String.valueOf(Robolectric.buildActivity(DemoMapActivity.class, intent).setup().get().mapView
				.getContentDescription());
	}

	@Test
	public void refusesWithoutAValidLicence() throws Exception {
		assertEquals("许可文件没有找到", refusal(null));
		assertEquals("许可文件没有找到", refusal("/no/such/ezmap.lic"));
		File lic = File.createTempFile("ezmap", ".lic");
		Files.write(lic.toPath(), "<License><LicenseRequest>00</LicenseRequest></License>"
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("许可验证一般性错误", refusal(lic.getPath()));
		lic.delete();
	}
}
