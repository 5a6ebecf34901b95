/*
 * Shows an invite's location on an embedded Google map with a marker, and offers three actions:
 * open directions in an external map app, pick a new place with PlacePicker, or close. The invite
 * comes from mListener. The displayed name is worked out once in safeOnCreateView and reused by
 * the title, the marker and the directions query. MapView needs its lifecycle passed on by hand,
 * so the fragment's create, resume, pause, destroy and low-memory callbacks each forward to it.
 * The marker and camera are set only once onMapReady delivers the GoogleMap.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.BaseOpenedInviteFragment;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.view_objects.BaseTextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ViewLocationFragment extends BaseOpenedInviteFragment implements OnMapReadyCallback {


    /**
     * Request code for the place picker. The picker is started from the activity, so the result
     * arrives in the activity's onActivityResult, not in this fragment's.
     */
    public static int LOCATION_PICK_REQUEST_CODE = 421;

    public MapView mapView;
    public GoogleMap map;
    public String locationName;

    public static ViewLocationFragment newInstance() {
        return new ViewLocationFragment();
    }


    @Override
    public void fragmentOnCreate() {
    }

    @Override
    public void fragmentOnResume() {
        // Relies on safeOnCreateView having already assigned mapView.
        mapView.onResume();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_location, container, false);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // mapView.onCreate runs before getMapAsync, and the saved state is passed on so the map
        // can restore itself.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Names given as coordinates are replaced by the first part of the address
        if (mListener.getInvite().realmGet$locationName().contains("\"W") && mListener.getInvite().realmGet$locationName().contains("\"N")) {
            String address = mListener.getInvite().realmGet$locationAddress();
            int commaIndex = address.indexOf(",");
            locationName = commaIndex >= 0 ? address.substring(0, commaIndex) : address;
        } else {
            locationName = mListener.getInvite().realmGet$locationName();
        }

        return view;
    }

    @Override
    public void initializeViews(View rootView) {
        rootView.findViewById(R.id.baseButtonDirection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String latitude = Double.toString(mListener.getInvite().realmGet$locationLatitude());
                String longitude = Double.toString(mListener.getInvite().realmGet$locationLongitude());

                // The q parameter repeats the coordinates with the name in parentheses so the map
                // app can label the pin, and Uri.encode escapes the name. For example, 40.5, -73.9
                // and "Park" give geo:40.5,-73.9?q=40.5%2C-73.9(Park)&z=16.
                String uriTxt = "geo:" + latitude + "," + longitude + "";

                Uri gmmIntentUri = Uri.parse(uriTxt + "?q=" + Uri.encode(latitude + "," + longitude + "(" +locationName+ ")") + "&z=16");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                startActivity(mapIntent);
            }
        });
        rootView.findViewById(R.id.BaseButtonChangeLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    // Once the picker is launched, this fragment is popped at once. An exception
                    // while building the picker intent is shown to the user as a long toast
                    // instead.
                    getActivity().startActivityForResult(builder.build(getActivity()), LOCATION_PICK_REQUEST_CODE);
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Helper.toast(getActivity(), e.toString(), Toast.LENGTH_LONG);
                }

            }
        });
        rootView.findViewById(R.id.relativeLayoutClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((BaseTextView) rootView.findViewById(R.id.textViewTitle)).setText(locationName);
    }

    @Override
    public void initializeStatusBarColor() {
        // White status bar with the "light" style, to match this screen's white header.
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // The marker and camera need a live map, so they are set here rather than during view
        // creation.
        mSetCamera();
    }

    /**
     * Requires map to be non-null, so call it only after onMapReady. It zooms to 15 on the in-app
     * map, while the directions link uses 16.
     */
    public void mSetCamera() {
        LatLng location = new LatLng(mListener.getInvite().realmGet$locationLatitude(), mListener.getInvite().realmGet$locationLongitude());

        map.addMarker(new MarkerOptions().position(location).title(locationName));

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 15f);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
