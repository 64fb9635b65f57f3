/*
 * Read-only row of five strings, set once by the constructor and read only through getters. All
 * five are strings in a fixed order, so arguments passed in the wrong order compile and show in
 * the wrong places.
 */
package com.raldevan.lapiquera.models;

/**
 * A past trip row. date is "pickup date, pickup time"; rating is the ride's stars as text.
 */
public class SingleTrip {

    private String date;
    private String price;
    private String car_model;
    private String car_number_plate;
    private String rating;

    public SingleTrip(String date, String price, String car_model, String car_number_plate, String rating) {
        this.date = date;
        this.price = price;
        this.car_model = car_model;
        this.car_number_plate = car_number_plate;
        this.rating = rating;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getCar_model() {
        return car_model;
    }

    public String getCar_number_plate() {
        return car_number_plate;
    }

    public String getRating() {
        return rating;
    }
}
