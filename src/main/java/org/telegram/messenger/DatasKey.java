/*
 * Key strings for a location result object and a search result object.
 */
package org.telegram.messenger;

public class DatasKey {

    public static final String LOCATION_INFO = "locationInfo";//定位返回对象
    public final static String SEARCH_INFO = "searchInfo";//查询返回对象
}
