// Stand-in for Google Maps: a marker keeping its position and title (not drawn).
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void showInfoWindow() {
    }
}
