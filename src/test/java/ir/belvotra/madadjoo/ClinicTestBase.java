/*
 * Shared setup for clinic-week tests: before each test it signs a user in, sets the backend's
 * current day to a fixed Saturday and points MainActivity.baseUrl at the app's url string
 * resource. A subclass builds a drManageClinic intent with doctor and opens it with openWeek,
 * which waits for the background load. It then reads table cells and their backgrounds through
 * cell and colour.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.LocalDate;

/** A signed-in user in the week of Saturday 2025-01-04 (1403/10/15), and the week grid's cells. */
abstract class ClinicTestBase extends AppTestBase {
    static final String ME = "09121234567";
    static final LocalDate SAT = LocalDate.of(2025, 1, 4);
    static final int GREEN = R.drawable.bg_table_color_green, RED = R.drawable.bg_table_color_red,
            BLUE = R.drawable.bg_table_color_blue, GRAY = R.drawable.bg_table_color_gray;

    @Before
    public void signInThisWeek() {
        signIn("0012345678", ME);
        backend.setToday(SAT);
        MainActivity.baseUrl = app.getString(R.string.url);
    }

    /** The next screen opened, which must be of this class. */
    Intent next(Class<? extends Activity> screen) throws InterruptedException {
        Intent i = nextActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    Intent doctor(String drId, String clinicSeq) {
        return new Intent(app, drManageClinic.class).putExtra("drId", drId).putExtra("ClinicSeq", clinicSeq)
                .putExtra("drPrefix", "دکتر").putExtra("Name", "").putExtra("Family", "").putExtra("ClinicName", "");
    }

    drManageClinic openWeek(Intent i) throws InterruptedException {
        drManageClinic a = Robolectric.buildActivity(drManageClinic.class, i).setup().get();
        // Returns only once tarikhData[0][0] is no longer "0", the value the tests treat as not
        // yet loaded.
        waitUntil(() -> !a.tarikhData[0][0].equals("0"));
        return a;
    }

    /** The view the table shows at (row, column) of the adapter (-1: headers). */
    static View cell(Activity a, int row, int column) throws Exception {
        Field cells = TableFixHeaders.class.getDeclaredField("cells");
        cells.setAccessible(true);
        // TableFixHeaders keeps its views in a private cells array shifted by one on each axis, so
        // row -1 and column -1 land on index 0, the header row and column; for example cell(a, 0,
        // 2) reads cells[1][3].
        return ((View[][]) cells.get(a.findViewById(R.id.table)))[row + 1][column + 1];
    }

    static int colour(View v) {
        // Gives the drawable resource the background was created from, to compare with GREEN, RED,
        // BLUE or GRAY.
        return Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
