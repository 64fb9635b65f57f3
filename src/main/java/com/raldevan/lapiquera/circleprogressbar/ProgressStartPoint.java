/*
 * Fixed set of start points, each tied to an int read by getValue; DEFAULT holds -90.
 */
package com.raldevan.lapiquera.circleprogressbar;

/**
 * This class is start point of the View.
 *
 */
public enum ProgressStartPoint {
    DEFAULT (-90),
    LEFT (180),
    RIGHT (0),
    BOTTOM (90);

    int value;
    ProgressStartPoint(int value) {
        this.value = value;
    }
    public int getValue(){
        return value;
    }
}
