/*
 * Holds one cost type for a category: an id, a type string, day and night flat rates, a from/to
 * distance range and day and night cost strings. The constructor takes every value as text and
 * parses the rates and distances into doubles. The cost strings are kept as given, and the rest of
 * the class is getters and setters.
 */
package com.raldevan.lapiquera.bean;

public class CostTypeBean {
    /**
     * vehicleId is not among the constructor arguments, so it stays null until setVehicleId is
     * called.
     */
    private String id, vehicleId, categoryId, type, dayCost, nightCost;
    private double dayFlatRate, nightFlatRate, toDistanceValue, fromDistanceValue;

    public CostTypeBean(String id, String categoryId, String type, String dayFlatRate, String nightFlatRate, String fromDistanceValue, String toDistanceValue, String dayCost, String nightCost) {
        this.id = id;
        this.categoryId = categoryId;
        this.type = type;
        // An empty string maps to 0, so "" gives 0.0 and "12.5" gives 12.5. A null argument throws
        // NullPointerException from isEmpty, and text such as "abc" throws NumberFormatException,
        // so one bad field fails the whole construction.
        this.dayFlatRate = dayFlatRate.isEmpty() ? 0 : Double.parseDouble(dayFlatRate);
        this.nightFlatRate = nightFlatRate.isEmpty() ? 0 : Double.parseDouble(nightFlatRate);
        this.fromDistanceValue = fromDistanceValue.isEmpty() ? 0 : Double.parseDouble(fromDistanceValue);
        this.toDistanceValue = toDistanceValue.isEmpty() ? 0 : Double.parseDouble(toDistanceValue);
        this.dayCost = dayCost;
        this.nightCost = nightCost;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getDayFlatRate() {
        return dayFlatRate;
    }

    public void setDayFlatRate(double dayFlatRate) {
        this.dayFlatRate = dayFlatRate;
    }

    public double getNightFlatRate() {
        return nightFlatRate;
    }

    public void setNightFlatRate(double nightFlatRate) {
        this.nightFlatRate = nightFlatRate;
    }

    /**
     * Returns fromDistanceValue, the lower distance parsed in the constructor;
     * setFormDistanceValue writes the same field.
     */
    public double getFormDistanceValue() {
        return fromDistanceValue;
    }

    public void setFormDistanceValue(double distanceValue) {
        this.fromDistanceValue = distanceValue;
    }

    public double getToDistanceValue() {
        return toDistanceValue;
    }

    public void setToDistanceValue(double toDistanceValue) {
        this.toDistanceValue = toDistanceValue;
    }

    public String getDayCost() {
        return dayCost;
    }

    public void setDayCost(String dayCost) {
        this.dayCost = dayCost;
    }

    public String getNightCost() {
        return nightCost;
    }

    public void setNightCost(String nightCost) {
        this.nightCost = nightCost;
    }
}
