/*
 * A mutable holder for one nearby taxi's id, type and position. The coordinates stay as the text
 * that was set, so callers parse them to doubles before placing a map marker.
 */
package com.raldevan.lapiquera.bean;

/**
 * A taxi near the rider, from get_nearest_driver.
 */
public class TaxiBean {

    private String taxi_id;
    private String latitude;
    private String longitude;
    private String taxi_type;

    public void setTaxi_id(String taxi_id) {
        this.taxi_id = taxi_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTaxi_type(String taxi_type) {
        this.taxi_type = taxi_type;
    }
}
