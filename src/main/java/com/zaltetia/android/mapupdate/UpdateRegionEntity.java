/*
 * Parses one update region from two comma-separated strings: the bounds and the zoom levels that
 * MapUpdateManager.updateMap turns into tile ranges.
 */
package com.zaltetia.android.mapupdate;

/**
 * <p style="font-weight:bold;">UpdateRegionEntity</p>
 * <p style="font-style:italic;color:red;">请求回来的更新地图信息实体类
 */

public class UpdateRegionEntity {
	protected String bounds = null;
	protected String zooms = null;

	/**
	 * 获取指定地图区域范围
	 * 
	 */
	public double[] getBounder() {
		// Slots not filled stay 0.0, e.g. "1.5,2" gives {1.5, 2.0, 0.0, 0.0}; more than four parts
		// overflow the array; updateMap reads [0],[1] and [2],[3] as two corners.
		double[] result = new double[4];
		if (bounds != null && !bounds.equals("")) {
			String[] strs = bounds.split(",");
			for (int i = 0, len = strs.length; i < len; i++) {
				// Parsed as double, so values keep full double precision.
				result[i] = Double.valueOf(strs[i]);

			}
		}
		return result;

	}

	/**
	 * 获取指定地图级别范围
	 * 
	 */
	public int[] getZomms() {
		if (zooms != null && !zooms.equals("")) {
			String[] strs = zooms.split(",");
			int[] result = new int[strs.length];
			for (int i = 0, len = strs.length; i < len; i++) {
				result[i] = Integer.valueOf(strs[i]);
			}
			return result;
		}
		// A null or empty zooms string yields null rather than an empty array, e.g. "3,5" gives
		// {3, 5} but "" gives null.
		return null;

	}

}
