package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceService;
import com.amap.api.services.core.PoiItem;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's address of a point (the AMap SDK is not served here), as the backend answered it. */
public class RegeocodeAddress {

    private final TLRPC.TL_places_address address;
    private final List<BusinessArea> businessAreas = new ArrayList<>();
    private final List<PoiItem> pois = new ArrayList<>();

    RegeocodeAddress(TLRPC.TL_places_address address) {
        this.address = address;
        // Holds at most one area, taken from the backend's single business_area string, whereas
        // AMap's answer can list several areas, each with a centre point.
        if (address.business_area != null && !address.business_area.isEmpty()) {
            businessAreas.add(new BusinessArea(address.business_area));
        }
        for (TLRPC.TL_place place : address.pois) {
            pois.add(PlaceService.toPoiItem(place));
        }
    }

    public String getBuilding() {
        return address.building;
    }

    public String getNeighborhood() {
        return address.neighborhood;
    }

    public String getTownship() {
        return address.township;
    }

    public String getFormatAddress() {
        return address.format_address;
    }

    public String getAdCode() {
        return address.adcode;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getCity() {
        return address.city;
    }

    public String getCityCode() {
        return address.citycode;
    }

    public String getProvince() {
        return address.province;
    }

    public List<BusinessArea> getBusinessAreas() {
        return businessAreas;
    }

    /** The places within the query's radius, nearest first. */
    public List<PoiItem> getPois() {
        return pois;
    }
}
