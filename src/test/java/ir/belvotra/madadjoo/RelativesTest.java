/*
 * Exercises the relatives screen, profiles. It adds, edits and removes relatives through the
 * backend, then restarts itself to show the refreshed list. rows() binds every adapter item into a
 * fresh holder, so rows can be read no matter how many the RecyclerView has laid out. restarted()
 * checks that the old instance finished and builds the new one from the Intent it started. The
 * static profiles.mode and MainActivity.token are set before the first screen is built.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class RelativesTest extends AppTestBase {
    /**
     * The same number PatientProfilesTest signs in, so the backend's profile list here also starts
     * with the user's own profile.
     */
    static final String MOBILE = "09121234567";

    private profiles open(Intent intent) {
        return Robolectric.buildActivity(profiles.class, intent).setup().get();
    }

    /** The rows the screen lists, each bound by its adapter as the list shows it. */
    private View[] rows(profiles screen) {
        RecyclerView list = screen.findViewById(R.id.recyceler_profile);
        // Unchecked cast: only createViewHolder and bindViewHolder are needed, and they work for
        // any holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        View[] rows = new View[adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // View type 0 for every row, and each holder is new, so no two rows share a view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows[i] = holder.itemView;
        }
        return rows;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen restarts itself after the stand-in's answer: the restarted one, read from the local table. */
    private profiles restarted(profiles screen) throws Exception {
        Intent again = nextActivity();
        // The old instance must have finished, and the Intent it started must target profiles
        // again.
        assertTrue(screen.isFinishing());
        assertEquals(profiles.class.getName(), again.getComponent().getClassName());
        return open(again);
    }

    private void type(profiles screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** On a phone's screen (the default one is too short for the whole form, so its gender buttons get no height). */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void addEditAndDeleteARelative() throws Exception {
        MainActivity.baseUrl = app.getString(R.string.url);
        MainActivity.token = signIn("0012345678", MOBILE);
        profiles.mode = "add";
        profiles screen = open(new Intent(app, profiles.class));
        // A new user has no rows, because the own profile is not listed on this screen even though
        // the backend holds it.
        assertEquals(0, rows(screen).length);

        type(screen, R.id.et_profile_nesbat, "پدر");
        type(screen, R.id.et_profile_name, "علی");
        type(screen, R.id.et_profile_family, "رضایی");
        type(screen, R.id.et_profile_codemeli, "0011111111");
        type(screen, R.id.et_profile_phoneNumber, "09120000001");
        screen.findViewById(R.id.btn_add_user).performClick();
        screen = restarted(screen);
        View[] rows = rows(screen);
        assertEquals(1, rows.length);
        assertEquals("پدر|نام: علی|نام خانوادگی: رضایی|کد ملی: 0011111111|شماره همراه: 09120000001",
                text(rows[0], R.id.model_profile_nesbat) + "|" + text(rows[0], R.id.model_profile_name) + "|"
                        + text(rows[0], R.id.model_profile_family) + "|" + text(rows[0], R.id.model_profile_codemelli)
                        + "|" + text(rows[0], R.id.model_profile_phone));
        // Two profiles on the backend: the own profile plus the new relative.
        assertEquals(2, backend.profiles(MOBILE).size());

        // A row's edit button loads that relative into the form and relabels the add button, which
        // then saves changes instead of adding.
        rows[0].findViewById(R.id.btn_update_user).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_profile_name).getVisibility());
        assertEquals("ویرایش", ((TextView) screen.findViewById(R.id.btn_add_user)).getText().toString());
        assertEquals("علی", ((EditText) screen.findViewById(R.id.et_profile_name)).getText().toString());
        // The chosen rd_men is saved as the gender checked below.
        tap(screen.findViewById(R.id.rd_men));
        type(screen, R.id.et_profile_name, "حسن");
        screen.findViewById(R.id.btn_add_user).performClick();
        screen = restarted(screen);
        assertEquals("نام: حسن", text(rows(screen)[0], R.id.model_profile_name));
        assertEquals("حسن مرد", backend.profiles(MOBILE).get(1).name + " " + backend.profiles(MOBILE).get(1).gender);
        // After the edit the static mode is add again, so the next save would add a new relative.
        assertEquals("add", profiles.mode);

        // Removing asks through a MaterialDialog; its positive action deletes the relative and
        // restarts the screen.
        rows(screen)[0].findViewById(R.id.btn_remove_user).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, rows(restarted(screen)).length);
        assertEquals(1, backend.profiles(MOBILE).size());
    }
}
