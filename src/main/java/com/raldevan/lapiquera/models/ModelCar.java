/*
 * Holds one cab category, with every value, prices included, kept as a string. The constructor
 * takes seven strings in a fixed order, so swapping two arguments compiles without complaint and
 * shows the wrong value. Only the two prices have setters, so they can change after the category
 * is built; the other fields stay as constructed.
 */
package com.raldevan.lapiquera.models;

/**
 * A cab category of the choose-cab list. lower_value is its day price, uppervalue its night
 * price; time_ride is the ride's duration text.
 */
public class ModelCar {

    private String id;
    private String category;
    private String lower_value;
    private String uppervalue;
    private String default_category_icon;
    private String selected_category_icon;
    private String time_ride;

    public ModelCar(String id, String category, String lower_value, String uppervalue, String default_category_icon, String selected_category_icon, String time_ride) {
        this.id = id;
        this.category = category;
        this.lower_value = lower_value;
        this.uppervalue = uppervalue;
        this.default_category_icon = default_category_icon;
        this.selected_category_icon = selected_category_icon;
        this.time_ride = time_ride;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getLower_value() {
        return lower_value;
    }

    public void setLower_value(String lower_value) {
        this.lower_value = lower_value;
    }

    public String getUppervalue() {
        return uppervalue;
    }

    public void setUppervalue(String uppervalue) {
        this.uppervalue = uppervalue;
    }

    public String getDefault_category_icon() {
        return default_category_icon;
    }

    public String getSelected_category_icon() {
        return selected_category_icon;
    }

    public String getTime_ride() {
        return time_ride;
    }
}
