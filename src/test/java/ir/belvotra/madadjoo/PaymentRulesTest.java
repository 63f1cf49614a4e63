/*
 * Checks how pop_get_price handles credit and cash for a single home service priced 180000, run
 * against two credit balances set on the backend. One test walks from Cb_health_services through
 * khadamat_detail to pop_get_price. The detail field keeps the form open, so price() can press
 * confirm again and get a second price screen after the credit changes. price() waits for the
 * expected credit text, because the balance arrives asynchronously and the warnings depend on it.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The payment rules of pop_get_price for a home service of 180000 (150000 + taxi). */
public class PaymentRulesTest extends AppTestBase {
    static final String MOBILE = "09157654321";
    /**
     * Kept open across both price screens; price() presses its confirm each time.
     */
    khadamat_detail detail;

    String text(int id, android.app.Activity a) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses confirm on the service's form and opens the price screen it starts, once the credit is shown. */
    pop_get_price price(String credit) throws InterruptedException {
        detail.findViewById(R.id.khadamat_detail_confirm).performClick();
        pop_get_price pop = Robolectric.buildActivity(pop_get_price.class, nextActivity()).setup().get();
        // The balance is fetched after the screen opens, so warnings read before this text matches
        // could rest on an empty or stale balance.
        waitUntil(() -> text(R.id.tv_pop_etebar, pop).equals(credit));
        return pop;
    }

    @Test
    public void paymentRules() throws Exception {
        // The token is kept to build the expected top-up URL at the end.
        String token = signIn("0987654321", MOBILE);
        backend.setCredit(MOBILE, 100000);
        MainActivity.baseUrl = app.getString(R.string.url);
        Cb_health_services services = Robolectric.buildActivity(Cb_health_services.class, new Intent(app, Cb_health_services.class)
                .putExtra("type", 1).putExtra("ParastarId", "-999")).setup().get();
        RecyclerView rv = services.findViewById(R.id.recycler_view_khadamat);
        // The list is filled asynchronously; row 1 is the service priced 180000 (150000 plus a
        // 30000 taxi fare).
        waitUntil(() -> rv.getChildCount() == 3);
        rv.getChildAt(1).findViewById(R.id.pic_KhedmatPic).performClick();
        detail = Robolectric.buildActivity(khadamat_detail.class, nextActivity()).setup().get();
        // The patient spinner is filled later and settles on position 1, the user's own profile,
        // before confirm is pressed.
        waitUntil(() -> ((Spinner) detail.findViewById(R.id.khadamat_detail_patient)).getSelectedItemPosition() == 1);

        pop_get_price pop = price("100000 تومان");
        tap(pop.findViewById(R.id.btn_pop_confirm_and_pay));
        waitUntil(() -> pop.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // Confirming before picking a payment method only asks for one in a snackbar; no activity
        // is started.
        assertEquals("از اعتبار کسر شود یا نقدی پرداخت می کنید؟", text(com.google.android.material.R.id.snackbar_text, pop));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the snackbar leaves the confirm button free

        tap(pop.findViewById(R.id.checkbox_etebari));
        // A credit of 100000 is short of 180000, so the warning offers the full price in cash.
        assertEquals("با عرض پوزش میزان اعتبار شما کافی نمیباشد لطفا نسبت به افزایش اعتبار خود اقدام کنید یا  180000تومان نقدی پرداخت کنید .",
                text(R.id.tv_pop_warning, pop));
        tap(pop.findViewById(R.id.btn_pop_confirm_and_pay));
        Intent error = nextActivity();
        assertEquals(message.class.getName(), error.getComponent().getClassName());
        assertEquals("اعتبار شما کافی نیست. لطفا اعتبار خود را افزایش دهید یا نقدی پرداخت کنید.", error.getStringExtra("top_message"));
        assertFalse(pop.isFinishing());
        // The refused attempt leaves no request on the backend.
        assertTrue(backend.requests(MOBILE).isEmpty());
        // add_etebar is called directly with a throwaway view. The top-up link asks for 180000,
        // the whole price, not the 80000 shortfall.
        pop.add_etebar(new View(pop));
        assertEquals(Intent.ACTION_VIEW, (error = nextActivity()).getAction());
        assertEquals(app.getString(R.string.urlhttp) + "/charge-etebar-madadjoo?token=" + token + "&etebar=180000", error.getDataString());

        // With 200000 credit the same form pays by credit: 200000 minus 180000 leaves 20000, and
        // priceType 0 records the credit payment.
        backend.setCredit(MOBILE, 200000);
        pop_get_price again = price("200000 تومان");
        tap(again.findViewById(R.id.checkbox_etebari));
        assertEquals("180000 تومان از اعتبار شما کسر خواهد شد", text(R.id.tv_pop_warning, again));
        tap(again.findViewById(R.id.btn_pop_confirm_and_pay));
        assertEquals(khadamat_detail_success.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(20000, backend.credit(MOBILE));
        assertEquals("0", backend.requests(MOBILE).get(0).priceType);
    }
}
