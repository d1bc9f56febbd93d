/*
 * Turns Android LocationManager fixes into AMapLocation callbacks. startLocation picks providers
 * by the option's mode and gpsFirst, hands over the newest last known fix, then subscribes to
 * updates. deliver may first ask PlaceService for the address, and report then passes the fix to
 * the listener. A session counter, raised by every start and stop, lets report drop fixes from an
 * earlier run unless onceLocation is set, so the single fix of a once-only run still arrives after
 * deliver has stopped the client.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.PlaceService;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's location client (the AMap SDK is not served here): takes fixes from
 * Android's LocationManager (the last known fix at once, then the providers' updates) and, when
 * the option asks for the address, fills it in from the backend's places. The listener is called
 * on the main thread.
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private int session;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, session);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating; a missing permission or no enabled provider is reported as an error fix. */
    public void startLocation() {
        stopLocation();
        started = true;
        final int current = ++session;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving;
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors;
        if (gps && option.gpsFirst) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (network) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (gps && !option.gpsFirst) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (providers.isEmpty()) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location provider is enabled", current);
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
            if (last != null) {
                deliver(last, current);
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission denied", current);
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        session++;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    /** Stops locating for good and drops the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info, int current) {
        AMapLocation location = new AMapLocation("lbs");
        location.setError(code, info);
        handler.post(() -> report(location, current));
    }

    private void deliver(Location fix, int current) {
        if (!option.mockEnable && fix.isFromMockProvider()) {
            return;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.onceLocation) {
            stopLocation();
        }
        if (!option.needAddress) {
            handler.post(() -> report(location, current));
            return;
        }
        TLRPC.TL_places_regeocode req = new TLRPC.TL_places_regeocode();
        req.lat = fix.getLatitude();
        req.lng = fix.getLongitude();
        req.radius = 1000;
        PlaceService.ask(req, (response, code) -> {
            if (code == PlaceService.CODE_OK) {
                TLRPC.TL_places_address address = (TLRPC.TL_places_address) response;
                location.setProvince(address.province);
                location.setCity(address.city);
                location.setCityCode(address.citycode);
                location.setDistrict(address.district);
                location.setAdCode(address.adcode);
                location.setStreet(address.township);
                location.setAddress(address.format_address);
                location.setPoiName(address.building);
                if (!TextUtils.isEmpty(address.neighborhood)) {
                    location.setDescription(address.neighborhood);
                }
            }
            report(location, current);
        });
    }

    private void report(AMapLocation location, int current) {
        if (listener != null && (current == session || option.onceLocation)) {
            listener.onLocationChanged(location);
        }
    }
}
