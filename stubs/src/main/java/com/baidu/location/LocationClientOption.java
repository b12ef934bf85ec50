// Plain stand-in for the Baidu location SDK's request options (device location service): the settings are only kept.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType;
    boolean isNeedAddress;
    boolean needDeviceDirect;
    boolean isNeedLocationDescribe;
    boolean openGps;
    int scanSpan;
    boolean locationNotify;
    boolean ignoreKillProcess = true;
    boolean enableSimulateGps;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    public void setIsNeedAddress(boolean need) { isNeedAddress = need; }

    public void setNeedDeviceDirect(boolean need) { needDeviceDirect = need; }

    public void setIsNeedLocationDescribe(boolean need) { isNeedLocationDescribe = need; }

    public void setOpenGps(boolean open) { openGps = open; }

    /**
     * The stub client never reads this, so start() gives one fix, unlike the Baidu SDK, which
     * relocates every span milliseconds.
     */
    public void setScanSpan(int span) { scanSpan = span; }

    public void setLocationNotify(boolean notify) { locationNotify = notify; }

    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }

    public void setEnableSimulateGps(boolean enable) { enableSimulateGps = enable; }
}
