/*
 * Lowercase string values naming route features, such as tolls or ferries, that a directions
 * request can avoid.
 */
package com.raldevan.lapiquera.dashboard.googledirection.constant;

public class AvoidType {
    public static final String FERRIES = "ferries";
    public static final String HIGHWAYS = "highways";
    public static final String TOLLS = "tolls";
    public static final String INDOOR = "indoor";
}
