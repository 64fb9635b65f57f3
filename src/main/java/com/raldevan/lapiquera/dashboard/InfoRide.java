/*
 * Holds a route's distance in metres and its display duration text as public, mutable fields set
 * together by the constructor; only the duration has a getter.
 */
package com.raldevan.lapiquera.dashboard;

/**
 * Length and duration of a directions route, from its first leg.
 */
public class InfoRide {

    /**
     * Metres.
     */
    public long distanceValue;
    /**
     * Google's text for the duration, such as "12 mins".
     */
    public String durationText;

    public InfoRide(long distanceValue, String durationText) {
        this.distanceValue = distanceValue;
        this.durationText = durationText;
    }

    public String getDurationText() {
        return durationText;
    }
}
