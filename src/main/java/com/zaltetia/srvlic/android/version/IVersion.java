/*
 * A comparable version with type, version text, description lines and error lines.
 */
package com.zaltetia.srvlic.android.version;

public interface IVersion extends Comparable<IVersion> {
	String getVersionType();

	String getVersion();

	String[] getVersionDescription();

	String[] getVersionErrors();
}
