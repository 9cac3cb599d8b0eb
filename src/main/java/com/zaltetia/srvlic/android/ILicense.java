package com.zaltetia.srvlic.android;

import com.zaltetia.srvlic.common.entity.ILicenseRequest;

/**
 * A loaded licence: the decrypted request it carries.
 */
public interface ILicense {

	ILicenseRequest getLicenseRequest();
}
