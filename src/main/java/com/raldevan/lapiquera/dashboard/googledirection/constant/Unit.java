/*
 * Lowercase unit-system names, imperial or metric, for distances in directions results.
 */
package com.raldevan.lapiquera.dashboard.googledirection.constant;

public class Unit {
    public static final String IMPERIAL = "imperial";
    public static final String METRIC = "metric";
}
