package ir.belvotra.madadjoo;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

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
        backend = new Backend().start(Uri.parse(app.getString(R.string.url)).getPort());
        MainActivity.marker = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A registered user whose token the app holds, as after the SMS sign-up. */
    protected String signIn(String codeMelli, String mobile) {
        String token = backend.addUser(codeMelli, mobile);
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

    /** Runs the main looper while the stand-in answers, until the condition holds (10 s at most). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done);
    }

    /** Waits for the next screen the app opens. */
    protected Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
