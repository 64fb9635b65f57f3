/*
 * Holds one flat-rate cost entry as Gson maps it from JSON. Each field takes the value of the JSON
 * key in its @SerializedName, and @Expose keeps it in when Gson is built to skip unmarked fields.
 * Every value stays a String, so any arithmetic needs the caller to parse it first, and a key
 * absent from the JSON leaves its field null. The four ct_flat_* key names are also the values of
 * the CT_FLAT_* constants in Constant.
 */
package com.raldevan.lapiquera.apiUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CostMatrixFlat {

    /**
     * Day and night each have a flat rate and a minimum distance and cost pair, each read from its
     * own key.
     */
    @SerializedName("day_flat_rate")
    @Expose
    private String dayFlatRate;
    @SerializedName("night_flat_rate")
    @Expose
    private String nightFlatRate;
    @SerializedName("ct_flat_min_dist_day")
    @Expose
    private String ctFlatMinDistDay;
    @SerializedName("ct_flat_min_cost_day")
    @Expose
    private String ctFlatMinCostDay;
    @SerializedName("ct_flat_min_dist_night")
    @Expose
    private String ctFlatMinDistNight;
    @SerializedName("ct_flat_min_cost_night")
    @Expose
    private String ctFlatMinCostNight;

    public String getDayFlatRate() {
        return dayFlatRate;
    }

    public void setDayFlatRate(String dayFlatRate) {
        this.dayFlatRate = dayFlatRate;
    }

    public String getNightFlatRate() {
        return nightFlatRate;
    }

    public void setNightFlatRate(String nightFlatRate) {
        this.nightFlatRate = nightFlatRate;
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

}
