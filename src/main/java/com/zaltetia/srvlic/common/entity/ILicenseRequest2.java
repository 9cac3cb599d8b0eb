package com.zaltetia.srvlic.common.entity;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

/**
 * A request licensing several modules (products).
 */
@Keep
@KeepName
public interface ILicenseRequest2 extends ILicenseRequest {

	@Keep
	@KeepName
	String[] getSoftwareNameList();
}
