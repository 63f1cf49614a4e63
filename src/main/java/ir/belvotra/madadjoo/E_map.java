/*
 * Activity that shows a Google Map and moves its camera to the device's GPS position. onCreate
 * asks the map fragment for the map asynchronously; onMapReady stores the map and only then starts
 * location work. If either location permission is missing, it requests both with code 101 and
 * returns without listening. When GPS is enabled, it first jumps to the last known fix and then
 * listens for updates until onDestroy unregisters the listener.
 */
package ir.belvotra.madadjoo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class E_map extends AppCompatActivity implements OnMapReadyCallback, LocationListener {


    /**
     * Null until onMapReady runs; while it is null, onLocationChanged ignores positions.
     */
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_map);

        // Needs a SupportMapFragment with id map in the layout; a null result here would make
        // getMapAsync throw.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;

        // start listening for location updates
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // GPS needs the precise location, so the approximate one alone is not enough.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // request permissions if not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
                    // Runtime permission requests exist only from API 23 onward; below that,
                    // permissions are granted at install.
                    requestPermissions(permissions, 101);
                }
                // Returns without registering for updates while any permission is lacking.
                return;
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The last known fix may be null, which onLocationChanged ignores; otherwise it
                // places the camera before the first update arrives.
                onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                // Updates come at most every 4000 ms, and only after a move of at least 5 metres;
                // they are delivered to this activity.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 5, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops GPS callbacks from reaching a destroyed activity.
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The camera jumps, without animation, to the new fix at zoom level 12.
        if (location != null && googleMap != null) {
            // Update the camera position to the new location
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(),
                            location.getLongitude()), 12);
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * LocationListener requires the provider and status callbacks; here they do nothing.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
