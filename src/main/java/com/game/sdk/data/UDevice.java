/*
 * Mutable bean describing the device: identifiers, model, OS, screen size and language, each set
 * one by one and read back through its getter when a request is built. Every field but osType
 * starts null, so an identifier that is never set stays null. There is no validation or logic, and
 * no field depends on another.
 */
package com.game.sdk.data;

/**
 * Device info sent to /user/device/init and /user/device/updateForAndroid. osType 1 is Android.
 */
public class UDevice {

    private String deviceID;
    private String deviceType;
    /**
     * Starts at 0, not 1, so it has to be set explicitly for an Android device.
     */
    private int osType;
    private String osVersion;
    /**
     * Kept as a string with no parsing or checks, so whoever sets it fixes its format.
     */
    private String screenWidth;
    private String screenHeight;
    private String language;
    /**
     * oaid, imei, androidID and mac are separate identifiers; any of them may be null or empty
     * when the device does not supply it.
     */
    private String oaid;
    private String imei;
    private String androidID;
    private String mac;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAndroidID() {
        return androidID;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
