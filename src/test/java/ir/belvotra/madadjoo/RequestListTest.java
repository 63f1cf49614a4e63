/*
 * Tests the request list and detail screens. LastKhadamat lists requests, and a tapped row opens
 * either the helper screen madadkar or LastKhadamat_details, which shows cost, pack and status for
 * one request. Requests come from RequestTestBase helpers and backend calls; Backend.Req fields
 * are then changed directly before a screen opens. Several tests recreate activities to check that
 * the request seq survives through saved state. One test rebinds a detail row in place to check
 * that the adapter shows again every view it had hidden. LastKhadamat_details keeps the factor sum
 * view and request seqs in static fields, which the tests read and set.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import ir.belvotra.madadjoo.lastkhadamat.KhedmatDetailsLoader;
import ir.belvotra.madadjoo.lastkhadamat.KhedmatRequestDetail;
import ir.belvotra.madadjoo.lastkhadamat.LastKhadamatAdapter;

public class RequestListTest extends RequestTestBase {
    /**
     * The date-and-time line every request here is expected to show, both in the list and in the
     * detail row.
     */
    static final String DATE = "1402-05-10    |    ساعت 14:30";

    @Test
    public void reservedListOpensHelperScreen() throws Exception {
        request(2);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.btn_newreq);
        // The button's visibility is set once an asynchronous check finishes, hence the wait.
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        LastKhadamat list = open(nextActivity());
        View row = row(list, R.id.recyceler_LastKhadamat, 0);
        assertEquals(DATE, text(row, R.id.tv_Lastkhedmat_TarikhReq));
        assertEquals("پذیرش درخواست توسط: مریم احمدی", text(row, R.id.tv_Lastkhedmat_Madadkar));

        madadkar m = helperScreen(tapRow(list, 0));
        assertEquals("تزریقات", m.khedmatNameText.getText().toString());
        assertEquals(DATE, m.tarikhReqText.getText().toString());
        assertEquals("وضعیت مددکار:   درخواست شما را پذیرفته و در زمان مقرر به شما خدمات خواهند داد.", m.statusText.getText().toString());
        assertEquals("مریم احمدی   |   P-101", m.nameFamilyText.getText().toString());
        assertEquals("مشهد، خیابان نمونه", m.bimarAddressText.getText().toString());
        // The marker sits at the request's stored coordinates; the 1e-9 tolerance allows only
        // double rounding.
        assertEquals(36.2914, m.marker.getPosition().latitude, 1e-9);
        assertEquals(59.5842, m.marker.getPosition().longitude, 1e-9);
        ImageView pic = m.findViewById(R.id.madadkar_iv_pic);
        // The helper's picture loads asynchronously; the wait ends once a bitmap is set.
        waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable);

        tap(m.callButton);
        Intent call = nextActivity();
        // Calling opens the dialer with a tel: URI; the SMS button uses ACTION_VIEW with the
        // number in the address extra.
        assertEquals(Intent.ACTION_DIAL + " tel:09151110101", call.getAction() + " " + call.getData());
        tap(m.smsButton);
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_VIEW + " 09151110101", sms.getAction() + " " + sms.getStringExtra("address"));
        tap(m.factorButton);
        Intent factor = nextActivity();
        assertEquals(LastKhadamat_details.class.getName(), factor.getComponent().getClassName());
        // From the helper screen, the factor button opens the details screen with ShowFactorButton
        // set to WithoutFactor.
        assertEquals("WithoutFactor", factor.getStringExtra("ShowFactorButton"));
    }

    @Test
    public void historyOpensDetails() throws Exception {
        request(2);
        Backend.Req r = backend.request(request(10));
        // The second request is marked as asking for a female helper and a pack at 20000 each,
        // with price 120000 and priceType 0; the detail row below shows these values.
        r.byFemale = r.byPack = "1";
        r.femaleTarefeh = 20000;
        r.packTarefeh = 20000;
        r.price = 120000;
        r.priceType = "0";
        ViewGroup menuItems = Robolectric.buildActivity(menu.class).setup().get().findViewById(R.id.menu_items);
        // Finds the history entry among the menu's TextViews by its label and clicks it.
        for (int i = 0; i < menuItems.getChildCount(); i++)
            if (((TextView) menuItems.getChildAt(i)).getText().toString().equals("تاریخچه خدمات"))
                menuItems.getChildAt(i).performClick();
        LastKhadamat list = open(nextActivity());
        // Two requests exist, but the history shows one row.
        assertEquals("خدمات شما انجام شده و به پایان رسید", text(row(list, R.id.recyceler_LastKhadamat, 0), R.id.tv_Lastkhedmat_Madadkar));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyceler_LastKhadamat)).getAdapter().getItemCount());

        Activity details = open(tapRow(list, 0));
        View d = detailRow(details);
        assertEquals(DATE, text(d, R.id.tv_Lastkhedmat_TarikhReq));
        assertEquals("مددکار: مریم احمدی", text(d, R.id.tv_Lastkhedmat_Madadkar));
        assertEquals("آدرس: مشهد، خیابان نمونه", text(d, R.id.tv_Lastkhedmat_BimarAddress));
        assertEquals("خدمات دهی انجام شده و به پایان رسیده است.", text(d, R.id.tv_Lastkhedmat_StatusDesc));
        assertEquals("درخواست مددکار خانم شده است.", text(d, R.id.tv_Lastkhedmat_ByFemale));
        assertEquals("درخواست پک لوازم مصرفی شده است.", text(d, R.id.tv_Lastkhedmat_ByPack));
        assertEquals("پک تزریقات شامل(سرنگ، الکل، پنبه، چسب)", text(d, R.id.tv_Lastkhedmat_PackDetails));
        assertEquals("هزینه پک لوازم مصرفی: 20000 تومان", text(d, R.id.tv_Lastkhedmat_Hazine_Pack));
        // The 120000 total less the 20000 pack cost gives the 100000 service cost shown.
        assertEquals("هزینه خدمات: 100000 تومان", text(d, R.id.tv_Lastkhedmat_Hazine_Khadamat));
        assertEquals("جمع کل: 120000 تومان", text(d, R.id.tv_Lastkhedmat_Hazine_Sum));
        assertEquals("روش پرداخت: اعتباری", text(d, R.id.tv_Lastkhedmat_PriceType));
        // factorSumView is static on LastKhadamat_details, so it is read without going through the
        // activity.
        assertEquals("جمع فاکتور: 120000 تومان", LastKhadamat_details.factorSumView.getText().toString());
        // A finished request shows no cancel button.
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        tap(d.findViewById(R.id.iv_Lastkhedmat_Madadkar_Contact_btn));
        Intent contact = nextActivity();
        // The contact button opens madadkar with WithoutFactor as well.
        assertEquals(madadkar.class.getName() + " WithoutFactor",
                contact.getComponent().getClassName() + " " + contact.getStringExtra("ShowFactorButton"));
        tap(d.findViewById(R.id.btn_return));
        assertTrue(details.isFinishing());
    }

    @Test
    public void statusPicksScreen() throws Exception {
        request(0);
        // A clinic booking two days ahead is listed after the request. Row 0 opens the helper
        // screen and row 1 opens the details screen.
        backend.book(MOBILE, "201", LocalDate.now().plusDays(2), "8-10");
        LastKhadamat list = list("New");
        assertEquals(madadkar.class.getName(), tapRow(list, 0).getComponent().getClassName());
        assertEquals(LastKhadamat_details.class.getName(), tapRow(list, 1).getComponent().getClassName());
    }

    @Test
    public void detailCostRules() throws Exception {
        int seq = request(0);
        // Removing the sent taxi fare shows the service cost and total as dots, while the factor
        // sum still reads 80000.
        backend.request(seq).sent.put("TaxiTarefeh", null);
        Activity details = open(screen(LastKhadamat_details.class, seq, "WithFactor"));
        View d = detailRow(details);
        assertEquals("هزینه خدمات:  ........ تومان", text(d, R.id.tv_Lastkhedmat_Hazine_Khadamat));
        assertEquals("جمع کل: ........ تومان", text(d, R.id.tv_Lastkhedmat_Hazine_Sum));
        assertEquals("جمع فاکتور: 80000 تومان", LastKhadamat_details.factorSumView.getText().toString());
        assertEquals("درخواست پک لوازم مصرفی نشده است.", text(d, R.id.tv_Lastkhedmat_ByPack));
        assertEquals(View.GONE, d.findViewById(R.id.tv_Lastkhedmat_Hazine_Pack).getVisibility());

        // For a clinic booking, the helper line shows the clinic and doctor, the cost is paid at
        // the clinic, and the factor sum shows a label instead of a number.
        int booking = backend.book(MOBILE, "201", LocalDate.now().plusDays(2), "8-10");
        details = open(screen(LastKhadamat_details.class, booking, "WithFactor"));
        d = detailRow(details);
        assertEquals("کلینیک شفا - دکتر رضا کریمی", text(d, R.id.tv_Lastkhedmat_Madadkar));
        assertEquals("هزینه خدمات در محل کلینیک دریافت خواهد شد.", text(d, R.id.tv_Lastkhedmat_Hazine_Khadamat));
        assertEquals("نوبت دهی و کلینیک", LastKhadamat_details.factorSumView.getText().toString());
        assertEquals("نوبت برای شما رزرو شده است.", text(d, R.id.tv_Lastkhedmat_StatusDesc));
    }

    /** The request's detail row as the details screen loads it. */
    KhedmatRequestDetail detail(Activity details, int seq) throws InterruptedException {
        // Set before the loader runs. The detail seq is 1000 plus the request seq, e.g. request 7
        // gives 1007.
        LastKhadamat_details.reqSeq = "" + seq;
        LastKhadamat_details.reqDetailSeq = "" + (1000 + seq);
        List<KhedmatRequestDetail> loaded = new ArrayList<>();
        // loadDetails hands its rows to the callback asynchronously; the wait ends once any row
        // has been added, and the first row is returned.
        new KhedmatDetailsLoader(details).loadDetails(loaded::addAll);
        waitUntil(() -> !loaded.isEmpty());
        return loaded.get(0);
    }

    @Test
    public void recycledDetailRowShowsHelperAddressPackAndCancel() throws Exception {
        int open = request(2);
        Backend.Req r = backend.request(open);
        r.byPack = "1";
        r.packTarefeh = 20000;
        // The closed request has status 10, an empty address and no pack, so every view in views
        // is hidden for it.
        int closed = backend.addRequest(MOBILE, 5);
        backend.setStatus(closed, 10);
        backend.request(closed).address = "";
        backend.request(closed).pack = null;
        Activity details = open(screen(LastKhadamat_details.class, closed, "WithFactor"));
        // Waits for the screen's own adapter before replacing it with one this test controls
        // through the mutable rows list.
        detailRow(details);
        List<KhedmatRequestDetail> rows = new ArrayList<>(List.of(detail(details, closed)));
        RecyclerView list = details.findViewById(R.id.recyceler_LastKhadamat_Details);
        LastKhadamatAdapter adapter = new LastKhadamatAdapter(details, rows);
        list.setAdapter(adapter);
        View row = detailRow(details);
        int[] views = {R.id.layout_tv_Lastkhedmat_Madadkar, R.id.tv_Lastkhedmat_BimarAddress, R.id.tv_Lastkhedmat_ByPack,
                R.id.tv_Lastkhedmat_PackDetails, R.id.tv_Lastkhedmat_Hazine_Pack, R.id.btn_cancel};
        for (int id : views)
            assertEquals(View.GONE, row.findViewById(id).getVisibility());

        // The same row view now shows the open request, as when a list reuses a row.
        rows.set(0, detail(details, open));
        adapter.notifyDataSetChanged();
        waitUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_Lastkhedmat_StatusDesc).startsWith("مددکار"));
        // The row view object is the same one, so the VISIBLE states prove the adapter restores
        // visibility rather than only hiding views.
        assertSame(row, list.getChildAt(0));
        List<Integer> shown = new ArrayList<>();
        for (int id : views)
            shown.add(row.findViewById(id).getVisibility());
        assertEquals(Collections.nCopies(views.length, View.VISIBLE), shown);
        assertEquals("آدرس: مشهد، خیابان نمونه", text(row, R.id.tv_Lastkhedmat_BimarAddress));
        assertEquals("هزینه پک لوازم مصرفی: 20000 تومان", text(row, R.id.tv_Lastkhedmat_Hazine_Pack));
    }

    @Test
    public void historyAndDetailsSurviveRecreation() throws Exception {
        int seq = request(10);
        ActivityController<LastKhadamat> listScreen = Robolectric.buildActivity(LastKhadamat.class,
                new Intent(app, LastKhadamat.class).putExtra("NewOld", "Old")).setup();
        // recreate destroys the activity and rebuilds it from saved state; the history header and
        // each row's ReqSeq have to survive this.
        listScreen.recreate();
        LastKhadamat list = listScreen.get();
        assertEquals("تاریخچه خدمات", ((TextView) list.findViewById(R.id.lastkhadamat_header_Label_txt)).getText().toString());
        Intent toDetails = tapRow(list, 0);
        // ReqSeq is passed as a string, hence the "" + seq.
        assertEquals("" + seq, toDetails.getStringExtra("ReqSeq"));

        ActivityController<LastKhadamat_details> detailsScreen = Robolectric.buildActivity(LastKhadamat_details.class, toDetails).setup();
        detailsScreen.recreate();
        View d = detailRow(detailsScreen.get());
        assertEquals("خدمات دهی انجام شده و به پایان رسیده است.", text(d, R.id.tv_Lastkhedmat_StatusDesc));
        tap(d.findViewById(R.id.iv_Lastkhedmat_Madadkar_Contact_btn));
        // The contact button still carries the request's seq after the details screen was rebuilt.
        assertEquals("" + seq, nextActivity().getStringExtra("ReqSeq"));
    }

    @Test
    public void helperScreenSurvivesRecreation() throws Exception {
        int seq = request(2);
        ActivityController<madadkar> screen = Robolectric.buildActivity(madadkar.class, screen(madadkar.class, seq, "WithFactor")).setup();
        screen.recreate();
        madadkar m = screen.get();
        // requestDetail is filled once the rebuilt screen has reloaded the request.
        waitUntil(() -> m.requestDetail != null);
        assertEquals("تزریقات", m.khedmatNameText.getText().toString());
        tap(m.factorButton);
        Intent factor = nextActivity();
        assertEquals(LastKhadamat_details.class.getName() + " " + seq,
                factor.getComponent().getClassName() + " " + factor.getStringExtra("ReqSeq"));
    }

    @Test
    public void failedListFetchIsShown() throws Exception {
        backend.stop();
        // Stopped backend and no connection: the message screen reports no internet, unlike the
        // online case with a stopped server, which shows only a period.
        online(false);
        list("Old");
        assertEquals("ارتباط شما با اینترنت برقرار نیست!", nextActivity().getStringExtra("top_message"));
    }
}
