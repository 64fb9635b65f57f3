/*
 * Data-binding id table with one entry, _all, set to 0.
 */
package com.raldevan.lapiquera;

public class BR {
    public static final int _all = 0;
}
