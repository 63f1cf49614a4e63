/*
 * Walks the service request flow screen by screen. Each activity is built from the Intent the
 * previous one started, checked, and clicked on until pop_get_price sends the request and opens
 * khadamat_detail_success. The paths covered are a home service with a pack paid in cash, a
 * counselling paid from credit, a service ordered from a helper's screen, recreated screens and a
 * stopped server. pay() reads the newest request from the backend. passesOk() then returns
 * RESULT_OK to each earlier screen in reverse order of opening, checking that each one closes in
 * turn while the main screen stays.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.Backend;

/** Requesting a home service, a counselling or a helper's service, from the main screen to the success page. */
@Config(shadows = MainScreenTest.PlaceGeocoder.class)
public class RequestServiceTest extends AppTestBase {
    /**
     * The number every test signs in. token is set by mainWithMarker, and success holds the
     * success-page Intent that pay() saw.
     */
    static final String MOBILE = "09151234567";
    String token;
    Intent success;

    /** The signed-in user on the main screen, the marker placed at the GPS fix (with its address). */
    MainActivity mainWithMarker() throws Exception {
        // The token is kept for the direct add-profile POST in the first test.
        token = signIn("0912345678", MOBILE);
        // The GPS fix is set before MainActivity is built, so its marker lands at 36.3,59.6, the
        // coordinates later sent with each request.
        gpsFix(36.3, 59.6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity.marker is a static field set asynchronously once the map is ready.
        waitUntil(() -> MainActivity.marker != null);
        return main;
    }

    <T extends Activity> T open(Class<T> type, Intent started) {
        // Fails at once if the click started a different screen than the test expects.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The list row showing this name (once the stand-in's answer is shown). */
    View row(Activity a, int list, int nameId, String name) throws InterruptedException {
        RecyclerView rv = a.findViewById(list);
        // A one-element array lets the lambda store the match. Each poll rescans all visible
        // children and keeps the last one that matches.
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < rv.getChildCount(); i++)
                if (((TextView) rv.getChildAt(i).findViewById(nameId)).getText().toString().equals(name))
                    found[0] = rv.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int drawable(View v) {
        // Icons are compared by the resource id the drawable was created from.
        return Shadows.shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** The screen got RESULT_OK from the one it started and closes with RESULT_OK too. */
    void passesOk(Activity a, Intent started) {
        // receiveResult delivers the result as if started had returned OK. The screen must then
        // finish with RESULT_OK too, which passes the result on up the chain.
        Shadows.shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
    }

    /** Waits for the patients, picks profile n (1-based) and presses confirm; returns the price screen's intent. */
    Intent confirmDetail(khadamat_detail d, int n) throws InterruptedException {
        Spinner patients = d.findViewById(R.id.khadamat_detail_patient);
        // Waits until position n exists. Position 1 holds the own profile and 2 the next profile,
        // as the first test asserts.
        waitUntil(() -> patients.getCount() > n);
        patients.setSelection(n);
        d.findViewById(R.id.khadamat_detail_confirm).performClick();
        return nextActivity();
    }

    /** Presses confirm on the price screen: the success page opens and the screen closes with RESULT_OK. */
    Backend.Req pay(pop_get_price pop) throws InterruptedException {
        tap(pop.findViewById(R.id.btn_pop_confirm_and_pay));
        success = nextActivity();
        assertEquals(khadamat_detail_success.class.getName(), success.getComponent().getClassName());
        assertTrue(pop.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pop).getResultCode());
        List<Backend.Req> reqs = backend.requests(MOBILE);
        // The newest request on the backend belongs to this payment; status 0 is what a freshly
        // paid request is expected to carry.
        Backend.Req r = reqs.get(reqs.size() - 1);
        assertEquals(0, r.status);
        return r;
    }

    @Test
    public void homeServiceWithPackPaidByCash() throws Exception {
        MainActivity main = mainWithMarker();
        // Adds a second profile directly through the add-profile API with the token, outside any
        // screen, so the patient spinner later lists two patients.
        Volley.newRequestQueue(app, SslHelper.newSecureStack(app)).add(new JsonObjectRequest(Request.Method.POST,
                app.getString(R.string.url) + "/madadjoo/api/add-profile", new JSONObject().put("token", token)
                .put("Name", "زهرا").put("Family", "کریمی").put("BimarNesbat", "مادر"), r -> { }, e -> { }));
        waitUntil(() -> backend.profiles(MOBILE).size() == 2);

        main.findViewById(R.id.btn_khedmat).performClick();
        Intent toServices = nextActivity();
        Cb_health_services services = open(Cb_health_services.class, toServices);
        assertEquals("خدمات در منزل", text(services, R.id.title_khadamat));
        // Home services hide layout_up_recyceler, while the counselling list shows it.
        assertEquals(View.GONE, services.findViewById(R.id.layout_up_recyceler).getVisibility());
        View nursing = row(services, R.id.recycler_view_khadamat, R.id.tv_khedmatName, "پرستاری در منزل");
        assertEquals("مشاهده لیست خدمات", ((TextView) nursing.findViewById(R.id.btn_request_khedmat)).getText().toString());
        assertEquals(R.drawable.khedmat1, drawable(nursing.findViewById(R.id.pic_KhedmatPic)));
        nursing.findViewById(R.id.pic_KhedmatPic).performClick();

        Intent toList = nextActivity();
        khadamat_subset list = open(khadamat_subset.class, toList);
        assertEquals("پرستاری در منزل", text(list, R.id.sub_header_Label_txt));
        View injection = row(list, R.id.recycler_subset_khadamat, R.id.tv_khedmatName_subset, "تزریقات");
        View elderly = row(list, R.id.recycler_subset_khadamat, R.id.tv_khedmatName_subset, "مراقبت از سالمند");
        // Row backgrounds alternate by position: the injection row gets the even drawable and the
        // elderly-care row the odd one.
        assertEquals(R.drawable.sub_even_choose, drawable(injection.findViewById(R.id.sub_background_image)));
        assertEquals(R.drawable.sub_odd_childlist, drawable(elderly.findViewById(R.id.sub_background_image)));
        tap(elderly.findViewById(R.id.sub_btn_click));

        Intent toSubList = nextActivity();
        khadamat_subset subList = open(khadamat_subset.class, toSubList);
        // A sub-list's header joins the parent and child names with a dash.
        assertEquals("پرستاری در منزل - مراقبت از سالمند", text(subList, R.id.sub_header_Label_txt));
        tap(row(subList, R.id.recycler_subset_khadamat, R.id.tv_khedmatName_subset, "مراقبت شبانه سالمند")
                .findViewById(R.id.sub_btn_click));

        Intent toDetail = nextActivity();
        khadamat_detail detail = open(khadamat_detail.class, toDetail);
        assertEquals("مراقبت شبانه سالمند", text(detail, R.id.khadamat_detail_title));
        // The address field shows the marker's coordinates as text, which are then sent as the
        // request's address.
        assertEquals("36.3,59.6", text(detail, R.id.khadamat_detail_address));
        assertEquals("پک لوازم مصرفی : پک مراقبت", text(detail, R.id.khadamat_detail_pack));
        // Asks for a female helper and the pack, and picks time position 9, which the request
        // records as 16:00.
        detail.findViewById(R.id.khadamat_detail_female).performClick();
        detail.findViewById(R.id.khadamat_detail_pack).performClick();
        ((Spinner) detail.findViewById(R.id.khadamat_detail_time)).setSelection(9);
        detail.findViewById(R.id.khadamat_detail_date).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup pickers = (ViewGroup) find(picker.getWindow().getDecorView()).getParent();
        NumberPicker day = (NumberPicker) pickers.getChildAt(0);
        // Moves the day to a different valid day: 28 becomes 1 and 5 becomes 6. Staying within
        // 1..28 keeps the date valid in any month.
        int newDay = day.getValue() % 28 + 1;
        day.setValue(newDay);
        // The month picker counts from zero, so one is added before converting with
        // Backend.toGregorian.
        int month = ((NumberPicker) pickers.getChildAt(1)).getValue() + 1, year = ((NumberPicker) pickers.getChildAt(2)).getValue();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The added relative is index 1 on the backend and position 2 in the spinner.
        int chosen = backend.profiles(MOBILE).get(1).seq;
        Spinner patients = detail.findViewById(R.id.khadamat_detail_patient);
        waitUntil(() -> patients.getCount() == 3);
        assertEquals("خودم|زهرا کریمی (مادر)", patients.getItemAtPosition(1) + "|" + patients.getItemAtPosition(2));

        Intent toPrice = confirmDetail(detail, 2);
        pop_get_price pop = open(pop_get_price.class, toPrice);
        // 450000 for the service plus 60000 for the pack gives the 510000 total.
        assertEquals("450000 تومان", text(pop, R.id.pop_khadamat_price));
        assertEquals("60000 تومان", text(pop, R.id.pop_pack_price));
        assertEquals("510000 تومان", text(pop, R.id.pop_all_price));
        // A new user's credit shows as 0.
        waitUntil(() -> text(pop, R.id.tv_pop_etebar).equals("0 تومان"));
        tap(pop.findViewById(R.id.checkbox_naghdi));
        assertEquals(" لطفا 510000تومان نقدی پرداخت کنید .", text(pop, R.id.tv_pop_warning));

        Backend.Req r = pay(pop);
        assertEquals(chosen, r.bimar.seq);
        assertEquals(8, r.khedmatSeq);
        // byFemale 1, byPack 1, priceType 1 for this cash payment, and price 510000.
        assertEquals("1 1 1 510000", r.byFemale + " " + r.byPack + " " + r.priceType + " " + r.price);
        assertEquals(Backend.toGregorian(year, month, newDay).atTime(16, 0), r.time);
        assertEquals("36.3,59.6", r.address);
        assertEquals("36.3 59.6", r.lat + " " + r.lon);
        // No helper was chosen, so the request has no parastarId.
        assertNull(r.parastarId);
        // The result passes back from the price screen to the services list, while the main screen
        // does not finish.
        passesOk(detail, toPrice);
        passesOk(subList, toDetail);
        passesOk(list, toSubList);
        passesOk(services, toList);
        assertFalse(main.isFinishing());
        khadamat_detail_success done = open(khadamat_detail_success.class, success);
        tap(done.findViewById(R.id.btn_ok));
        assertTrue(done.isFinishing());
    }

    @Test
    public void counsellingPaidByCredit() throws Exception {
        MainActivity main = mainWithMarker();
        backend.setCredit(MOBILE, 150000);
        khadamat_subset.parastarId = "101"; // left by an earlier look at a helper's services
        main.findViewById(R.id.btn_moshavere).performClick();
        Intent toServices = nextActivity();
        Cb_health_services services = open(Cb_health_services.class, toServices);
        assertEquals("مشاوره و آموزش", text(services, R.id.title_khadamat));
        // Counselling shows both list layouts, unlike home services.
        assertEquals(View.VISIBLE, services.findViewById(R.id.layout_up_recyceler).getVisibility());
        assertEquals(View.VISIBLE, services.findViewById(R.id.layout_down_recyceler).getVisibility());
        row(services, R.id.recycler_view_khadamat, R.id.tv_khedmatName, "مشاوره روانشناسی")
                .findViewById(R.id.pic_KhedmatPic).performClick();

        Intent toDetail = nextActivity();
        khadamat_detail detail = open(khadamat_detail.class, toDetail);
        // Counselling has no pack option, so the pack price is empty and the total is the 100000
        // service price.
        assertEquals(View.GONE, detail.findViewById(R.id.khadamat_detail_pack).getVisibility());
        Intent toPrice = confirmDetail(detail, 1);
        pop_get_price pop = open(pop_get_price.class, toPrice);
        assertEquals("", text(pop, R.id.pop_pack_price));
        assertEquals("100000 تومان", text(pop, R.id.pop_all_price));
        waitUntil(() -> text(pop, R.id.tv_pop_etebar).equals("150000 تومان"));
        tap(pop.findViewById(R.id.checkbox_naghdi));
        // The 150000 credit covers 100000, so the warning announces a deduction; after paying,
        // 50000 remains and priceType is 0.
        assertEquals("100000 تومان از اعتبار شما کسر خواهد شد", text(pop, R.id.tv_pop_warning));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.tv_pop_warning).getVisibility());

        Backend.Req r = pay(pop);
        assertEquals(9, r.khedmatSeq);
        assertEquals("0 100000", r.priceType + " " + r.price);
        assertEquals(50000, backend.credit(MOBILE));
        // The helper id left in khadamat_subset.parastarId is not sent with this counselling
        // request.
        assertNull(r.parastarId);
        passesOk(detail, toPrice);
        // Counselling skips the sub-lists, so only two screens pass the result back.
        passesOk(services, toDetail);

        khadamat_detail_success done = open(khadamat_detail_success.class, success);
        // btn_new finishes the success page and starts the services list again, from which a
        // sub-list opens as before.
        tap(done.findViewById(R.id.btn_new));
        assertTrue(done.isFinishing());
        row(open(Cb_health_services.class, nextActivity()), R.id.recycler_view_khadamat, R.id.tv_khedmatName, "پرستاری در منزل")
                .findViewById(R.id.pic_KhedmatPic).performClick();
        open(khadamat_subset.class, nextActivity());
    }

