/*
 * Main map screen where the user chooses the spot for a service request and then opens the
 * service, consult or clinic flow. onCreate sets up the views, starts loading the map, sends the
 * app-version and credit requests, starts a 10-second poll for new requests and asks whether a
 * finished request is waiting to be rated. When the map is ready, onMapReady positions the camera
 * and marker from the map's own location or from a fixed fallback point, then asks the fused
 * provider for a last location and registers for GPS updates. State is kept in static fields such
 * as marker, latitude, longitude, address, token, credit and the version data, and a non-null
 * marker is the condition the three launch methods check before going on. A first back press
 * clears the marker, a second one opens the exit screen, and onDestroy stops both handler loops
 * and the GPS updates.
 */
package ir.belvotra.madadjoo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ir.belvotra.madadjoo.clinic.mjListClinic.mjListClinic;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    private GoogleMap map;
    public ImageView setLocationButton;
    /**
     * userLatLng is written by moveToCurrentLocation; centerLatLng is the camera target taken when
     * the set-location button is pressed.
     */
    public static LatLng userLatLng, centerLatLng;
    public static String address;
    /**
     * The one request marker on the map. Non-null means a location has been chosen; khedmat,
     * moshavere and clinic check this, and onBackPressed sets it back to null.
     */
    public static Marker marker;
    /**
     * Last chosen or fetched coordinates, written by the set-location click, onMapReady and the
     * success callback in moveToCurrentLocation. That callback updates them without moving the
     * marker.
     */
    public static double latitude, longitude;
    public static Location lastLocation;
    public static TextView addressView;
    /**
     * token is read from the "MyPref" preferences; credit stays null until the loadCredit response
     * arrives.
     */
    public static String protocol = "https",baseUrl, token, credit;
    public static TextView newCountView;
    public static ImageButton newRequestButton;
    public static String updateMessage, downloadLink;
    /**
     * typeService and typeConsult are sent as the "type" extra. installedVersion stays -1 if the
     * package lookup fails, serverVersion is 0 until a version response is parsed, and mandatory
     * == 1 marks a required update.
     */
    public static int typeConsult = 2, typeService = 1 , installedVersion = -1, serverVersion, mandatory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // baseUrl must be set here, before loadCredit and the poll build their URLs from it.
        baseUrl = getString(R.string.url);
        newRequestButton = findViewById(R.id.btn_newreq);
        // The new-request button and its count badge start hidden; only the blink runnable in
        // fetchNewRequestCount shows the button.
        newRequestButton.setVisibility(View.GONE);
        newCountView = findViewById(R.id.countNew);
        // Keeps the count badge drawn above the button it overlaps.
        newCountView.bringToFront();
        newCountView.setVisibility(View.GONE);
        addressView = findViewById(R.id.tv_adress);
        // If the font asset can't be loaded, the exception is swallowed and both views keep the
        // default typeface.
        try {
            Typeface custom_font = Typeface.createFromAsset(this.getAssets(), "fonts/BYekan+.ttf");
            addressView.setTypeface(custom_font);
            newCountView.setTypeface(custom_font);
        }catch (Exception ignored){

        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later, so map stays null until then; that is why the click handler
        // below checks it.
        mapFragment.getMapAsync(this);
        // This runs synchronously, so installedVersion is already set when the version response is
        // compared against it.
        loadInstalledVersion();
        checkAppVersion();
        // The int returned by loadCredit is not used.
        loadCredit();
        setLocationButton = findViewById(R.id.btn_set_location_on_map);
        setLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.disableBriefly(v);
                if (map == null) {
                    return;
                }
                // The marker goes at the camera target, which is the centre of the visible map, so
                // the user pans the map to choose the point.
                centerLatLng = map.getCameraPosition().target;
                // The old marker is removed first, so there is never more than one request marker.
                if (marker != null) {
                    marker.remove();
                }

                marker = map.addMarker(new MarkerOptions().position(centerLatLng)
                        .title("محل درخواست خدمات")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                marker.showInfoWindow();
                latitude  = centerLatLng.latitude;
                longitude = centerLatLng.longitude;
                // The address lookup runs on this thread before the button is hidden.
                updateAddress( centerLatLng.latitude, centerLatLng.longitude);
                // A hidden button means "location set"; onBackPressed reads this visibility to
                // choose between clearing the marker and exiting.
                setLocationButton.setVisibility(View.GONE);
            }
        });
        // The null check means the poll loop is created and started only once for this activity
        // instance. After that it re-posts itself until onDestroy removes it.
        if(pollRunnable == null) {
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    fetchNewRequestCount();
                    // The first run is posted at once, and each run then re-posts itself, so the
                    // count is fetched every 10000 ms (10 s).
                    pollHandler.postDelayed(pollRunnable, 10000);
                }
            };

            pollHandler.post(pollRunnable);
        }

        // Also called again from onActivityResult after the rating screen returns RESULT_OK.
        checkFinishedRequest();
    }

    private void checkAppVersion(){
        // The request goes through the app's one queue over the secure stack.
        RequestQueue requestQueue = AppUtils.requestQueue(MainActivity.this);
        // The only body field is "app" with the value 2.
        JSONObject jsonpost = new JSONObject();
        try {
            jsonpost.put("app", 2);
        } catch (JSONException e) {
        }
        String url = getResources().getString(R.string.url) + "/khadamat/api/get-app-ver";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Reads the four fields from the "AppVersion" object. If one is missing, the
                // JSONException stops that pass, so the fields after it keep their old values.
                for (int i = 0; i < response.length(); i++){
                    try {
                        JSONObject json = response.getJSONObject("AppVersion");
                        serverVersion = json.getInt("Version");
                        downloadLink = json.getString("Link");
                        mandatory = json.getInt("Mandatory");
                        updateMessage = json.getString("Message");
                    }
                    catch (JSONException e) {
                    }
                }

                // For example, installed 12 and server 13 give 12 < 13, so the dialog shows; with
                // equal versions or an older server version nothing happens.
                if(installedVersion < serverVersion) {
                    showUpdateDialog();
                }
            }
        };
        // Errors are ignored and no retry policy is set, so Volley's default timeout applies and a
        // failed check never shows a dialog.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonpost, listener, errorListener);
        requestQueue.add(jsonRequest);

    }

    private void moveToCurrentLocation(){
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);
        // With neither permission granted it returns quietly and does not request one.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can deliver null when no fix is cached; then neither the camera
                // nor the coordinates change.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    userLatLng = new LatLng(latitude, longitude);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(userLatLng, 15);
                    // Only the camera moves, to zoom 15; the marker and the address stay as they
                    // were.
                    map.moveCamera(cameraUpdate);
                }
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    private void loadInstalledVersion() {
        try {
            PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // On NameNotFoundException the field keeps its -1 default.
            installedVersion = packageinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private int loadCredit(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // With no stored token, "0" is sent. fetchNewRequestCount and checkFinishedRequest skip
        // the request in that case instead.
        token = sharedPref.getString("token", "0");

        RequestQueue requestQueue = AppUtils.requestQueue(this);
        JSONObject jsonpost = new JSONObject();
        try {
            jsonpost.put("token", token);
        } catch (JSONException e) {
        }
        String url = baseUrl + "/madadjoo/api/get-etebar-madadjoo";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                for (int i = 0; i < response.length(); i++){
                    try {
                        // The credit is taken as a string from "Etebar" inside the "result"
                        // object.
                        JSONObject result = response.getJSONObject("result");
                        credit = result.getString("Etebar");
                    }
                    catch (JSONException e) {
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonpost, listener, errorListener);
        requestQueue.add(jsonRequest);

        // Always returns 1 right after queueing, before any credit has arrived.
        return 1;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map is assigned first so that click handlers and callbacks that check it see the ready
        // map.
        map = googleMap;
        // Without either permission it returns here, so the camera stays where the map starts, and
        // no marker, location fetch or GPS updates are set up.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        // getMyLocation often returns null right after the layer is enabled, which leads to the
        // fallback branch.
        Location lastKnownLocation = map.getMyLocation();
        if (lastKnownLocation != null) {
            LatLng userLatLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            // Include styling settings on the CameraPosition object
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(userLatLng);
            builder.zoom(15);
            // Bearing 90 and tilt 30 rotate and tilt the view; zoom 15 matches
            // moveToCurrentLocation.
            builder.bearing(90);
            builder.tilt(30);
            // Create a CameraUpdate object from CameraPosition
            CameraUpdate update =
                    CameraUpdateFactory.newCameraPosition(builder.build());
            map.moveCamera(update);
            // The marker is placed automatically, so the user can go on without pressing the
            // set-location button.
            MarkerOptions newMarker = new MarkerOptions().position(userLatLng).title("محل درخواست خدمات").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
            marker = map.addMarker(newMarker);
            marker.showInfoWindow();
            latitude = userLatLng.latitude;
            longitude = userLatLng.longitude;
            updateAddress( userLatLng.latitude, userLatLng.longitude);
            // Hiding the button here puts the screen in the same state as after a manual
            // set-location click.
            setLocationButton.setVisibility(View.GONE);
        }
        else {
            // Fallback view at zoom 14 with no marker, so the launch methods ask the user to set a
            // location first.
            defaultLatLng = new LatLng(36.291395,59.5842273);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng , 14));

        }

        // Turns off the map's own location button; btnCurrentLocationPressed does that job
        // instead.
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // The fused last location may move the camera again afterwards; GPS updates are registered
        // after it.
        moveToCurrentLocation();
        startLocationUpdates();
    }

    public void updateAddress(double latitude, double longitude){
        // The parameters shadow the static latitude and longitude, which this method does not
        // change.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        List<Address> addressList = null;
        // A Persian locale, so the address line comes back in that language when the geocoder
        // supports it.
        Locale locale = new Locale("fa");
        Geocoder geocoder = new Geocoder(MainActivity.this,locale);
        try {
            // getFromLocation is a synchronous lookup of at most one result, run on the calling
            // thread. An IOException leaves the list null, which leads to the dashes below.
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (addressList != null && addressList.size() > 0) {
            address = addressList.get(0).getAddressLine(0);
            addressView.setText(address);
            // "yourAddress" is saved only on success; after a failed lookup the earlier saved
            // address stays in the preferences.
            editor.putString("yourAddress", address);
            editor.apply();
        }
        else {
            addressView.setText("---------------");
        }
    }

    public void btnCurrentLocationPressed(View view) {
        AppUtils.disableBriefly(view);
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // Without permission it requests both with code 101 on API 23 and later and then
                // returns, so the user has to press again once access is granted.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                        MainActivity.this.requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                    return;
                }
                // With GPS off it opens the message screen instead of moving the camera.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Intent intent = new Intent(MainActivity.this, message.class);
                    intent.putExtra("top_message", "ابتدا GPS دستگاه خود را روشن کنید");
                    intent.putExtra("bottom_message", "");
                    startActivity(intent);
                    return;
                }

            } else {
                return;
            }

            if (map != null) {
                map.setMyLocationEnabled(true);
                // Only moves the camera to the map's location; it places no marker and does not
                // update the address.
                Location lastKnownLocation = map.getMyLocation();

                if (lastKnownLocation != null) {
                    LatLng userLatLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                    // Include styling settings on the CameraPosition object
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(userLatLng);
                    builder.zoom(15);
                    builder.bearing(90);
                    builder.tilt(30);
                    // Create a CameraUpdate object from CameraPosition
                    CameraPosition cameraPosition = builder.build();

                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    map.moveCamera(update);
                }
            }
        }

        catch (Exception ex){
        }
    }

    /**
     * Assigned only in the fallback branch of onMapReady.
     */
    LatLng defaultLatLng;
    @Override
    public void onLocationChanged(Location location) {
    }

    public void btn_newreq_click(View view){
        Intent intent = new Intent(this, LastKhadamat.class);
        // "NewOld" set to "New" is the extra sent with this screen's request list.
        intent.putExtra("NewOld", "New");
        AppUtils.disableBriefly(view);
        startActivity(intent);
    }

    /**
     * Checks run in order: a location must be marked, then the network must be up; only then does
     * it open Cb_health_services with typeService and ParastarId "-999".
     */
    public void khedmat(View view) {
        Intent intent;
        AppUtils.disableBriefly(view);
        // With no marker, the same startActivity at the end opens the message screen instead.
        if (marker != null) {
            if (!isNetworkConnected()) {
                intent = new Intent(MainActivity.this, message.class);
                intent.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);
                return;
            }

            intent = new Intent(this, Cb_health_services.class);
            intent.putExtra("type", typeService);
            intent.putExtra("ParastarId", "-999");

        } else {
            intent = new Intent(this, message.class);
            intent.putExtra("top_message", "لطفا موقعیت درخواست را روی نقشه مشخص کنید");
            intent.putExtra("bottom_message", "");
        }
        startActivity(intent);
    }

    /**
     * Same checks as khedmat, but the service screen receives typeConsult.
     */
    public void moshavere(View view) {
        Intent intent;
        AppUtils.disableBriefly(view);
        if (marker != null) {
            if (!isNetworkConnected()) {
                intent = new Intent(MainActivity.this, message.class);
                intent.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);
                return;
            }

            intent = new Intent(this, Cb_health_services.class);
            intent.putExtra("type", typeConsult);
            intent.putExtra("ParastarId", "-999");

        } else {
            intent = new Intent(this, message.class);
            intent.putExtra("top_message", "لطفا موقعیت درخواست را مشخص نمایید");
            intent.putExtra("bottom_message", "");
        }
        startActivity(intent);
    }

    /**
     * Same checks as moshavere, but it opens the clinic list with typeConsult.
     */
    public void clinic(View view){
        AppUtils.disableBriefly(view);
        Intent intent;
        if (marker != null) {
            if (!isNetworkConnected()) {
                intent = new Intent(MainActivity.this, message.class);
                intent.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);
                return;
            }

            intent = new Intent(this, mjListClinic.class);
            intent.putExtra("type", typeConsult);
            intent.putExtra("ParastarId", "-999");

        } else {
            intent = new Intent(this, message.class);
            intent.putExtra("top_message", "لطفا موقعیت درخواست را مشخص نمایید");
            intent.putExtra("bottom_message", "");
        }
        startActivity(intent);
    }

    private void startLocationUpdates() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    MainActivity.this.requestPermissions(new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);

                return;
            }
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // getLastKnownLocation can return null; it is passed to onLocationChanged, which
                // ignores it.
                lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                this.onLocationChanged(lastLocation);
                // Asks for fixes at least 10000 ms and 10 m apart. It registers only when GPS is
                // on at this moment, and this activity then also gets the provider enabled and
                // disabled callbacks.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the poll and blink loops and the GPS updates, which would otherwise go on for this
        // closed screen.
        pollHandler.removeCallbacks(pollRunnable);
        blinkHandler.removeCallbacks(blinkRunnable);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Shown each time GPS is turned on while this activity is registered for updates.
        Toast.makeText(this, "ارتباط با ماهواره برقرار شد", Toast.LENGTH_SHORT).show();
        Criteria criteria = new Criteria();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String best = null;
        if (locationManager != null) {
            best = locationManager.getBestProvider(criteria, false);
        }
        // The permission request is asynchronous, so the second check right after it still returns
        // early unless access was already granted.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                MainActivity.this.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);

        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Re-enables the location layer and then moves the camera to the fused last location.
        map.setMyLocationEnabled(true);

        moveToCurrentLocation();

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Each time GPS is turned off while registered, the message screen asking to turn it on
        // opens.
        Intent intent = new Intent(MainActivity.this, message.class);
        intent.putExtra("top_message", "لطفا gps خود را روشن کنید");
        intent.putExtra("bottom_message", "");
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // First press with a location set: show the button again and remove the marker, which
        // blocks the launch methods. A press with the button already visible opens the exit
        // screen.
        if(setLocationButton.getVisibility()==View.GONE) {
            setLocationButton.setVisibility(View.VISIBLE);
            if(marker != null) {
                marker.remove();
                marker = null;
            }
        }
        else
            startActivity(new Intent(this, exit.class));

    }

    public void openmenu(View view) {
        AppUtils.disableBriefly(view);
        startActivity(new Intent(this, menu.class));
        // Slide animations for opening the menu screen.
        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
    }

    public void didTapButton(View view) {
        // The view argument is ignored; this always animates the new-request button.
        ImageButton myButton = (ImageButton) findViewById(R.id.btn_newreq);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Replaces the bounce animation's interpolator with the damped cosine one built from these
        // two values.
        DampedCosineInterpolator interpolator = new DampedCosineInterpolator(0.3, 30);
        myAnim.setInterpolator(interpolator);
        myButton.startAnimation(myAnim);
    }

    /**
     * blinkRunnable being null means no blink loop is running; fetchNewRequestCount creates it and
     * clears it.
     */
    public Handler blinkHandler = new Handler();
    public Runnable blinkRunnable;
    /**
     * Runs pollRunnable on the main thread; onDestroy removes it.
     */
    final Handler pollHandler = new Handler();
    public Runnable pollRunnable;
    public void fetchNewRequestCount(){
        SharedPreferences sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The null default tells "no token stored" apart from a stored one; without a token no
        // request is sent.
        String storedToken = sharedPref.getString("token", null);
        if(storedToken != null ) {
            // The token is read again here, and since it exists the default is never used.
            token = sharedPref.getString("token", "No name defined");
            RequestQueue requestQueue = AppUtils.requestQueue(MainActivity.this);
            JSONObject jsonpost = new JSONObject();
            try {
                jsonpost.put("token", token);
            } catch (JSONException e) {
            }
            String url = baseUrl + "/request/api/get-mj-newreq";
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                public String reqCount = "0";
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        String error = response.getString("error");
                        // An "error" of "true" clears the badge text. If no blink loop is running
                        // it returns early; otherwise it stops the loop and hides the button.
                        if( error.equals("true")){

                            newCountView.setText("");
                            if(blinkRunnable == null)return;

                            blinkHandler.removeCallbacks(blinkRunnable);
                            blinkRunnable = null;
                            newRequestButton.setVisibility(View.GONE);
                            return;
                        }
                        // For example, a ReqCount of "3" shows 3 on the badge and starts the blink
                        // loop once; later polls only change the text.
                        reqCount = response.getString("ReqCount");
                        newCountView.setText(reqCount);
                        newCountView.setVisibility(View.VISIBLE);
                        if(blinkRunnable == null) {
                            blinkRunnable = new Runnable() {
                                public void run() {
                                    newRequestButton.setVisibility(View.VISIBLE);
                                    newCountView.setVisibility(View.VISIBLE);
                                    // Every 4000 ms it makes both views visible again and replays
                                    // the bounce on the button.
                                    didTapButton(newRequestButton.getRootView());
                                    blinkHandler.postDelayed(blinkRunnable, 4000);
                                }
                            };
                            blinkHandler.post(blinkRunnable);
                        }
                    }
                    catch (JSONException e) {
                        newCountView.setText("");
                        if(blinkRunnable == null)return;
                        blinkHandler.removeCallbacks(blinkRunnable);
                        blinkRunnable = null;
                        newRequestButton.setVisibility(View.GONE);
                    }

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error the badge gets a single space and any running blink loop
                    // is stopped.
                    newCountView.setText(" ");
                    if(blinkRunnable == null)return;
                    blinkHandler.removeCallbacks(blinkRunnable);
                    blinkRunnable = null;
                    newRequestButton.setVisibility(View.GONE);


                }
            };
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonpost, listener, errorListener);
            // Each attempt may take up to 40000 ms, with Volley's default retry count and backoff
            // multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy (40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,   DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        }
    }

    /**
     * True when the active network (mobile or Wi-Fi) is connected; a connecting state counts as
     * connected, as in NetworkChecker.
     */
    public  boolean isNetworkConnected () {
        return NetworkChecker.isOnline(this);
    }

    public void showUpdateDialog(){
        String message = "نسخه جدیدی از برنامه تولید شده است. حتما آنرا دانلود و نصب نمایید";
        // The built-in text depends on mandatory, and a non-blank updateMessage from the server
        // replaces it.
        if (mandatory==1) {
            message = "نسخه جدیدی از برنامه تولید شده است. حتما آنرا دانلود و نصب نمایید";
        }

        else {
            message = "نسخه جدیدی از برنامه در دسترس است لطفا دانلود و نصب نمایید";
        }
        if(updateMessage != null && !updateMessage.trim().equals(""))message = updateMessage;
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

        alert.setMessage(message)
                .setPositiveButton("دانلود", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Opens the server-provided download link with whatever app handles
                        // ACTION_VIEW for it.
                        i.setData(Uri.parse(MainActivity.downloadLink));
                        startActivity(i);

                    }
                })
                .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a required update, pressing cancel shows the toast and closes this
                        // screen.
                        if(mandatory==1) {
                            Toast.makeText(getApplicationContext(), "نصب این نسخه از برنامه اجباری است. لطفا جهت اجرای برنامه ابتدا آنرا برزرسانی کنید.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener runs however the dialog closes, including after
                        // either button, so for a required update this screen finishes whatever
                        // the user picks.
                        if(mandatory==1) {
                            Toast.makeText(getApplicationContext(), "نصب این نسخه از برنامه اجباری است. لطفا جهت اجرای برنامه ابتدا آنرا برزرسانی کنید.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling with back or an outside tap on a required update also closes
                        // the screen.
                        if(mandatory==1) {
                            Toast.makeText(getApplicationContext(), "نصب این نسخه از برنامه اجباری است. لطفا جهت اجرای برنامه ابتدا آنرا برزرسانی کنید.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                })
                .create().show();
    }

    public void checkFinishedRequest(){
        SharedPreferences sharedPref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String storedToken = sharedPref.getString("token", null);
        if(storedToken != null ) {
            token = sharedPref.getString("token", "No name defined");
            RequestQueue requestQueue = AppUtils.requestQueue(this);
            JSONObject jsonpost = new JSONObject();
            try {
                jsonpost.put("token", token);
            } catch (JSONException e) {
            }
            // This URL comes from the site_url resource, not from baseUrl.
            String url = getResources().getString(R.string.site_url) + "/request/api/get-mj-finished-khadamat4emtiaz";
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        String error = response.getString("error");
                        // An "error" of "true" means there is no finished request to rate.
                        if( error.equals("true")) return;
                        // If any of the eight fields is missing, the JSONException stops the
                        // rating screen from opening.
                        Intent intent = new Intent(MainActivity.this, emtiaz.class);
                        intent.putExtra("ReqSeq", response.getString("ReqSeq"));
                        intent.putExtra("ReqDetailSeq", response.getString("ReqDetailSeq"));
                        intent.putExtra("TarikhReq", response.getString("TarikhReq"));
                        intent.putExtra("KhedmatName", response.getString("KhedmatName"));
                        intent.putExtra("ParastarId", response.getString("ParastarId"));
                        intent.putExtra("ParastarNameFamily", response.getString("ParastarNameFamily"));
                        intent.putExtra("ParastarPic", response.getString("ParastarPic"));
                        intent.putExtra("BimarNameFamily", response.getString("BimarNameFamily"));
                        // Request code 2 is what onActivityResult looks for.
                        startActivityForResult(intent, 2, null);


                    }
                    catch (JSONException e) {
                    }

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonpost, listener, errorListener);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy (40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,   DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // After a rating returns RESULT_OK it checks again, so several finished requests are shown
        // one after another; any other result ends the chain.
        if (requestCode == 2) {
            if(resultCode == RESULT_OK){
                checkFinishedRequest();

            }
        }
    }

}
