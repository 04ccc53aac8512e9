// Stand-in for Google Maps: what a new marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The snippet is dropped, while Google Maps keeps it for the info window.
     */
    public MarkerOptions snippet(String snippet) {
        return this;
    }
}