    @Test
    public void helpersOwnService() throws Exception {
        mainWithMarker();
        // An older request assigned to helper 101 and set to status 1 gives madadkar a helper to
        // show.
        int old = backend.addRequest(MOBILE, 2);
        backend.assignHelper(old, "101");
        backend.setStatus(old, 1);
        madadkar helper = Robolectric.buildActivity(madadkar.class, new Intent(app, madadkar.class).putExtra("ReqSeq", "" + old)
                .putExtra("ReqDetailSeq", "" + backend.request(old).reqDetailSeq).putExtra("ShowFactorButton", "WithFactor")).setup().get();
        // The helper's name is filled asynchronously; the new-service button is pressed only after
        // it appears.
        waitUntil(() -> !text(helper, R.id.madadkar_tv_NameFamily).isEmpty());
        helper.findViewById(R.id.madadkar_button_new_khedmat).performClick();

        Intent toList = nextActivity();
        khadamat_subset list = open(khadamat_subset.class, toList);
        // The header shows the helper's name and code instead of a service name.
        assertEquals("مریم احمدی   |   P-101", text(list, R.id.sub_header_Label_txt));
        ImageView pic = list.findViewById(R.id.icon_parastar);
        waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable && pic.getVisibility() == View.VISIBLE);
        row(list, R.id.recycler_subset_khadamat, R.id.tv_khedmatName_subset, "تزریقات");
        // The helper's list holds exactly three services.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycler_subset_khadamat)).getAdapter().getItemCount());
        tap(row(list, R.id.recycler_subset_khadamat, R.id.tv_khedmatName_subset, "مراقبت روزانه سالمند")
                .findViewById(R.id.sub_btn_click));

