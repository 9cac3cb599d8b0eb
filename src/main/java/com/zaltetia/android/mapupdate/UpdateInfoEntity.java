/*
 * Holds one update version as returned by the server: its name, a description and the tile regions
 * it changes. Only the name is set by the constructor; the other fields stay null until assigned
 * within the package or a subclass.
 */
package com.zaltetia.android.mapupdate;

/**
 * <p style="font-weight:bold;">UpdateInfoEntity</p>
 * <p style="font-style:italic;color:red;">更新版本实体类
 */

public class UpdateInfoEntity {
	protected String versionName = null;
	protected String versionDescription = null;
	protected UpdateRegionEntity[] regions = null;

	/**
	 * 获取版本号
	 * 
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * 构造方法
	 * 
	 * @param versionName
	 *            版本号
	 */
	public UpdateInfoEntity(String versionName) {

		this.versionName = versionName;
	}

	/**
	 * 获取更新的瓦片区域信息
	 * 
	 */
	public UpdateRegionEntity[] getRegions() {
		// MapUpdateManager.updateMap loops over this array, so regions must be assigned before an
		// entity reaches it.
		return regions;
	}

	/**
	 * 获得版本描述
	 * 
	 */
	public String getVersionDescription() {
		return versionDescription;
	}

}
