/*
 * Drives the patient-profile screens under Robolectric against the test backend. profiles_list is
 * built and then waited on until its adapter is set. Rows are read as name, relation and
 * background parity. profile_details is opened by tapping a button and building the activity that
 * the tap started. Each test first signs in the same mobile number in user(), so
 * backend.profiles(MOBILE) holds the user's own profile at index 0 and any added profile after it.
 * Confirm dialogs are answered through yes(), which returns the message screen opened next.
 * Results are handed back by hand with receiveResult.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

public class PatientProfilesTest extends AppTestBase {
    /**
     * The number signed in before each test, and the key for every backend.profiles lookup in this
     * class.
     */
    static final String MOBILE = "09121234567";

    @Before
    public void user() {
        // Set before signIn and before any screen is built, so every screen reads the URL from the
        // app resources rather than a value left in the static field.
        MainActivity.baseUrl = app.getString(R.string.url);
        signIn("0012345678", MOBILE);
    }

    private profiles_list list() throws Exception {
        // setup() takes the activity through create, start and resume. The list loads
        // asynchronously, so the wait for a non-null adapter lets later row reads see the loaded
        // data.
        profiles_list list = Robolectric.buildActivity(profiles_list.class).setup().get();
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recycler_profiles_list)).getAdapter() != null);
        return list;
    }

    private String rowText(profiles_list list, int i) throws InterruptedException {
        View row = row(list, R.id.recycler_profiles_list, i);
        // getCreatedFromResId gives the drawable resource the row background was made from, which
        // is how the row's parity is read; any other resource is reported as ?.
        int background = Shadows.shadowOf(((ImageView) row.findViewById(R.id.profiles_list_background_image)).getDrawable()).getCreatedFromResId();
        // Joins the three parts with |, e.g. a freshly signed-in user's first row reads as the
        // placeholder name, the own-profile relation and even.
        return ((TextView) row.findViewById(R.id.profiles_list_NameFamily)).getText() + "|"
                + ((TextView) row.findViewById(R.id.profiles_list_Nesbat)).getText() + "|"
                + (background == R.drawable.profiles_list_model_even ? "even" : background == R.drawable.profiles_list_model_odd ? "odd" : "?");
    }

    /** Opens profile_details as the list does (add button or row), for result 1. */
    private profile_details details(View button) throws Exception {
        // tap lets the click's work run first; the Intent it started is then used to build
        // profile_details, so the screen gets the same extras the list put in.
        tap(button);
        return Robolectric.buildActivity(profile_details.class, nextActivity()).setup().get();
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void collect(View view, List<NumberPicker> into) {
        // Depth-first, so pickers are collected in layout order; for the birth-date dialog that
        // order is day, month, year, which the test relies on.
        if (view instanceof NumberPicker) into.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
    }

    /** Answers the dialog the screen shows last with yes; returns what the screen opens then. */
    private Intent yes() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the screen starts the message screen, whose Intent carries the
        // text under top_message.
        return nextActivity();
    }

    private Backend.Bimar profile(int i) {
        // Index 0 is the user's own profile; index 1 is the one this class adds.
        return backend.profiles(MOBILE).get(i);
    }

    @Test
    public void addEditAndDeleteAPatientProfile() throws Exception {
        profiles_list list = list();
        // A freshly signed-in user has a single row: the own profile, with a placeholder name and
        // the even background.
        assertEquals("---------|خودم|even", rowText(list, 0));

        profile_details add = details(list.findViewById(R.id.profiles_list_button_add_iv));
        // Delete is hidden while adding and shown while editing, as asserted further down.
        assertEquals(View.GONE, add.findViewById(R.id.btn_delete).getVisibility());
        type(add, R.id.profile_details_Name, "مریم");
        type(add, R.id.profile_details_Family, "احمدی");
        type(add, R.id.profile_details_CodeMelli, "0022222222");
        // Position 4 is stored as B-, as the profile(1) check below shows.
        add.bloodSpinner.setSelection(4);
        add.findViewById(R.id.btn_female).performClick();
        add.findViewById(R.id.profile_details_TarikhTavalod).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> dayMonthYear = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), dayMonthYear);
        // Values go in as year, month, day. The month picker counts from zero, so 2 appears as 03
        // in 1370/03/05.
        dayMonthYear.get(2).setValue(1370);
        dayMonthYear.get(1).setValue(2);
        dayMonthYear.get(0).setValue(5);
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1370/03/05", ((TextView) add.findViewById(R.id.profile_details_TarikhTavalod)).getText().toString());

        add.findViewById(R.id.profile_details_ProfilePic_layout).performClick();
        Intent chooser = nextActivity();
        // The photo button opens a chooser; the GET_CONTENT request is wrapped inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // The hint makes the picked image decode as 1400x700. After saving and reopening, the
        // photo shows at 350x175, a quarter in each dimension.
        ShadowBitmapFactory.provideWidthAndHeightHints(picture, 1400, 700);
        Shadows.shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));

        tap(add.findViewById(R.id.btn_save));
        // yes() confirms the save dialog; the success text arrives on the message screen, and the
        // details screen then returns RESULT_OK.
        assertEquals("پروفایل با موفقیت ثبت شد", yes().getStringExtra("top_message"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        assertEquals("مریم احمدی B- زن 1370/03/05", profile(1).name + " " + profile(1).family + " " + profile(1).blood
                + " " + profile(1).gender + " " + profile(1).birth);
        // profiles_list finishes itself when its details screen returns RESULT_OK, so a new list
        // is built to see the added row.
        Shadows.shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());

        list = list();
        // The second row has the odd background and the relation placeholder, because no relation
        // was typed.
        assertEquals("مریم احمدی|---------|odd", rowText(list, 1));
        profile_details edit = details(row(list, R.id.recycler_profiles_list, 1).findViewById(R.id.profiles_list_btn));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_delete).getVisibility());
        assertEquals("B-", edit.bloodSpinner.getSelectedItem());
        assertTrue(((RadioButton) edit.findViewById(R.id.btn_female)).isChecked());
        ImageView photo = edit.findViewById(R.id.profile_details_ProfilePic);
        // The stored photo loads asynchronously; the wait ends once a bitmap has been set.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(350, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(175, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        type(edit, R.id.profile_details_BimarNesbat, "مادر");
        tap(edit.findViewById(R.id.btn_save));
        assertEquals("تغییرات پروفایل ذخیره شد", yes().getStringExtra("top_message"));
        assertEquals("مادر مریم", profile(1).nesbat + " " + profile(1).name);

        // Opened from a row of the same list instance, which was not rebuilt after the edit.
        profile_details delete = details(row(list, R.id.recycler_profiles_list, 1).findViewById(R.id.profiles_list_btn));
        tap(delete.findViewById(R.id.btn_delete));
        assertEquals("پروفایل حذف شد", yes().getStringExtra("top_message"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(delete).getResultCode());
        // Only the own profile remains on the backend.
        assertEquals(1, backend.profiles(MOBILE).size());
    }

    @Test
    public void aListThatCannotLoadOpensTheMessageScreen() throws Exception {
        // With the backend stopped, the list cannot load and starts the message screen with a
        // single period as its text.
        backend.stop();
        Robolectric.buildActivity(profiles_list.class).setup();
        Intent shown = nextActivity();
        assertEquals(message.class.getName(), shown.getComponent().getClassName());
        assertEquals(".", shown.getStringExtra("top_message"));
    }

    @Test
    public void unchangedSaveSendsNothingAndTheOwnProfileStays() throws Exception {
        profiles_list list = list();
        profile_details own = details(row(list, R.id.recycler_profiles_list, 0).findViewById(R.id.profiles_list_btn));
        tap(own.findViewById(R.id.btn_save));
        // No dialog at all: saving an unchanged profile skips the confirm, and the screen finishes
        // with RESULT_CANCELED.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(own.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(own).getResultCode());

        own = details(row(list, R.id.recycler_profiles_list, 0).findViewById(R.id.profiles_list_btn));
        // Even with a field changed, deleting the own profile is refused after the confirm.
        type(own, R.id.profile_details_BimarNesbat, "پدر");
        tap(own.findViewById(R.id.btn_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the toast posted after the dialog click is shown.
        ShadowLooper.idleMainLooper();
        assertEquals("هر کاربر باید یک پروفایل خودم داشته باشد و امکان حذف این پروفایل وچود ندارد.", ShadowToast.getTextOfLatestToast());
        assertFalse(own.isFinishing());
        // The own profile is still the only one on the backend.
        assertEquals(1, backend.profiles(MOBILE).size());
    }
}
