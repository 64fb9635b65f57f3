/*
 * Mutable holder for one place's id, name, address, map position and premium flag, filled by
 * setters one at a time. Every field starts null or false until set; SetMarkers draws no marker
 * for a place whose position is still null and uses the name as the marker title.
 */
package com.raldevan.lapiquera.helpers;

import com.google.android.gms.maps.model.LatLng;

/**
 * A pickup or drop-off place. premium marks a place with a fixed price.
 */
public class PlaceInfo {

    private String id;
    private String name;
    private String address;
    private LatLng latlng;
    private boolean premium;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public boolean getPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
