/*
 * Carries the cost settings of one vehicle category as raw strings: an id, a cost type, day and
 * night minimum distance and minimum cost values, a starting-from cost, and day and night flat
 * rates. Nothing is parsed or checked here, so callers must convert the text to numbers
 * themselves.
 */
package com.raldevan.lapiquera.bean;

public class VehicleCategoryDataBean {
    /**
     * The fields are package-private, and there is no constructor besides the implicit one, so a
     * new instance has every value null until its setter runs.
     */
    String ID;
    String costType;
    String ctFlatMinDistDay;
    String ctFlatMinCostDay;
    String ctFlatMinDistNight;
    String ctFlatMinCostNight;
    String costStartingFrom;
    String dayFlatRate;
    String nightFlatRate;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCostType() {
        return costType;
    }

    public void setCostType(String costType) {
        this.costType = costType;
    }

    public String getCtFlatMinDistDay() {
        return ctFlatMinDistDay;
    }

    public void setCtFlatMinDistDay(String ctFlatMinDistDay) {
        this.ctFlatMinDistDay = ctFlatMinDistDay;
    }

    public String getCtFlatMinCostDay() {
        return ctFlatMinCostDay;
    }

    public void setCtFlatMinCostDay(String ctFlatMinCostDay) {
        this.ctFlatMinCostDay = ctFlatMinCostDay;
    }

    public String getCtFlatMinDistNight() {
        return ctFlatMinDistNight;
    }

    public void setCtFlatMinDistNight(String ctFlatMinDistNight) {
        this.ctFlatMinDistNight = ctFlatMinDistNight;
    }

    public String getCtFlatMinCostNight() {
        return ctFlatMinCostNight;
    }

    public void setCtFlatMinCostNight(String ctFlatMinCostNight) {
        this.ctFlatMinCostNight = ctFlatMinCostNight;
    }

    public String getCostStartingFrom() {
        return costStartingFrom;
    }

    public void setCostStartingFrom(String costStartingFrom) {
        this.costStartingFrom = costStartingFrom;
    }

    public String getDayFlatRate() {
        return dayFlatRate;
    }

    /**
     * The flat rates stay text here, unlike CostTypeBean, which parses its own flat rates into
     * doubles.
     */
    public void setDayFlatRate(String dayFlatRate) {
        this.dayFlatRate = dayFlatRate;
    }

    public String getNightFlatRate() {
        return nightFlatRate;
    }

    public void setNightFlatRate(String nightFlatRate) {
        this.nightFlatRate = nightFlatRate;
    }
}
