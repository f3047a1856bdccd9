/*
 * Stand-in for the vendor's geocoder helper, which can't be had here: the app only creates one.
 */
package com.instamag.geocoder;

public class GeocoderHelper {

    public GeocoderHelper() {
    }
}
