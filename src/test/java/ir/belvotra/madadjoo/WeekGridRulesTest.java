/*
 * Checks the booking rules of the drManageClinic week grid for doctor "201", whose cells are set
 * from the backend's week answer and changed by taps before a save sends them. The tests cover the
 * limit of two own bookings a week, freeing a booking made by a tap or one loaded from the server,
 * the colour of each cell, the counts for each slot, and a save with the server down. The
 * tableData, reservedData and myReservedData arrays use a column index one higher than cell's,
 * since cell column -1 is the day label.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

public class WeekGridRulesTest extends ClinicTestBase {
    static final String OTHER = "09130000001", THIRD = "09130000002";

    /**
     * Idling the main looper after the click lets the work the dialog posted finish before the
     * test checks the grid.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void atMostTwoBookingsAWeek() throws Exception {
        backend.book(ME, "201", SAT, "10-12");
        drManageClinic week = openWeek(doctor("201", "1"));
        // One booking loaded from the server plus this tap makes two, so the third tap is refused
        // with a message and its cell keeps its free colour and data.
        cell(week, 0, 1).performClick();
        View third = cell(week, 2, 1);
        third.performClick();
        Intent refused = next(message.class);
        assertEquals("در یک هفته نمیتوانید بیش از دو نوبت برای خود رزرو کنید.", refused.getStringExtra("top_message"));
        assertEquals(GREEN, colour(third));
        assertEquals("1", week.tableData[2][2]);
        assertEquals(2, week.myReservedCount);
    }

    @Test
    public void freeingLocalAndServerBookings() throws Exception {
        backend.book(ME, "201", SAT, "10-12");
        drManageClinic week = openWeek(doctor("201", "1"));
        View local = cell(week, 0, 1), server = cell(week, 0, 2);
        local.performClick();
        // A second tap on a booking made by a tap frees it at once, without asking in a dialog.
        local.performClick();
        assertEquals(GREEN, colour(local));
        assertEquals(1, week.myReservedCount);
        assertNull(ShadowDialog.getLatestDialog());

        // Freeing a booking loaded from the server needs a dialog: no keeps it, yes frees it and
        // lowers the count to 0.
        server.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(BLUE, colour(server));
        server.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GREEN, colour(server));
        assertEquals("1", week.tableData[0][3]);
        assertEquals(0, week.myReservedCount);

        week.findViewById(R.id.btn_save).performClick();
        next(message.class);
        // After saving, the backend shows the freed booking's request with status 22.
        assertEquals(22, backend.requests(ME).get(0).status);
    }

    @Test
    public void coloursFromTheWeekAnswer() throws Exception {
        backend.addUser("0012345679", OTHER);
        backend.book(OTHER, "201", SAT, "8-10");
        backend.book(ME, "201", SAT.plusDays(2), "10-12");
        drManageClinic week = openWeek(doctor("201", "1"));
        // Each day label shows the weekday name and a Solar Hijri date, with Monday two days after
        // Saturday.
        assertEquals("شنبه 1403/10/15", ((TextView) cell(week, 0, -1)).getText().toString());
        assertEquals("دوشنبه 1403/10/17", ((TextView) cell(week, 2, -1)).getText().toString());
        // Each row is day, column and the expected colour.
        int[][] expected = {{0, 0, GRAY}, {0, 1, RED}, {0, 2, GREEN}, {0, 5, GREEN}, {1, 2, GRAY}, {2, 2, BLUE}, {4, 5, GREEN}, {6, 1, GRAY}};
        for (int[] e : expected) assertEquals(e[0] + "," + e[1], e[2], colour(cell(week, e[0], e[1])));

        // Tapping a red or gray cell changes nothing: the colours stay, the count stays at the one
        // booking for Monday, and no screen opens.
        cell(week, 0, 1).performClick();
        cell(week, 0, 0).performClick();
        assertEquals(RED, colour(cell(week, 0, 1)));
        assertEquals(GRAY, colour(cell(week, 0, 0)));
        assertEquals(1, week.myReservedCount);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reservedCountsPerSlot() throws Exception {
        backend.addUser("0012345679", OTHER);
        backend.addUser("0012345680", THIRD);
        for (String slot : Backend.SLOTS) {
            backend.book(OTHER, "201", SAT, slot);
            backend.book(THIRD, "201", SAT, slot);
            backend.book(ME, "201", SAT.plusDays(1), slot);
        }
        drManageClinic week = openWeek(doctor("201", "1"));
        // Two bookings by others make every slot on Saturday red, and one own booking makes every
        // slot on Sunday blue. The count reaches 9, above the two allowed for taps.
        for (int k = 1; k <= 9; k++) {
            assertEquals("slot " + k, "2", week.reservedData[0][k]);
            assertEquals("slot " + k, "1", week.myReservedData[1][k]);
            assertEquals(RED, colour(cell(week, 0, k - 1)));
            assertEquals(BLUE, colour(cell(week, 1, k - 1)));
        }
        assertEquals(9, week.myReservedCount);
    }

    @Test
    public void savingWithTheServerDownIsReported() throws Exception {
        drManageClinic week = openWeek(doctor("201", "1"));
        tap(week.findViewById(R.id.tabright_buttonLeft));
        tap(cell(week, 0, 1));
        assertEquals(BLUE, colour(cell(week, 0, 1)));
        // When the save fails, the screen stays open and the chosen cell keeps its blue colour, so
        // the choice is not lost.
        backend.stop();
        tap(week.findViewById(R.id.btn_save));
        assertEquals("اتصال با سرور برقرار نیست.", next(message.class).getStringExtra("top_message"));
        assertFalse(week.isFinishing());
        assertEquals(BLUE, colour(cell(week, 0, 1)));
    }
}
