/*
 * Stand-in for Google Maps' MarkerOptions (the map renderer can't be had here): a pin's position
 * and title.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
