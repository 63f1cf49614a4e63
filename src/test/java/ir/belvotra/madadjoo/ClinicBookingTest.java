/*
 * Exercises the clinic screens end to end against the backend. The first test books and saves a
 * weekly slot reached from the main screen; the second searches and sorts the doctor list and
 * shows favourites; the third checks that a clinic's doctor list stays intact when its activity is
 * recreated. Each screen is built with Robolectric from the intent the previous screen started, so
 * the tests follow the app's own extras from one screen to the next.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.clinic.mjListClinic.mjListClinic;
import ir.belvotra.madadjoo.clinic.mjListDr.DrListAdapter;
import ir.belvotra.madadjoo.clinic.mjListDr.mjListDr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

public class ClinicBookingTest extends ClinicTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares drawables by the resource id Robolectric records when a drawable is created from a
     * resource, so the expected value is an R.drawable id.
     */
    static int icon(Activity a, int id) {
        return Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The doctors' names the list shows, once a load newer than `before` has arrived. */
    List<String> doctors(mjListDr a, DrListAdapter before) throws InterruptedException {
        // Waiting for an adapter other than before tells a fresh load apart from the list still
        // shown; null as before accepts the first adapter.
        waitUntil(() -> a.adapter != null && a.adapter != before);
        RecyclerView r = a.recycler;
        // The list is measured and laid out by hand at 1080 × 4000 pixels so the RecyclerView
        // creates its rows; 4000 is tall enough for the four rows of the longest list here.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++)
            names.add(((TextView) r.getChildAt(i).findViewById(R.id.clinic_mj_listdr_row_name)).getText().toString());
        return names;
    }

    mjListClinic clinics() throws InterruptedException {
        mjListClinic c = Robolectric.buildActivity(mjListClinic.class, new Intent(app, mjListClinic.class)
                .putExtra("type", 2).putExtra("ParastarId", "-999")).setup().get();
        // Two clinics are expected, so a count of two means the list has loaded.
        waitUntil(() -> c.clinicList.getChildCount() == 2);
        return c;
    }

    @Test
    public void bookAndSaveASlot() throws Exception {
        gpsFix(36.29, 59.58);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startBackend sets MainActivity.marker to null, so a non-null marker shows the main
        // screen has set its marker in this test.
        waitUntil(() -> MainActivity.marker != null);
        main.findViewById(R.id.btn_clinic).performClick();
        mjListClinic clinics = Robolectric.buildActivity(mjListClinic.class, next(mjListClinic.class)).setup().get();
        waitUntil(() -> clinics.clinicList.getChildCount() == 2);
        clinics.clinicList.getChildAt(0).performClick();
        mjListDr list = Robolectric.buildActivity(mjListDr.class, next(mjListDr.class)).setup().get();
        assertEquals("کلینیک شفا", text(list, R.id.title));
        assertEquals(R.drawable.clinic1model, icon(list, R.id.icon_header));
        assertEquals(List.of("دکتر رضا کریمی", "دکتر سارا محمدی"), doctors(list, null));
        list.recycler.getChildAt(0).performClick();
        Intent drIntent = next(drManageClinic.class);

        drManageClinic week = openWeek(drIntent);
        assertEquals("دکتر رضا کریمی", text(week, R.id.header_text_line1));
        assertEquals("کلینیک شفا", text(week, R.id.header_text_line2));
        assertEquals("ساعات پذیرش: شنبه تا پنجشنبه", text(week, R.id.board));
        assertEquals("مشهد، خیابان امام رضا، امام رضا ۱۲", text(week, R.id.tabright_top_address));
        assertEquals(36.2796, week.marker.getPosition().latitude, 1e-6);
        ImageView picture = week.findViewById(R.id.header_icon);
        // The header picture arrives after the screen opens, so the test waits for it instead of
        // checking at once.
        waitUntil(() -> picture.getDrawable() != null);

        View slot = cell(week, 0, 1);
        assertEquals(GREEN, colour(slot));
        // A click turns the free green cell blue before anything is saved; the booking reaches the
        // backend after btn_save.
        slot.performClick();
        assertEquals(BLUE, colour(slot));
        week.findViewById(R.id.btn_save).performClick();
        assertEquals("نوبت های شما با موفقیت ثبت شد.", next(message.class).getStringExtra("top_message"));
        List<Backend.Req> mine = backend.requests(ME);
        assertEquals(1, mine.size());
        // All four values are joined into one string so a single assertion reports them together;
        // the 8-10 slot on SAT is stored with the time SAT at 08:00.
        assertEquals("201 8-10 7 " + SAT.atTime(8, 0), mine.get(0).parastarId + " " + mine.get(0).saat + " " + mine.get(0).status + " " + mine.get(0).time);

        // A second screen built from the same intent must show the saved cell blue and count one
        // reservation.
        drManageClinic again = openWeek(drIntent);
        assertEquals(BLUE, colour(cell(again, 0, 1)));
        assertEquals(1, again.myReservedCount);
    }

    @Test
    public void searchSortAndFavourites() throws Exception {
        mjListClinic clinics = clinics();
        clinics.findViewById(R.id.mj_list_clinic_search).performClick();
        mjListDr search = Robolectric.buildActivity(mjListDr.class, next(mjListDr.class)).setup().get();
        assertEquals("جستجوی سریع", text(search, R.id.title));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());
        assertEquals(List.of("دکتر رضا کریمی", "دکتر سارا محمدی", "دکتر حسن نوری", "دکتر مهدی جعفری"), doctors(search, null));

        search.editSearch.setText("قلب");
        search.btnSearch.performClick();
        // Passing the current adapter makes doctors wait for the list the search loads instead of
        // reading the old one.
        assertEquals(List.of("دکتر مهدی جعفری"), doctors(search, search.adapter));
        // Search results show each doctor's clinic row, while a single clinic's list in the last
        // test hides it.
        assertEquals(View.VISIBLE, search.recycler.getChildAt(0).findViewById(R.id.clinic_mj_listdr_row_clinic).getVisibility());

        search.editSearch.setText("");
        search.btnAlphabetOrDistance.performClick();
        search.btnAlphabet.performClick();
        assertEquals(List.of("دکتر مهدی جعفری", "دکتر سارا محمدی", "دکتر حسن نوری", "دکتر رضا کریمی"), doctors(search, search.adapter));
        // The distance order depends on these statics, so they are set before the distance sort is
        // chosen.
        MainActivity.latitude = 36.3187;
        MainActivity.longitude = 59.5683;
        search.btnAlphabetOrDistance.performClick();
        search.btnDistance.performClick();
        assertEquals(List.of("دکتر حسن نوری", "دکتر مهدی جعفری", "دکتر رضا کریمی", "دکتر سارا محمدی"), doctors(search, search.adapter));

        // After ME books doctor 203, the favourites list must hold exactly that doctor.
        backend.book(ME, "203", SAT, "14-16");
        clinics.findViewById(R.id.mj_list_clinic_favorite).performClick();
        mjListDr favourites = Robolectric.buildActivity(mjListDr.class, next(mjListDr.class)).setup().get();
        assertEquals("علاقه مندی ها", text(favourites, R.id.title));
        assertEquals(List.of("دکتر حسن نوری"), doctors(favourites, null));
    }

    @Test
    public void doctorListKeepsItsClinicWhenRecreated() throws Exception {
        mjListClinic clinics = clinics();
        tap(clinics.clinicList.getChildAt(0));
        ActivityController<mjListDr> c = Robolectric.buildActivity(mjListDr.class, next(mjListDr.class)).setup();
        doctors(c.get(), null);
        // recreate destroys the activity and builds a new one from its saved state; the title, the
        // icon and the clinic extras passed on below must survive that.
        c.recreate();
        mjListDr list = c.get();
        assertEquals("کلینیک شفا", text(list, R.id.title));
        assertEquals(R.drawable.clinic1model, icon(list, R.id.icon_header));
        tap(row(list, R.id.recycler, 0));
        Intent dr = next(drManageClinic.class);
        assertEquals("1", dr.getStringExtra("ClinicSeq"));
        assertEquals("کلینیک شفا", dr.getStringExtra("ClinicName"));
        assertEquals(List.of("دکتر رضا کریمی", "دکتر سارا محمدی"), doctors(list, null));
        assertEquals(View.GONE, list.recycler.getChildAt(0).findViewById(R.id.clinic_mj_listdr_row_clinic).getVisibility());
    }
}
