/*
 * Plain holder for a location JSON object; Gson fills it by field name.
 */
package com.elnoria.highperformancefriendscircle.beans;

public class LocationBean {

    public double lng;

    public double lat;

    public String address;

    public String title;
}
