/*
 * An immutable place name and price, both set by the constructor. The price stays as text, so
 * callers do any formatting or arithmetic.
 */
package com.raldevan.lapiquera.bean;

/**
 * A place with a fixed ride price, such as "Airport".
 */
public class PremiumPlace {

    private String id;
    private String placeName;
    private String price;

    public PremiumPlace(String id, String placeName, String price) {
        this.id = id;
        this.placeName = placeName;
        this.price = price;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getPrice() {
        return price;
    }
}
