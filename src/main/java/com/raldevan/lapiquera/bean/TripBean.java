/*
 * A mutable holder for one trip, with every field as text: ids, addresses, coordinates, pickup
 * date and time, status, who cancelled, the driver, and whether feedback was given. No setter
 * checks or converts its value. Numbers, dates and flags therefore reach callers exactly as the
 * server's text, and the callers compare or parse them.
 */
package com.raldevan.lapiquera.bean;

/**
 * A booked, completed or cancelled trip, filled from the trip lists the server sends.
 */
public class TripBean {

    private String id;
    private String job_id;
    private String source_address;
    private String destination_address;
    private String source_latitude;
    private String source_longitude;
    private String destination_latitude;
    private String destination_longitude;
    /**
     * The date and the time are separate strings; nothing here combines or parses them.
     */
    private String pickup_date;
    private String pickup_time;
    /**
     * status and cancelby are free text, so any meaning, such as cancelled or by whom, comes from
     * how callers compare them.
     */
    private String status;
    private String cancelby;
    private String driver_id;
    private String driver_name;
    private String driver_image;
    /**
     * A string, not a boolean, so checking whether feedback was given is a text comparison against
     * a value the server sets.
     */
    private String isFeedbackGiven;

    public void setId(String id) {
        this.id = id;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public String getSource_address() {
        return source_address;
    }

    public void setSource_address(String source_address) {
        this.source_address = source_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public void setSource_latitude(String source_latitude) {
        this.source_latitude = source_latitude;
    }

    public void setSource_longitude(String source_longitude) {
        this.source_longitude = source_longitude;
    }

    public void setDestination_latitude(String destination_latitude) {
        this.destination_latitude = destination_latitude;
    }

    public void setDestination_longitude(String destination_longitude) {
        this.destination_longitude = destination_longitude;
    }

    public String getPickup_date() {
        return pickup_date;
    }

    public void setPickup_date(String pickup_date) {
        this.pickup_date = pickup_date;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCancelby() {
        return cancelby;
    }

    public void setCancelby(String cancelby) {
        this.cancelby = cancelby;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_image() {
        return driver_image;
    }

    public void setDriver_image(String driver_image) {
        this.driver_image = driver_image;
    }

    public String getIsFeedbackGiven() {
        return isFeedbackGiven;
    }

    public void setIsFeedbackGiven(String isFeedbackGiven) {
        this.isFeedbackGiven = isFeedbackGiven;
    }
}
