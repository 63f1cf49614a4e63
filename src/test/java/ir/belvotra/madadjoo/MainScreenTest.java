/*
 * Drives MainActivity under Robolectric across several behaviours. They cover the marker and
 * address from the last or chosen location, the fallback camera with no location, and the service
 * buttons' location and network checks. They also cover update dialogs driven by the backend
 * version, the new-request counter, rating finished services through emtiaz, and stopping polling
 * and GPS when the screen closes. MainActivity keeps marker, latitude, longitude, credit and
 * serverVersion in static fields, so tests read or reset them directly. open builds the screen and
 * drains the main looper, and assertOpens and assertMessage check the next started activity.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ir.belvotra.madadjoo.clinic.mjListClinic.mjListClinic;

public class MainScreenTest extends AppTestBase {
    static final String MOBILE = "09121112233";

    /** Robolectric's Geocoder answering every place with its coordinates as the address line. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Replaces getFromLocation so reverse lookup needs no network and returns "lat,lng" as the
         * address line; 36.3 and 59.6 give "36.3,59.6", which the marker test compares with
         * tv_adress.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during start-up before the test reads any view.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private GoogleMap mapOf(MainActivity main) {
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda; it stays null unless the looper is idled before returning.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    private Intent assertOpens(Class<?> screen) throws InterruptedException {
        Intent next = nextActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Checks that the next started screen is message and that its top_message extra equals top.
     */
    private void assertMessage(String top) throws InterruptedException {
        assertEquals(top, assertOpens(message.class).getStringExtra("top_message"));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void markerFromLastLocationSetLocationAndBack() throws Exception {
        gpsFix(36.3, 59.6);
        MainActivity main = open();
        View setLocation = main.findViewById(R.id.btn_set_location_on_map);
        TextView address = main.findViewById(R.id.tv_adress);
        assertEquals(new LatLng(36.3, 59.6), MainActivity.marker.getPosition());
        assertEquals(36.3, MainActivity.latitude, 0);
        assertEquals(59.6, MainActivity.longitude, 0);
        assertEquals("36.3,59.6", address.getText().toString());
        assertEquals(View.GONE, setLocation.getVisibility());

        // Back with a marker set clears the marker and shows the set-location button again instead
        // of leaving the screen.
        main.onBackPressed();
        assertNull(MainActivity.marker);
        assertEquals(View.VISIBLE, setLocation.getVisibility());
        // After the camera moves, tapping set-location puts the marker at the camera target and
        // the address follows it.
        mapOf(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.25, 59.5), 15));
        setLocation.performClick();
        assertEquals(new LatLng(36.25, 59.5), MainActivity.marker.getPosition());
        assertEquals("36.25,59.5", address.getText().toString());
        assertEquals(View.GONE, setLocation.getVisibility());

        // The first back clears the marker; the second, with none left, opens the exit screen.
        main.onBackPressed();
        main.onBackPressed();
        assertOpens(exit.class);
    }

    @Test
    public void noLastLocationFallsBackAndGpsOffAsksToTurnItOn() throws Exception {
        // Permission is granted but the GPS provider is off and no fix exists, so the map falls
        // back to a fixed target at zoom 14 and the current-location button asks for GPS.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = open();
        CameraPosition camera = mapOf(main).getCameraPosition();
        assertEquals(new LatLng(36.291395, 59.5842273), camera.target);
        assertEquals(14, camera.zoom, 0);
        assertNull(MainActivity.marker);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_set_location_on_map).getVisibility());
        main.findViewById(R.id.btn_current_location).performClick();
        assertMessage("ابتدا GPS دستگاه خود را روشن کنید");
    }

    @Test
    public void serviceButtonsNeedALocationThenTheNetwork() throws Exception {
        MainActivity main = open();
        // All three service buttons apply the same order of checks: a location must be chosen
        // first, then the device must be online.
        int[] buttons = {R.id.btn_khedmat, R.id.btn_moshavere, R.id.btn_clinic};
        for (int id : buttons) assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        main.findViewById(R.id.btn_khedmat).performClick();
        assertMessage("لطفا موقعیت درخواست را روی نقشه مشخص کنید");
        main.findViewById(R.id.btn_moshavere).performClick();
        assertMessage("لطفا موقعیت درخواست را مشخص نمایید");
        main.findViewById(R.id.btn_clinic).performClick();
        assertMessage("لطفا موقعیت درخواست را مشخص نمایید");

        // Tapping set-location with no marker pins one at the camera target, which passes the
        // location check for the taps that follow.
        main.findViewById(R.id.btn_set_location_on_map).performClick();
        online(false);
        for (int id : buttons) {
            main.findViewById(id).performClick();
            assertMessage("ارتباط شما با اینترنت برقرار نیست!");
        }
        online(true);
        main.findViewById(R.id.btn_khedmat).performClick();
        assertEquals(1, assertOpens(Cb_health_services.class).getIntExtra("type", 0));
        main.findViewById(R.id.btn_moshavere).performClick();
        assertEquals(2, assertOpens(Cb_health_services.class).getIntExtra("type", 0));
        main.findViewById(R.id.btn_clinic).performClick();
        assertEquals("-999", assertOpens(mjListClinic.class).getStringExtra("ParastarId"));
    }

    /**
     * Reads the message view of the most recent AlertDialog and expects one to have been shown.
     */
    static String dialogMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionOffersTheUpdateAndCreditLoads() throws Exception {
        signIn("0011223344", MOBILE);
        backend.setCredit(MOBILE, 35000);
        backend.setVersion(2, "https://127.0.0.1/app.apk", 0, "");
        // credit is static, so it is cleared first; otherwise the wait could pass on a value left
        // over from an earlier screen.
        MainActivity.credit = null;
        MainActivity main = open();
        // Waits for both the credit answer and the version dialog, which arrive separately.
        waitUntil(() -> "35000".equals(MainActivity.credit) && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("نسخه جدیدی از برنامه در دسترس است لطفا دانلود و نصب نمایید", dialogMessage());
        // The positive button of the optional update starts a view intent for the download url,
        // and the main screen stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = nextActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://127.0.0.1/app.apk", download.getDataString());
        assertFalse(main.isFinishing());

        // With version 3 and the mandatory flag, the negative button finishes the screen.
        backend.setVersion(3, "https://127.0.0.1/app.apk", 1, "");
        Activity mandatory = open();
        // Compares by identity with the previous dialog, since getLatestAlertDialog keeps
        // returning the old one until a new dialog appears.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("نسخه جدیدی از برنامه تولید شده است. حتما آنرا دانلود و نصب نمایید", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mandatory.isFinishing());

        AlertDialog mandatoryDialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no download url but a non-empty text, the dialog shows that text as its message.
        backend.setVersion(4, null, 0, "نسخه ۴: پرداخت آسان تر");
        open();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != mandatoryDialog);
        assertEquals("نسخه ۴: پرداخت آسان تر", dialogMessage());

        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        backend.setVersion(1, null, 0, "");
        // serverVersion is reset so the wait can tell when this run's answer has arrived; version
        // 1 must raise no dialog, so the latest dialog is still the previous one.
        MainActivity.serverVersion = 0;
        open();
        waitUntil(() -> MainActivity.serverVersion == 1);
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newRequestsShowTheirCountAndOpenTheReservedList() throws Exception {
        MainActivity main = open();
        TextView count = main.findViewById(R.id.countNew);
        View button = main.findViewById(R.id.btn_newreq);
        // "?" marks the counter so the test sees the empty text set after sign-in, not text left
        // by the layout.
        count.setText("?");
        signIn("0011223344", MOBILE);
        // Advances the looper clock by ten seconds so the periodic new-request poll runs.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitUntil(() -> count.getText().length() == 0);
        assertEquals(View.GONE, button.getVisibility());

        backend.addRequest(MOBILE, 5);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitUntil(() -> "1".contentEquals(count.getText()) && button.getVisibility() == View.VISIBLE);
        button.performClick();
        assertEquals("New", assertOpens(LastKhadamat.class).getStringExtra("NewOld"));
    }

    @Test
    public void finishedServiceIsRatedAndTheNextOneOffered() throws Exception {
        signIn("0011223344", MOBILE);
        // Two finished requests with helper "101": the first is offered for rating on opening, and
        // the second only after the first rating returns RESULT_OK.
        int first = backend.addRequest(MOBILE, 5), second = backend.addRequest(MOBILE, 2);
        for (int seq : new int[] {first, second}) {
            backend.assignHelper(seq, "101");
            backend.finish(seq);
        }
        MainActivity main = open();
        Intent rate = assertOpens(emtiaz.class);
        assertEquals("" + first, rate.getStringExtra("ReqSeq"));
        assertEquals("101", rate.getStringExtra("ParastarId"));
        emtiaz screen = Robolectric.buildActivity(emtiaz.class, rate).setup().get();
        // Saving with no score chosen shows a message and stores no score on the backend.
        tap(screen.findViewById(R.id.btn_save));
        assertMessage("لطفا ابتدا امتیاز مددکار را مشخص کنید.");
        assertNull(backend.request(first).emtiaz);

        // Choosing 8 sets its caption and coloured background, while circle 9 above it keeps the
        // plain circle drawable.
        screen.findViewById(R.id.emtiaz8).performClick();
        assertEquals("خوب", ((TextView) screen.findViewById(R.id.emtiaz_caption)).getText().toString());
        assertEquals(R.drawable.circle_yellow2green,
                Shadows.shadowOf(screen.findViewById(R.id.emtiaz8).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circle, Shadows.shadowOf(screen.findViewById(R.id.emtiaz9).getBackground()).getCreatedFromResId());
        ((EditText) screen.findViewById(R.id.emtiaz_nazar)).setText("دقیق و مهربان");
        tap(screen.findViewById(R.id.btn_save));
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(Integer.valueOf(8), backend.request(first).emtiaz);
        assertEquals("دقیق و مهربان", backend.request(first).nazar);

        // Handing RESULT_OK for the rating intent back to the main screen makes it open the next
        // unrated request.
        Shadows.shadowOf(main).receiveResult(rate, Activity.RESULT_OK, null);
        assertEquals("" + second, assertOpens(emtiaz.class).getStringExtra("ReqSeq"));
    }

    @Test
    public void ratingSurvivesRecreation() throws Exception {
        signIn("0011223344", MOBILE);
        int seq = backend.addRequest(MOBILE, 5);
        backend.assignHelper(seq, "101");
        backend.finish(seq);
        open();
        ActivityController<emtiaz> rating = Robolectric.buildActivity(emtiaz.class, assertOpens(emtiaz.class)).setup();
        // recreate destroys and rebuilds the activity, so the service name and saving are checked
        // on the rebuilt instance.
        rating.recreate();
        emtiaz screen = rating.get();
        assertEquals("تزریقات", ((TextView) screen.findViewById(R.id.emtiaz_khedmat)).getText().toString());
        tap(screen.findViewById(R.id.emtiaz9));
        tap(screen.findViewById(R.id.btn_save));
        waitUntil(screen::isFinishing);
        assertEquals(Integer.valueOf(9), backend.request(seq).emtiaz);
    }

    @Test
    public void wifiOnlyDeviceCountsAsOnline() throws Exception {
        MainActivity main = open();
        tap(main.findViewById(R.id.btn_set_location_on_map));
        // With only a Wi-Fi connection the khedmat button must still treat the device as online
        // and open the services screen.
        wifiOnly();
        tap(main.findViewById(R.id.btn_khedmat));
        assertEquals(1, assertOpens(Cb_health_services.class).getIntExtra("type", 0));
    }

    @Test
    public void closedMainScreenStopsPollingAndGps() throws Exception {
        signIn("0011223344", MOBILE);
        gpsFix(36.3, 59.6);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        LocationManager gps = app.getSystemService(LocationManager.class);
        assertFalse(Shadows.shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        AtomicInteger polls = new AtomicInteger();
        // Counts only queued requests to the new-request endpoint, so other traffic does not
        // affect the poll count.
        AppUtils.requestQueue(app).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/request/api/get-mj-newreq"))
                polls.incrementAndGet();
        });
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(polls.get() > 0);

        // After destroy, thirty seconds of looper time must queue no poll and leave no GPS request
        // registered.
        screen.pause().stop().destroy();
        polls.set(0);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(0, polls.get());
        assertTrue(Shadows.shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
