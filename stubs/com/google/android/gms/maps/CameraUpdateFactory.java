/*
 * Wraps the point and zoom as the camera's next position; unlike the real factory, it needs no
 * maps initialization first.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stands in for play-services-maps' CameraUpdateFactory (see MapView). */
public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
