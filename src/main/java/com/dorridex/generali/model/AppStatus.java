package com.dorridex.generali.model;

/**
 * Lazily created process-wide holder for the health check's connection and location flags, the
 * mobile network type and the Wi-Fi link speed. mobileNetworkType starts as "Not Found" and
 * wifiLinkSpeedMbps as 0. Values last until a setter changes them, because the instance
 * is never cleared.
 */
public class AppStatus {

    private static AppStatus instance = null;

    private AppStatus() {

    }

    private boolean wifiConnected = false;
    private boolean mobileDataConnected = false;
    private boolean networkLocationEnabled = false;
    private boolean gpsEnabled = false;
    private String mobileNetworkType = "Not Found";
    private int wifiLinkSpeedMbps = 0;


    public static AppStatus getInstance(){
        if (instance == null) {
            instance = new AppStatus();
        }
        return instance;
    }

    public void setWifiLinkSpeedMbps(int wifiLinkSpeedMbps) {
        this.wifiLinkSpeedMbps = wifiLinkSpeedMbps;
    }

    public void setMobileNetworkType(String mobileNetworkType)
    {
        this.mobileNetworkType = mobileNetworkType;
    }

    public void setWifiConnected(boolean state){this.wifiConnected = state;}

    public void setMobileDataConnected(boolean state) {this.mobileDataConnected = state;}

    public boolean isWifiConnected(){return this.wifiConnected;}

    public void setNetworkLocationEnabled(boolean flag) {
        this.networkLocationEnabled = flag;
    }

    public boolean isMobileDataConnected(){
        return this.mobileDataConnected;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isNetworkLocationEnabled() {
        return networkLocationEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }


    public String getMobileNetworkType() { return this.mobileNetworkType; }

    public int getWifiLinkSpeedMbps() { return this.wifiLinkSpeedMbps; }


}
