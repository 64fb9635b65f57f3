/*
 * Declares a class with no fields, methods or supertype, so it adds no behaviour.
 */
package com.raldevan.lapiquera.myinbox.services;

public class MyFirebaseInstanceIDService  {
}
