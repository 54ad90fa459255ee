// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a location client, only kept.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String addrType;
	private String serviceName;
	private int scanSpan;
	private boolean cacheDisabled;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		cacheDisabled = disable;
	}
}
