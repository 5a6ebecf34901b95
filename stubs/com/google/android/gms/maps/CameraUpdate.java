package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stands in for play-services-maps' CameraUpdate (see MapView): the position to move to. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
