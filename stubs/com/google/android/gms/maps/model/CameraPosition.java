package com.google.android.gms.maps.model;

/** Stands in for play-services-maps' CameraPosition (see MapView): where the camera points. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
