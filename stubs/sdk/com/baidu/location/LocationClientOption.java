// Stand-in for the Baidu location SDK's LocationClientOption: the options are accepted and not used.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disable) {
	}

	public void setAddrType(String addrType) {
	}

	public void setIsNeedAddress(boolean isNeed) {
	}
}
