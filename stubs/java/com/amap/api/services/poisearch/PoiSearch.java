package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceService;
import com.amap.api.services.core.PoiItem;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * Stand-in for AMap's place search (the AMap SDK and its cloud are not available here): asks the
 * app's backend for the places matching the query, within the bound if one is set, nearest first.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** What to search: a keyword (empty for any), a category and a city (empty for any), paged. */
    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * category is ignored here, while AMap limits the search to that type of place.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle of radius metres around center. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /**
         * isDistanceSort is ignored here; AMap sorts by distance only when it is true.
         */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches; the listener gets the page (code 1000) on the main thread. */
    public void searchPOIAsyn() {
        TLRPC.TL_places_search req = new TLRPC.TL_places_search();
        req.keyword = query.keyword;
        req.city = query.city;
        req.page_num = query.pageNum;
        req.page_size = query.pageSize;
        if (bound != null) {
            req.lat = bound.center.getLatitude();
            req.lng = bound.center.getLongitude();
            req.radius = bound.radius;
        }
        PlaceService.ask(req, (response, code) -> {
            if (listener == null) {
                return;
            }
            if (code != PlaceService.CODE_OK) {
                listener.onPoiSearched(null, code);
                return;
            }
            TLRPC.TL_places_found found = (TLRPC.TL_places_found) response;
            ArrayList<PoiItem> pois = new ArrayList<>();
            for (TLRPC.TL_place place : found.places) {
                pois.add(PlaceService.toPoiItem(place));
            }
            listener.onPoiSearched(new PoiResult(query, found.page_count, pois), code);
        });
    }
}
