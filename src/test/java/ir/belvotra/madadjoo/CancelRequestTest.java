/*
 * Drives the cancelling of a request through the screens and checks both the backend row and the
 * chain of screens that must close with RESULT_OK. It also checks that statuses 10, 11 and 14
 * leave no way to cancel.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.LocalDate;

public class CancelRequestTest extends RequestTestBase {

    /** The screen has closed with RESULT_OK, so the screen below it closes too. */
    static void closedOk(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
    }

    /**
     * The cancel prompt is declined once and the button tapped again, so the cancellation comes
     * only from the accepted second prompt. This path leaves status 16, where the details path in
     * the next test leaves 22.
     */
    @Test
    public void cancelFromHelperScreen() throws Exception {
        int seq = request(2);
        LastKhadamat list = list("New");
        Intent toHelper = tapRow(list, 0);
        madadkar m = helperScreen(toHelper);
        tap(m.cancelButton);
        assertEquals("آیا مایل به حذف این درخواست هستید؟", answer(false));
        tap(m.cancelButton);
        answer(true);
        assertEquals("درخواست شما لغو شد", nextActivity().getStringExtra("top_message"));
        assertEquals(16, backend.request(seq).status);
        closedOk(m);
        // The screens are separate Robolectric activities, so the helper's RESULT_OK is handed to
        // the list through receiveResult to check that the list closes in turn.
        Shadows.shadowOf(list).receiveResult(toHelper, Activity.RESULT_OK, null);
        closedOk(list);
    }

    @Test
    public void cancelFromDetails() throws Exception {
        int seq = backend.book(MOBILE, "201", LocalDate.now().plusDays(2), "8-10");
        LastKhadamat list = list("New");
        Intent toHelper = tapRow(list, 0);
        madadkar m = helperScreen(toHelper);
        tap(m.factorButton);
        Intent toDetails = nextActivity();
        Activity details = open(toDetails);
        // The row's cancel button is clicked directly, without the tap helper's touch dispatch.
        detailRow(details).findViewById(R.id.btn_cancel).performClick();
        assertEquals("آیا مایل به حذف این درخواست هستید؟", answer(true));
        assertEquals("نوبت کلینیک شما لغو شد", nextActivity().getStringExtra("top_message"));
        assertEquals(22, backend.request(seq).status);
        closedOk(details);
        Shadows.shadowOf(m).receiveResult(toDetails, Activity.RESULT_OK, null);
        closedOk(m);
        Shadows.shadowOf(list).receiveResult(toHelper, Activity.RESULT_OK, null);
        closedOk(list);
    }

    @Test
    public void closedStatusesOfferNoCancel() throws Exception {
        for (int status : new int[] {10, 11, 14}) {
            int seq = request(status);
            // The status text is the assertion message, so a failure names the status that offered
            // a cancel.
            assertFalse("" + status, helperScreen(screen(madadkar.class, seq, "WithoutFactor")).cancelButton.hasOnClickListeners());
            View row = detailRow(open(screen(LastKhadamat_details.class, seq, "WithFactor")));
            assertEquals("" + status, View.GONE, row.findViewById(R.id.btn_cancel).getVisibility());
        }
    }
}
