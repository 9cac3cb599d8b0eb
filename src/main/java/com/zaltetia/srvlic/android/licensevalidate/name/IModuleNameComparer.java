package com.zaltetia.srvlic.android.licensevalidate.name;

/**
 * Decides whether a module (product) name in a licence is the one being run.
 */
public interface IModuleNameComparer {

	boolean isLegalModuleName(String licenseModuleName);
}
