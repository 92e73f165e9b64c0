// Stand-in for the Baidu Location SDK (com.baidu.location, not served here): the options of a LocationClient,
// kept as set.
package com.baidu.location;

/**
 * Holds every option exactly as set; there is no setter for the GPS flag below, while the real
 * class sets it through setOpenGps.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan;
    public boolean isNeedAddress;
    public boolean isNeedLocationDescribe;
    public boolean isNeedLocationPoiList;
    public boolean isOpenGps;
    public boolean isLocationNotify;
    public boolean ignoreKillProcess = true;
    public boolean enableSimulateGps;

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        isNeedLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        isNeedLocationPoiList = need;
    }

    public void setLocationNotify(boolean notify) {
        isLocationNotify = notify;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }
}
