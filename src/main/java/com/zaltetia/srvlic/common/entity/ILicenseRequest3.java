package com.zaltetia.srvlic.common.entity;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

/**
 * A request of the third licence format (elements suffixed 3).
 */
@Keep
@KeepName
public interface ILicenseRequest3 extends ILicenseRequest2 {
}
