package com.raldevan.lapiquera.utils;

/**
 * Only used as the type of WhereToGoActivity.nmarker, which nothing reads or sets.
 */
public class PicassoMarker {
}
