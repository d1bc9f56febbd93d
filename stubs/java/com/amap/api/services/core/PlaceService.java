package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Part of the AMap search stand-in: AMap's cloud is not available here, so searches ask the
 * app's backend, which answers from the places it knows.
 */
public class PlaceService {

    /** Result code of a successful search, and of a failed network request. */
    public static final int CODE_OK = 1000;
    public static final int CODE_NETWORK = 1804;

    public interface Callback {
        void onAnswer(TLObject response, int code);
    }

    /** Sends the request; the callback runs on the main thread. */
    public static void ask(TLObject request, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(request, (response, error) ->
                main.post(() -> callback.onAnswer(response, error == null && response != null ? CODE_OK : CODE_NETWORK)));
    }

    public static PoiItem toPoiItem(TLRPC.TL_place place) {
        PoiItem item = new PoiItem(place.id, new LatLonPoint(place.lat, place.lng), place.title, place.address);
        item.setAdCode(place.adcode);
        item.setAdName(place.district);
        item.setCityName(place.city);
        item.setCityCode(place.citycode);
        item.setProvinceName(place.province);
        item.setBusinessArea(place.business_area);
        return item;
    }
}
