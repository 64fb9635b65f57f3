package com.raldevan.lapiquera.circleprogressbar;

/**
 * The shape type ProgressShape.setType takes. Nothing in the app names a shape yet.
 */
public enum ShapeType {
}
