/*
 * Holds one location fix as an Android Location with address fields and an error code. Only
 * classes of this package can set the error and the description, which AMapLocationClient does.
 * Nothing here sets buildingId, so getBuildingId gives null.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix (the AMap SDK is not served here): an Android Location with
 * its address and an error code (0 for a fix).
 */
public class AMapLocation extends Location {

    /** No location provider is on. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;
    /** The app lacks the location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private String adCode;
    private String address;
    private String city;
    private String cityCode;
    private String district;
    private String poiName;
    private String province;
    private String street;
    private String description;
    private String buildingId;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    void setError(int code, String info) {
        errorCode = code;
        errorInfo = info;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /** A short description of the place, e.g. "near X". */
    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public String getBuildingId() {
        return buildingId;
    }
}
