package com.zaltetia.srvlic.android;

import android.content.Context;

import com.zaltetia.srvlic.android.licensevalidate.DefaultLicenseValidator;
import com.zaltetia.srvlic.android.licensevalidate.ValidatorException;

import java.io.File;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

/**
 * The check a licensed module runs before it works: the vendor-signed licence file must load
 * (LicenseClient) and validate on this device, in its dates, for the module's name.
 */
@Keep
@KeepName
public final class LicenseChecker {

	private LicenseChecker() {
	}

	/**
	 * @return the licence, when it passes
	 * @throws LicenseValidatingException why it does not; the validator's errors joined by "；"
	 */
	@Keep
	@KeepName
	public static ILicense check(Context context, String licensePath, String module)
			throws LicenseValidatingException {
		if (licensePath == null || !new File(licensePath).isFile()) {
			throw new LicenseValidatingException("许可文件没有找到");
		}
		try {
			ILicense license = new LicenseClient().getLicense(new File(licensePath));
			DefaultLicenseValidator validator = new DefaultLicenseValidator(context);
			validator.setNameComparer(new ModuleNameComp(module));
			validator.validate(license.getLicenseRequest());
			return license;
		} catch (LicenseLoadException e) {
			throw new LicenseValidatingException(
					LicenseValidatingException.translateMessage(e.getMessage()), e);
		} catch (ValidatorException e) {
			StringBuilder sb = new StringBuilder();
			for (String error : e.getErrors()) {
				sb.append(sb.length() == 0 ? "" : "；").append(error);
			}
			throw new LicenseValidatingException(
					LicenseValidatingException.translateMessage(sb.toString()), e);
		}
	}
}
