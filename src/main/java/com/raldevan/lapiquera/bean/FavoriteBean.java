/*
 * A mutable holder for a saved place: its id, title, address and coordinates. Latitude and
 * longitude stay as text exactly as set, with no parsing or range check, so callers convert them
 * before placing a map marker.
 */
package com.raldevan.lapiquera.bean;

public class FavoriteBean {

    private String id;
    private String title;
    private String address;
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
