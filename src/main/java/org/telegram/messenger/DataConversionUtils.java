/*
 * Converts between map SDK location, POI and reverse-geocode result types. Each converter copies
 * the administrative fields (ad code, district, city, province) across one by one, picks a display
 * name through a fallback chain, and returns null both for null input and for any exception raised
 * while reading the source.
 */
package org.telegram.messenger;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;

public class DataConversionUtils {
    /**
     * Any exception, such as a POI without a LatLonPoint, is caught below and yields null.
     */
    public static AMapLocation changeToAMapLocation(PoiItem poiItem) {
        try {
            if (poiItem != null) {
                AMapLocation aMapLocation = new AMapLocation("lbs");

                aMapLocation.setAdCode(poiItem.getAdCode());
                // The address is the province, city, district and snippet joined with no
                // separator, e.g. A, B, C and D give ABCD.
                aMapLocation.setAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());//String 地址

                aMapLocation.setCity(poiItem.getCityName());//String 城市
                aMapLocation.setCityCode(poiItem.getCityCode());//String 城市编码
                aMapLocation.setDistrict(poiItem.getAdName());//String 区域
                aMapLocation.setLatitude(poiItem.getLatLonPoint().getLatitude());//double 纬度
                aMapLocation.setLongitude(poiItem.getLatLonPoint().getLongitude());//double 经度
                aMapLocation.setPoiName(poiItem.getTitle());//String 兴趣点
                aMapLocation.setProvince(poiItem.getProvinceName());//String 省份;
                // The POI's business area becomes the street, and changeToPoiItem maps street back
                // to business area, so that field survives a round trip.
                aMapLocation.setStreet(poiItem.getBusinessArea());

                return aMapLocation;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PoiItem changeToPoiItem(AMapLocation aMapLocation) {
        try {
            if (aMapLocation != null) {
                // The name falls back from description to POI name to street, then to a fixed
                // placeholder, e.g. an empty description with POI name X gives X.
                String name = aMapLocation.getDescription();//获取位置描述
                if (TextUtils.isEmpty(name)) {//如果位置描述为空
                    name = aMapLocation.getPoiName();//获取位置名称
                }
                if (TextUtils.isEmpty(name)) {//如果位置名称为空
                    name = aMapLocation.getStreet();//获取街道
                }
                if (TextUtils.isEmpty(name)) {//如果街道为空
                    name = "[位置]";
                }

                // The building id serves as the POI id, the coordinates become a new LatLonPoint,
                // and the address is used as the snippet.
                PoiItem poiItem = new PoiItem(aMapLocation.getBuildingId(),
                        new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
                        name,
                        aMapLocation.getAddress());

                poiItem.setAdCode(aMapLocation.getAdCode());

                poiItem.setAdName(aMapLocation.getDistrict());//String 区域
                poiItem.setBusinessArea(aMapLocation.getStreet());
                poiItem.setCityCode(aMapLocation.getCityCode());
                poiItem.setCityName(aMapLocation.getCity());
                poiItem.setProvinceName(aMapLocation.getProvince());//String 省份;
                return poiItem;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception makes the whole conversion return null; an empty business-area list leaves
     * the business area unset.
     */
    public static PoiItem changeToPoiItem(RegeocodeResult regeocodeResult) {
        try {
            if (regeocodeResult != null) {

                // The name falls back from building to neighborhood to township, then to the
                // placeholder; the building is still used as the id below even when empty.
                String name = regeocodeResult.getRegeocodeAddress().getBuilding();
                if (TextUtils.isEmpty(name)) {//如果位置名称为空
                    name = regeocodeResult.getRegeocodeAddress().getNeighborhood();
                }
                if (TextUtils.isEmpty(name)) {//如果位置名称为空
                    name = regeocodeResult.getRegeocodeAddress().getTownship();
                }
                if (TextUtils.isEmpty(name)) {//如果乡镇为空
                    name = "[位置]";
                }

                // The point comes from the query that was sent, not from the returned address, and
                // the formatted address becomes the snippet.
                PoiItem poiItem = new PoiItem(regeocodeResult.getRegeocodeAddress().getBuilding(),
                        regeocodeResult.getRegeocodeQuery().getPoint(),
                        name,
                        regeocodeResult.getRegeocodeAddress().getFormatAddress()//地址详情
                );


                poiItem.setAdCode(regeocodeResult.getRegeocodeAddress().getAdCode());

                poiItem.setAdName(regeocodeResult.getRegeocodeAddress().getDistrict());//String 区域
                // The business area is set only when getBusinessAreas() has at least one entry.
                if (!regeocodeResult.getRegeocodeAddress().getBusinessAreas().isEmpty()) {
                    poiItem.setBusinessArea(regeocodeResult.getRegeocodeAddress().getBusinessAreas().get(0).getName());
                }
                poiItem.setCityCode(regeocodeResult.getRegeocodeAddress().getCityCode());
                poiItem.setCityName(regeocodeResult.getRegeocodeAddress().getCity());
                poiItem.setProvinceName(regeocodeResult.getRegeocodeAddress().getProvince());//String 省份;
                return poiItem;

            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
