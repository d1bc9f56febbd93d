/*
 * Reads a province → city → area tree once from a JSON asset with Gson and keeps it in a public
 * static field. Every lookup after that shares the same tree. getRegionInfo calls loadData itself,
 * so callers need not load first. The lookup walks the tree for an area id and reports the names
 * of the matching province, city and area, plus their positions.
 */
package org.telegram.util;

import android.content.Context;

import com.google.gson.Gson;

import org.telegram.messenger.AndroidUtilities;

import java.util.ArrayList;

/**
 * The provinces, their cities and the cities' areas, read once from the asset "region.json". An
 * address names its place by the area's id (its zone).
 */
public class RegionHelper {

    /**
     * Gson fills these classes by field name, so the JSON keys must be exactly id, name, area,
     * city and province.
     */
    public static class Area {
        public int id;
        public String name;
    }

    public static class City {
        public String name;
        /**
         * The list is initialized here, so a city whose JSON has no area key ends up with an empty
         * list, and the loop below just skips it.
         */
        public ArrayList<Area> area = new ArrayList<>();
    }

    public static class Province {
        public String name;
        public ArrayList<City> city = new ArrayList<>();
    }

    public static class Region {
        public ArrayList<Province> province = new ArrayList<>();
    }

    /** A place as picked: names of the province, city and area; the area's index is its id. */
    public static class RegionInfo {
        /**
         * The names start as "", so a lookup that finds nothing returns empty strings rather than
         * nulls.
         */
        private String currentProvince = "";
        /**
         * The indexes default to 0, so after a miss they look like the first province and city;
         * only the empty names tell a miss apart.
         */
        private int currentProvinceIndex;
        private String currentCity = "";
        private int currentCityIndex;
        private String currentRegion = "";
        private int currentRegionIndex;

        public String getCurrentProvince() {
            return currentProvince;
        }

        public void setCurrentProvince(String currentProvince) {
            this.currentProvince = currentProvince;
        }

        public void setCurrentProvinceIndex(int currentProvinceIndex) {
            this.currentProvinceIndex = currentProvinceIndex;
        }

        public String getCurrentCity() {
            return currentCity;
        }

        public void setCurrentCity(String currentCity) {
            this.currentCity = currentCity;
        }

        public void setCurrentCityIndex(int currentCityIndex) {
            this.currentCityIndex = currentCityIndex;
        }

        public String getCurrentRegion() {
            return currentRegion;
        }

        public void setCurrentRegion(String currentRegion) {
            this.currentRegion = currentRegion;
        }

        public int getCurrentRegionIndex() {
            return currentRegionIndex;
        }

        public void setCurrentRegionIndex(int currentRegionIndex) {
            this.currentRegionIndex = currentRegionIndex;
        }
    }

    /** The region data; null until {@link #loadData} ran. */
    public static Region region;

    public static void loadData(Context context) {
        if (region == null) {
            // Gson returns null for empty text. Falling back to an empty Region makes a later
            // lookup find nothing instead of throwing on a null tree.
            Region loaded = new Gson().fromJson(AndroidUtilities.getFromAssets(context, "region.json"), Region.class);
            region = loaded != null ? loaded : new Region();
        }
    }

    /** The place of an area id; empty names when no area has the id. */
    public static RegionInfo getRegionInfo(int zone, Context context) {
        loadData(context);
        RegionInfo info = new RegionInfo();
        // Counted loops, because the province and city positions are recorded as well as their
        // names.
        for (int p = 0; p < region.province.size(); p++) {
            Province province = region.province.get(p);
            for (int c = 0; c < province.city.size(); c++) {
                City city = province.city.get(c);
                for (Area area : city.area) {
                    // The first match in file order wins. If the same id appeared under two
                    // cities, the earlier city would be the one reported.
                    if (area.id == zone) {
                        info.setCurrentProvince(province.name);
                        info.setCurrentProvinceIndex(p);
                        info.setCurrentCity(city.name);
                        info.setCurrentCityIndex(c);
                        info.setCurrentRegion(area.name);
                        info.setCurrentRegionIndex(area.id);
                        return info;
                    }
                }
            }
        }
        // Reached on a miss, or when the tree is empty. The result keeps its "" names and 0
        // indexes.
        return info;
    }
}
