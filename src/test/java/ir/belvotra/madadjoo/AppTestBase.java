package ir.belvotra.madadjoo;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Runs each test on Robolectric with the backend stand-in listening where R.string.url points. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Listening on the port of R.string.url lets the app's own requests reach this backend
        // unchanged.
        backend = new Backend().start(Uri.parse(app.getString(R.string.url)).getPort());
        // A static field keeps the previous test's value. Tests wait for it to turn non-null, so
        // each test starts it at null.
        MainActivity.marker = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A registered user whose token the app holds, as after the SMS sign-up. */
    protected String signIn(String codeMelli, String mobile) {
        String token = backend.addUser(codeMelli, mobile);
        // commit writes at once, so the app's first request in the test already carries the token
        // and status_user "1".
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("status_user", "1").putString("token", token).commit();
        return token;
    }

    /** The device has granted the location permissions and has this GPS fix. */
    protected void gpsFix(double latitude, double longitude) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Mobile data connected or not (Wi-Fi off), as the apps' network checks read it. */
    protected void online(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, connected);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Wi-Fi is set disconnected explicitly, so a check that reads either network sees the
        // device offline.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected ? mobile : null);
    }

    /** A device with no mobile network at all (a Wi-Fi-only tablet), connected by Wi-Fi. */
    protected void wifiOnly() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // A check that reads the mobile network's info gets null here.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper while the stand-in answers, until the condition holds (10 s at most). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean done;
        // The condition is read before the clock, so one met at the last moment still passes. done
        // keeps the last reading.
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            // Volley delivers answers through the main looper, so it must run for callbacks to
            // fire. The 10 ms sleep gives the backend's thread time to answer.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done);
    }

    /** The row at this position of the screen's list, once the stand-in's answer has filled it. */
    protected View row(Activity a, int listId, int position) throws InterruptedException {
        RecyclerView list = a.findViewById(listId);
        // Positions count from 0, so position 0 waits for one row.
        waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Touches the view's centre on the screen as a finger does (scrolled into sight first): down and up through the activity's window. */
    protected void tap(View view) {
        // Advancing looper time by 2 s lets a disabled view come back before the touch.
        if (!view.isEnabled()) ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the app's guard against double taps
        ShadowLooper.idleMainLooper();
        // Scrolls the view into sight so its centre lies inside the window the touch is sent to.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        Context context = view.getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a 200×50 view at (100, 300) is touched at (200, 325).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            ((Activity) context).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next screen the app opens. */
    protected Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields each started
        // screen once. The array carries the value out of the lambda.
        waitUntil(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
