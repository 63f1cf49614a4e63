package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;

/** A signed-in user with requests in the stand-in, and the steps through the request screens. */
public abstract class RequestTestBase extends AppTestBase {
    static final String MOBILE = "09121234567";

    @Before
    public void user() {
        // Requests are filed under this MOBILE, so request() must use the same number for the
        // signed-in user to see them.
        signIn("0012345678", MOBILE);
        // baseUrl is a static field, so it is set again before each test to the address in
        // R.string.url.
        MainActivity.baseUrl = app.getString(R.string.url);
    }

    /** An injection request (service 5) for 2023-08-01 14:30, i.e. 1402-05-10, with helper 101, in this status. */
    int request(int status) {
        int seq = backend.addRequest(MOBILE, 5);
        backend.assignHelper(seq, "101");
        backend.setStatus(seq, status);
        backend.request(seq).time = LocalDateTime.of(2023, 8, 1, 14, 30);
        return seq;
    }

    LastKhadamat list(String newOld) {
        return Robolectric.buildActivity(LastKhadamat.class, new Intent(app, LastKhadamat.class).putExtra("NewOld", newOld)).setup().get();
    }

    /** The intent the request screens open madadkar or LastKhadamat_details with. */
    Intent screen(Class<?> screen, int seq, String factor) {
        // Both numbers go as strings, and the detail number is the request number plus 1000:
        // request 7 gives "7" and "1007".
        return new Intent(app, screen).putExtra("ReqSeq", "" + seq).putExtra("ReqDetailSeq", "" + (1000 + seq))
                .putExtra("ShowFactorButton", factor);
    }

    /** Opens the screen this intent names, as the system would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name its screen
        // explicitly; an implicit intent has no component and fails here.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    madadkar helperScreen(Intent intent) throws Exception {
        madadkar m = open(intent);
        // Returns only once the screen has set requestDetail, so callers can read it straight
        // away.
        waitUntil(() -> m.requestDetail != null);
        return m;
    }

    View detailRow(Activity details) throws InterruptedException {
        return row(details, R.id.recyceler_LastKhadamat_Details, 0);
    }

    /** Taps the row's button and returns the screen it opens. */
    Intent tapRow(Activity list, int position) throws InterruptedException {
        tap(row(list, R.id.recyceler_LastKhadamat, position).findViewById(R.id.btn_show_detail));
        return nextActivity();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Answers the question the app shows with its yes or no button. */
    static String answer(boolean yes) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is read before the click, which may close the dialog.
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        return question;
    }
}
