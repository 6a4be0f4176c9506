// Stand-in for Baidu Location SDK (com.baidu.location): options of LocationClient.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标类型: 只有 Android 的经纬度, 不换算 */
	public void setCoorType(String coorType) {
	}

	/** 只定位一次, 不重复 */
	public void setScanSpan(int scanSpan) {
	}
}
