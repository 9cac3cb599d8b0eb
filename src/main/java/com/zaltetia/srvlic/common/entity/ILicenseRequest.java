/*
 * Read-only view of a license's fields; DefaultLicenseValidator reads the device list, the issue
 * and expiry dates (parsed as yyyy-MM-dd), and the software name.
 */
package com.zaltetia.srvlic.common.entity;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep
@KeepName
public interface ILicenseRequest {

	@Keep
	@KeepName
	String getCodeSegment();

	@Keep
	@KeepName
	String[] getComputerIP();

	@Keep
	@KeepName
	String[] getComputerMac();

	@Keep
	@KeepName
	String getExpiredTime();

	@Keep
	@KeepName
	String[] getFunctionList();

	@Keep
	@KeepName
	String getIssueTime();

	@Keep
	@KeepName
	String getSoftwareName();
	
	@Keep
	@KeepName
	String getUsername();
}
