// Stand-in for Google Maps (see model/LatLng): told when a SupportMapFragment's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
