// Stand-in for the Baidu location SDK's LocationClientOption: the options are accepted; LocationClient uses
// the scan span alone.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
	}

	public void setAddrType(String addrType) {
	}

	public void setIsNeedAddress(boolean isNeed) {
	}
}
