/*
 * Wraps a pluggable module-name comparer so callers keep one fixed object whose delegate can be
 * swapped; with no delegate set, every module name is rejected.
 */
package com.zaltetia.srvlic.android.licensevalidate.name;

public final class ModuleNameComparer implements IModuleNameComparer {

	private IModuleNameComparer implComparer = null;
	
	public ModuleNameComparer() {
		
	}
	
	public ModuleNameComparer(IModuleNameComparer implComparer) {
		this.implComparer = implComparer;
	}
	
	@Override
	public boolean isLegalModuleName(String licenseModuleName) {
		return implComparer != null ? implComparer.isLegalModuleName(licenseModuleName) : false;
	}
	
	public void setComparer(IModuleNameComparer implComparer) {
		this.implComparer = implComparer;
	}

}
