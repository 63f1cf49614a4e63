/*
 * Drives sign-up and password recovery through the B_register and B_signup_code screens against
 * the test backend, checking each step by the intent of the screen it opens next. register fills
 * the national code and mobile fields and presses one of the two buttons, codeScreen opens the
 * code screen from the intent that results, and confirm submits a code there. A successful
 * confirmation is judged by assertMainOpened and by the token and confirmation flag the backend
 * and shared preferences then hold. The failure cases check which message screen appears and that
 * nothing was stored.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SignUpTest extends AppTestBase {
    static final String MELLI = "0012345678", MOBILE = "09121234567";

    /**
     * The button id decides the flow, sign-up or forgotten password, and the returned intent is
     * whatever activity the click started, either the code screen or a message screen.
     */
    private Intent register(String codeMelli, String mobile, int button) throws Exception {
        B_register screen = Robolectric.buildActivity(B_register.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_b_register_codemelli)).setText(codeMelli);
        ((EditText) screen.findViewById(R.id.et_b_register_mobile)).setText(mobile);
        screen.findViewById(button).performClick();
        return nextActivity();
    }

    private B_signup_code codeScreen(Intent intent) {
        assertEquals(B_signup_code.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(B_signup_code.class, intent).setup().get();
    }

    private Intent confirm(B_signup_code screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.et_signup_code)).setText(code);
        // Calls the layout's click handler directly, so any View will do as its argument.
        screen.btn_sabt_code(new View(screen));
        return nextActivity();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * Success means MainActivity opened with FLAG_ACTIVITY_CLEAR_TOP, the code screen finishing,
     * and status_user set to "1" in the "MyPref" preferences.
     */
    private void assertMainOpened(B_signup_code screen, Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
        assertEquals("1", prefs().getString("status_user", null));
    }

    @Test
    public void signUpWithTheSmsCodeAfterTheCountdown() throws Exception {
        // The inputs use Persian digits, and the extras compared below use Latin ones, so the
        // register screen converts the digits before passing them on.
        Intent next = register("۰۰۱۲۳۴۵۶۷۸", "۰۹۱۲۱۲۳۴۵۶۷", R.id.btn_b_register_signup);
        assertEquals("sign " + MOBILE + " " + MELLI, next.getStringExtra("SignupOrFoget") + " "
                + next.getStringExtra("Mobile") + " " + next.getStringExtra("CodeMelli"));
        B_signup_code screen = codeScreen(next);
        TextView timer = screen.findViewById(R.id.tv_timer);
        View again = screen.findViewById(R.id.tv_tryagain);
        // The countdown starts at 0:60 and drops by one for each second the main looper advances.
        assertEquals("0:60", timer.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0:59", timer.getText().toString());
        assertEquals(View.INVISIBLE, again.getVisibility());
        // Sixty more seconds run past zero: the timer then shows a text instead of a count, and
        // the retry link becomes visible.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(" پیامک برای شما ارسال نشد?", timer.getText().toString());
        assertEquals(View.VISIBLE, again.getVisibility());

        // Retrying hides the link again, shows a message screen, and restarts the countdown at
        // 0:60.
        again.performClick();
        assertEquals(View.INVISIBLE, again.getVisibility());
        assertEquals("کد تایید برای شما پیامک شد", nextActivity().getStringExtra("top_message"));
        assertEquals("0:60", timer.getText().toString());

        // The code that the backend last sent to this mobile is the one that confirms.
        assertMainOpened(screen, confirm(screen, backend.lastSmsCode(MOBILE)));
        assertNotNull(prefs().getString("token", null));
        assertTrue(backend.user(MOBILE).confirmed);
    }

    @Test
    public void theCodeScreenStillSignsUpAfterItIsRecreated() throws Exception {
        Intent next = register(MELLI, MOBILE, R.id.btn_b_register_signup);
        ActivityController<B_signup_code> opened = Robolectric.buildActivity(B_signup_code.class, next).setup();
        // After the activity is recreated, the code screen still holds the flow and mobile it
        // needs to confirm.
        opened.recreate();
        assertMainOpened(opened.get(), confirm(opened.get(), backend.lastSmsCode(MOBILE)));
        assertTrue(backend.user(MOBILE).confirmed);
    }

    @Test
    public void forgottenPasswordOnlyForARegisteredUser() throws Exception {
        String oldToken = backend.addUser(MELLI, MOBILE);
        // A mobile the backend does not know for this national code gets an error message rather
        // than the code screen.
        assertEquals("کاربری با این کد ملی و شماره موبایل ثبت نشده است",
                register(MELLI, "09120000000", R.id.btn_b_register_forget).getStringExtra("top_message"));
        B_signup_code screen = codeScreen(register(MELLI, MOBILE, R.id.btn_b_register_forget));
        // Any SignupOrFoget value other than "sign" takes the forgotten-password path.
        assertNotEquals("sign", screen.getIntent().getStringExtra("SignupOrFoget"));
        assertMainOpened(screen, confirm(screen, backend.lastSmsCode(MOBILE)));
        assertEquals(app.getString(R.string.url) + "/madadjoo/api/confirm-register-by-sms-forgotten", B_signup_code.confirmUrl);
        // Using oldToken as the default makes the check fail if no token was stored, so it
        // requires a new token to replace the one addUser returned.
        assertNotEquals(oldToken, prefs().getString("token", oldToken));
    }

    @Test
    public void wrongOrEmptyCodeAndNoNetworkStoreNothing() throws Exception {
        B_signup_code screen = codeScreen(register(MELLI, MOBILE, R.id.btn_b_register_signup));
        String code = backend.lastSmsCode(MOBILE);
        assertEquals("لطفا ابتدا کد را وارد کنید", confirm(screen, "").getStringExtra("top_message"));
        // Neither an empty nor a wrong code sends a new SMS, since the last code stays the same.
        assertEquals("کد وارد شده صحیح نمی باشد", confirm(screen, "0").getStringExtra("top_message"));
        assertEquals(code, backend.lastSmsCode(MOBILE));

        // With the device offline and the backend stopped, both confirming and registering give
        // the same offline message and store no token or status.
        online(false);
        backend.stop();
        String offline = "ارتباط شما با اینترنت برقرار نیست!";
        assertEquals(offline, confirm(screen, code).getStringExtra("top_message"));
        assertEquals(offline, register(MELLI, MOBILE, R.id.btn_b_register_signup).getStringExtra("top_message"));
        assertNull(prefs().getString("token", null));
        assertNull(prefs().getString("status_user", null));
    }
}
