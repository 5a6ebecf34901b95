package com.google.android.gms.maps;

/** Stands in for play-services-maps' UiSettings (see MapView), which draws no map controls. */
public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
