/*
 * Covers the menu screen, the exit and message dialogs, the invite screen and E_map. The menu test
 * clicks each button in menu_items in layout order and records the short class name of each
 * started screen, so adding, removing or reordering entries changes the expected list. Invite
 * needs a sign-in and the network before it shows and shares the user's code. E_map follows
 * simulated GPS fixes and must drop its location listeners when destroyed.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuAndInviteTest extends AppTestBase {

    private Intent assertOpens(Class<?> screen) throws InterruptedException {
        Intent next = nextActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void menuButtonOpensTheMenuAndEachEntryItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_menu).performClick();
        Intent opened = assertOpens(menu.class);
        // The menu must open with the slide_from_up enter animation.
        assertEquals(R.anim.slide_from_up, Shadows.shadowOf(main).getPendingTransitionEnterAnimationResourceId());

        ViewGroup entries = Robolectric.buildActivity(menu.class, opened).setup().get().findViewById(R.id.menu_items);
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            assertTrue(entry.getText().length() > 0);
            entry.performClick();
            Intent next = nextActivity();
            // getShortClassName gives ".name" for classes in the app package, so substring(1)
            // drops the leading dot; for example ".score" becomes "score".
            screens.add(next.getComponent().getShortClassName().substring(1));
            // From the menu, LastKhadamat gets "Old", whereas the main screen's new-request button
            // passes "New".
            if (next.getComponent().getClassName().equals(LastKhadamat.class.getName()))
                assertEquals("Old", next.getStringExtra("NewOld"));
        }
        assertEquals(Arrays.asList("profiles_list", "profiles", "LastKhadamat", "invite_freinds", "B_register", "E_map",
                "F_factor", "score", "D_doctorInHome", "D_parastar", "D_Patient_care", "D_Physiotherapist", "D_Psychologist",
                "D_Nutrition", "D_LifeStyle", "D_pregnant_Mother", "D_child"), screens);
    }

    @Test
    public void exitAndMessageClose() {
        // Both buttons, yes and no, must finish the exit screen; a fresh instance is built for
        // each.
        for (int button : new int[] {R.id.exit_yes_btn, R.id.exit_no_btn}) {
            Activity exit = Robolectric.buildActivity(exit.class).setup().get();
            exit.findViewById(button).performClick();
            assertTrue(exit.isFinishing());
        }
        Activity shown = Robolectric.buildActivity(message.class, new Intent(app, message.class)
                .putExtra("top_message", "بالا").putExtra("bottom_message", "پایین")).setup().get();
        assertEquals("بالا", ((TextView) shown.findViewById(R.id.message_top_txt)).getText().toString());
        assertEquals("پایین", ((TextView) shown.findViewById(R.id.message_bottom_txt)).getText().toString());
        shown.findViewById(R.id.message_ok_btn).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void inviteSharesTheReferralCodeOnceItHasCome() throws Exception {
        MainActivity.baseUrl = app.getString(R.string.url);
        invite_freinds invite = Robolectric.buildActivity(invite_freinds.class).setup().get();
        // With nobody signed in, opening the screen already shows the sign-up message.
        assertEquals("لطفا ابتدا در برنامه ثبت نام کنید.", assertOpens(message.class).getStringExtra("top_message"));
        online(false);
        // Offline, the invite button shows the connection message instead of fetching.
        tap(invite.findViewById(R.id.code_moaref_btn_invite));
        assertEquals("ارتباط شما با اینترنت برقرار نیست!", assertOpens(message.class).getStringExtra("top_message"));

        online(true);
        signIn("0011223344", "09123334455");
        String code = backend.user("09123334455").userId;
        // The first tap after sign-in fetches the code into the userid view, and only a tap after
        // it has arrived opens the share chooser.
        tap(invite.findViewById(R.id.code_moaref_btn_invite));
        TextView userId = invite.findViewById(R.id.userid);
        waitUntil(() -> userId.getText().toString().contains(code));
        tap(invite.findViewById(R.id.code_moaref_btn_invite));
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The code must stand with a space on each side in the shared text, so a longer number
        // that merely contains it does not pass.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" " + code + " "));
    }

    @Test
    public void eMapFollowsTheGpsLocation() {
        gpsFix(36.3, 59.6);
        ActivityController<E_map> opened = Robolectric.buildActivity(E_map.class).setup();
        E_map screen = opened.get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(36.3, 59.6), map[0].getCameraPosition().target);

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(36.35);
        moved.setLongitude(59.65);
        // The fix is dated five seconds ahead, so it is later than the current time.
        moved.setTime(System.currentTimeMillis() + 5000);
        Shadows.shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(moved);
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(36.35, 59.65), map[0].getCameraPosition().target);
        // Following a new fix also sets the camera zoom to 12.
        assertEquals(12, map[0].getCameraPosition().zoom, 0);

        opened.pause().stop().destroy();
        // Destroying the screen must unregister every location listener it added.
        assertTrue(Shadows.shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eMapWithOnlyTheApproximateLocationOpens() {
        gpsFix(36.3, 59.6);
        // With fine location denied, E_map still opens and registers no location listener.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(E_map.class).setup();
        assertTrue(Shadows.shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
