package com.zaltetia.srvlic.android.licence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.zaltetia.srvlic.android.licensevalidate.DefaultLicenseValidator;
import com.zaltetia.srvlic.android.licensevalidate.ValidatorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The validator refuses a request on each of its checks, listing every error. */
@RunWith(RobolectricTestRunner.class)
public class LicenseRequestValidatorTest {

	private static String[] errors(DefaultLicenseValidator validator, LicenseRequest req) {
		try {
			validator.validate(req);
		} catch (ValidatorException e) {
			assertEquals(e.getErrors()[0], e.getMessage());
			return e.getErrors();
		}
		throw new AssertionError("request accepted");
	}

	@Test
	public void refusesForeignMacOutdatedAndUnnamedModule() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String deviceMac = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
				.getMacAddress().toUpperCase();
		DefaultLicenseValidator validator = new DefaultLicenseValidator(ctx);

		LicenseRequest foreign = new LicenseRequest();
		foreign.addComputerMac("0A:1B:2C:3D:4E:5F");
		foreign.setIssueTime("2001-01-01");
		foreign.setExpiredTime("2002-01-01");
		foreign.addSoftwareName("EzMap");
		assertArrayEquals(new String[] { "当前机器的MAC地址未经许可授权，当前机器MAC[" + deviceMac.replace(':', '-') + "]",
				"不在合法许可时间范围内", "指定的模块没有运行许可" }, errors(validator, foreign));

		// This device's MAC passes; a licence not yet valid and for another module do not.
		LicenseRequest future = new LicenseRequest();
		future.addComputerMac(deviceMac);
		future.setIssueTime("2999-01-01");
		future.setExpiredTime("2999-12-31");
		future.addSoftwareName("EzMap");
		validator.setNameComparer(name -> "Other".equals(name));
		assertArrayEquals(new String[] { "不在合法许可时间范围内", "指定的模块没有运行许可" }, errors(validator, future));
	}
}
