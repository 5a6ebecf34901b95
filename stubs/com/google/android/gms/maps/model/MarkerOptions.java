package com.google.android.gms.maps.model;

/** Stands in for play-services-maps' MarkerOptions (see MapView): a marker's title. */
public final class MarkerOptions {
    private String title;

    /** The stand-in map shows only the title, so the position is not kept. */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
