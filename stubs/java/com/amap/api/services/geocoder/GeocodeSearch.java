package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PlaceService;

import org.telegram.tgnet.TLRPC;

/**
 * Stand-in for AMap's geocoding (the AMap SDK and its cloud are not available here): asks the
 * app's backend for the address of a point, made from the places it knows around it.
 */
public class GeocodeSearch {

    /** The coordinate system of AMap's own points. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks the point up; the listener gets the address (code 1000) on the main thread. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        TLRPC.TL_places_regeocode req = new TLRPC.TL_places_regeocode();
        req.lat = query.getPoint().getLatitude();
        req.lng = query.getPoint().getLongitude();
        req.radius = (int) query.getRadius();
        PlaceService.ask(req, (response, code) -> {
            if (listener != null) {
                listener.onRegeocodeSearched(code == PlaceService.CODE_OK
                        ? new RegeocodeResult(query, new RegeocodeAddress((TLRPC.TL_places_address) response)) : null, code);
            }
        });
    }
}
