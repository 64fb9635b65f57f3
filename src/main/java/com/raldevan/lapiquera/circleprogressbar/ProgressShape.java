/*
 * Contract for setting a view's shape; setType returns a ShapeType.
 */
package com.raldevan.lapiquera.circleprogressbar;

/**
 * Interface for the shape of the view. It has one method setType().
 *
 */
public interface ProgressShape {
    ShapeType setType(ShapeType type);
}
