/*
 * Empty class with no fields or methods to call or read.
 */
package com.raldevan.lapiquera;

public class DataBindingInfo {
}
