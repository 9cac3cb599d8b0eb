/*
 * Wraps a parsed license request and returns it unchanged as the request behind an ILicense.
 */
package com.zaltetia.srvlic.android;

import com.zaltetia.srvlic.common.entity.ILicenseRequest;
import com.zaltetia.srvlic.common.entity.ILicenseRequest2;

final class LicenseImpl implements ILicense {

	private ILicenseRequest2 licReq;

	public LicenseImpl(ILicenseRequest2 licReq) {

		this.licReq = licReq;
	}

	@Override
	public ILicenseRequest getLicenseRequest() {
		return licReq;
	}

}
