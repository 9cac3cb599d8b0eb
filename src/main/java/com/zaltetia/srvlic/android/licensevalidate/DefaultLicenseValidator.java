/*
 * Checks a license request against the current device, the current date and the module name, and
 * collects each failure into one ValidatorException instead of stopping at the first. The device
 * check runs only when the request lists device IDs. The date check hands the issue and expiry
 * strings to DateComparer. The name check goes to whatever comparer was installed through
 * setNameComparer, and until one is set every name is rejected.
 */
package com.zaltetia.srvlic.android.licensevalidate;

import android.content.Context;

import com.zaltetia.srvlic.android.device.DeviceID;
import com.zaltetia.srvlic.android.licensevalidate.date.DateComparer;
import com.zaltetia.srvlic.android.licensevalidate.mac.MACComparer;
import com.zaltetia.srvlic.android.licensevalidate.name.IModuleNameComparer;
import com.zaltetia.srvlic.android.licensevalidate.name.ModuleNameComparer;
import com.zaltetia.srvlic.common.entity.ILicenseRequest;
import com.zaltetia.srvlic.common.entity.ILicenseRequest2;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep
@KeepName
public class DefaultLicenseValidator {
	private final MACComparer macComparer = new MACComparer();
	private final DateComparer dateComparer = new DateComparer();
	private final ModuleNameComparer nameComparer = new ModuleNameComparer();
	final Context context;

	@Keep
	@KeepName
	public DefaultLicenseValidator(Context context) {
		this.context = context;
	}

	@Keep
	@KeepName
	public void validate(ILicenseRequest licenseRequest)
			throws ValidatorException {
		ValidatorException validResultException = new ValidatorException();
		// 许可生成时没有指定机器码, 可不校验机器码
		boolean isLegalMACs;
		// A null or empty device list means the license is not tied to a device, so this check is
		// skipped and counts as passing.
		if (licenseRequest.getComputerMac() != null
				&& licenseRequest.getComputerMac().length != 0) {
			isLegalMACs = macComparer.isLegalMACs(context,
					licenseRequest.getComputerMac());
		} else {
			// 没有指定机器码
			isLegalMACs = true;
		}
		if (!isLegalMACs) {
			StringBuffer info = new StringBuffer();
			info.append("当前机器的MAC地址未经许可授权，当前机器MAC[");
			// The message shows the same DeviceID value that MACComparer compared against.
			info.append(new DeviceID(context).getDeviceID());
			info.append("]");
			validResultException.add(info.toString());
		}

		if (!dateComparer.isLegalDate(licenseRequest.getIssueTime(),
				licenseRequest.getExpiredTime())) {
			validResultException.add("不在合法许可时间范围内");
		}

		// 多模块(产品)授权验证
		boolean isLegalName = false;
		// For a multi-module request, one listed name passing is enough; the loop keeps going
		// after a match but the result stays true.
		if (licenseRequest instanceof ILicenseRequest2) {
			ILicenseRequest2 licReq2 = (ILicenseRequest2) licenseRequest;
			String[] softwareNameList = licReq2.getSoftwareNameList();
			for (int i = 0; i < softwareNameList.length; i++) {
				boolean pass = nameComparer
						.isLegalModuleName(softwareNameList[i]);
				if (pass) {
					isLegalName = true;
				}
			}
			if (!isLegalName) {
				validResultException.add("指定的模块没有运行许可");
			}
		} else {
			if (!nameComparer
					.isLegalModuleName(licenseRequest.getSoftwareName())) {
				validResultException.add("指定的模块没有运行许可");
			}
		}

		// The exception is thrown only after all checks have run, so callers see every failure
		// through getErrors, and getMessage gives the first.
		if (validResultException.hasError()) {
			throw validResultException;
		}
	}

	@Keep
	@KeepName
	public void setNameComparer(IModuleNameComparer nameComparer) {
		// This swaps the delegate inside the existing final comparer instead of replacing the
		// field.
		this.nameComparer.setComparer(nameComparer);
	}

	static class DogCheckException extends Exception {
		public DogCheckException(String strDogID) {
			super(strDogID);
		}

		private static final long serialVersionUID = 1685079483875502305L;
	}
}
