package com.zaltetia.android.mapupdate;

import java.util.List;

/**
 * <p style="font-weight:bold;">MapUpdateListener</p>
 * <p style="font-style:italic;color:red;">包含地图更新状态信息的回调接口
 */
public abstract class MapUpdateListener {

	/**
	 * 是否为更新的地图瓦片版本
	 * 
	 * @param isUpdateVersion 值为“true”时，调用updateMap()方法执行更新操作，否则不更新
	 * @param list 包含地图可更新版本列表
	 */
	public abstract void onIsUpdateVersion(boolean isUpdateVersion,
			List<UpdateInfoEntity> list);

	/**
	 * 更新地图完成
	 * 
	 * 
	 * @param isComplete 地图是否更新完成
	 * @param version 地图更新到的版本号
	 */
	public abstract void onUpdateMap(boolean isComplete, String version);

	/**
	 * 捕获异常信息
	 * 
	 * 
	 * @param msg
	 *            异常描述
	 */
	public abstract void onException(String msg);

}
