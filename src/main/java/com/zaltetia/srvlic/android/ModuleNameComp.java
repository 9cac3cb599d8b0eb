/*
 * Accepts a license module name only when it equals, case-sensitively, the name fixed at
 * construction.
 */
package com.zaltetia.srvlic.android;

import com.zaltetia.srvlic.android.licensevalidate.name.IModuleNameComparer;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep
@KeepName
class ModuleNameComp implements IModuleNameComparer {

	private String module;

	ModuleNameComp(String module) {
		this.module = module;
	}

	@Override
	public boolean isLegalModuleName(String licenseModuleName) {
		// A null argument gives false; a null module set in the constructor throws here.
		return module.equals(licenseModuleName);
	}

}
