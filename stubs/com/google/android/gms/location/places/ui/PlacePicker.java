package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stands in for Google Places' PlacePicker (com.google.android.gms:play-services-places), which is
 * not served. The picker itself, like other device services, is not rebuilt: build() makes an
 * intent with the picker's action for whatever answers it, and getPlace() reads the place from the
 * result's "name", "address", "latitude" and "longitude" extras.
 */
public class PlacePicker {
    public static Place getPlace(Context context, Intent intent) {
        LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        return new Place(intent.getStringExtra("name"), intent.getStringExtra("address"), latLng);
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }
}
