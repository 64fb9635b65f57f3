/*
 * An immutable pair of an id and a display text, both set once by the constructor; toString
 * returns the display text so a spinner row shows it directly.
 */
package com.raldevan.lapiquera.bean;

/**
 * A country of the sign-up spinner. countrycode is the display text, such as "(CU) +53",
 * which toString returns.
 */
public class CountryBean {

    private String id;
    private String countrycode;

    public CountryBean(String id, String countrycode) {
        this.id = id;
        this.countrycode = countrycode;
    }

    public String getId() {
        return id;
    }

    public String getCountrycode() {
        return countrycode;
    }

    @Override
    public String toString() {
        return countrycode;
    }
}
