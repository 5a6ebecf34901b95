package com.google.android.gms.maps.model;

/** Stands in for play-services-maps' Marker (see MapView): a marker shown on the map. */
public final class Marker {
}