        Intent toDetail = nextActivity();
        khadamat_detail detail = open(khadamat_detail.class, toDetail);
        Intent toPrice = confirmDetail(detail, 1);
        pop_get_price pop = open(pop_get_price.class, toPrice);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.icon_parastar).getVisibility());
        // The price screen shows the same helper picture as the list.
        assertEquals(pic.getDrawable(), ((ImageView) pop.findViewById(R.id.icon_parastar)).getDrawable());
        assertEquals("330000 تومان", text(pop, R.id.pop_all_price));
        tap(pop.findViewById(R.id.checkbox_naghdi));

        Backend.Req r = pay(pop);
        assertEquals(7, r.khedmatSeq);
        // The request carries the helper's id 101.
        assertEquals("101", r.parastarId);
        passesOk(detail, toPrice);
        passesOk(list, toDetail);
        // The result passes back to the helper screen that started the list.
        passesOk(helper, toList);
    }

    /** Opens the screen the app started and turns the device, so the screen is made anew from its saved state. */
    <T extends Activity> T rotate(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started).setup();
        // recreate rebuilds the activity from its saved state, as a device rotation would.
        screen.recreate();
        return screen.get();
    }

    @Test
    public void turnedScreensKeepTheirServiceAndPrice() throws Exception {
        MainActivity main = mainWithMarker();
        backend.setCredit(MOBILE, 150000);
        tap(main.findViewById(R.id.btn_khedmat));
        Cb_health_services home = open(Cb_health_services.class, nextActivity());
        tap(row(home, R.id.recycler_view_khadamat, R.id.tv_khedmatName, "پرستاری در منزل").findViewById(R.id.pic_KhedmatPic));
        // The sub-list is recreated before use, to check that its header and rows come back from
        // saved state.
        khadamat_subset list = rotate(khadamat_subset.class, nextActivity());
        assertEquals("پرستاری در منزل", text(list, R.id.sub_header_Label_txt));
        tap(row(list, R.id.recycler_subset_khadamat, R.id.tv_khedmatName_subset, "مراقبت از سالمند").findViewById(R.id.sub_btn_click));
        assertEquals("پرستاری در منزل - مراقبت از سالمند",
                text(open(khadamat_subset.class, nextActivity()), R.id.sub_header_Label_txt));

        tap(main.findViewById(R.id.btn_moshavere));
        Cb_health_services consult = rotate(Cb_health_services.class, nextActivity());
        assertEquals("مشاوره و آموزش", text(consult, R.id.title_khadamat));
        tap(row(consult, R.id.recycler_view_khadamat, R.id.tv_khedmatName, "مشاوره روانشناسی").findViewById(R.id.pic_KhedmatPic));
        khadamat_detail detail = open(khadamat_detail.class, nextActivity());
        // The price screen is recreated; its total and the credit are shown again, and the payment
        // is still stored as credit.
        pop_get_price pop = rotate(pop_get_price.class, confirmDetail(detail, 1));
        assertEquals("100000 تومان", text(pop, R.id.pop_all_price));
        waitUntil(() -> text(pop, R.id.tv_pop_etebar).equals("150000 تومان"));
        Backend.Req r = pay(pop);
        assertEquals(9, r.khedmatSeq);
        assertEquals("0 100000", r.priceType + " " + r.price);
    }

    @Test
    public void serverDownWhileOnlineIsToldAsAServerError() throws Exception {
        signIn("0912345678", MOBILE);
        MainActivity.baseUrl = app.getString(R.string.url);
        // Online but with the server stopped, each screen reports an error with a single period as
        // the message, not the no-internet text.
        online(true);
        backend.stop();
        Robolectric.buildActivity(Cb_health_services.class, new Intent(app, Cb_health_services.class)
                .putExtra("type", 1).putExtra("ParastarId", "-999")).setup();
        assertEquals(".", nextActivity().getStringExtra("top_message"));
        Robolectric.buildActivity(khadamat_subset.class, new Intent(app, khadamat_subset.class).putExtra("KhedmatSeq", "1")
                .putExtra("type", 1).putExtra("ParastarId", "-999").putExtra("subkhedmatseq", "1")
                .putExtra("KhedmatSeqParent4Label", "پرستاری در منزل")).setup();
        assertEquals(".", nextActivity().getStringExtra("top_message"));
        // Built directly with price, service and type extras, since no detail screen started it.
        pop_get_price pop = Robolectric.buildActivity(pop_get_price.class, new Intent(app, pop_get_price.class)
                .putExtra("KhedmatTarefeh", 100000).putExtra("AllTarefeh", 100000).putExtra("subkhedmatseq", "9")
                .putExtra("KhedmatName", "مشاوره روانشناسی").putExtra("type", 2)).setup().get();
        tap(pop.findViewById(R.id.btn_pop_confirm_and_pay));
        assertEquals(".", nextActivity().getStringExtra("top_message"));
    }

    static View find(View v) {
        // Depth-first; returns the first NumberPicker found, or null if the tree has none. The
        // caller takes its parent, whose children 0, 1 and 2 are day, month and year.
        if (v instanceof NumberPicker) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }
}
