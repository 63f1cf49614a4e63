/*
 * Opens, one after another, every activity the app's manifest declares in this package, and checks
 * that each stays open and has inflated content. Before that it signs a user in, gives a GPS fix
 * and creates one backend request assigned to helper "101". Screens that read intent extras get
 * them from a map keyed by class name and built with extras. The rest start with an empty intent.
 */
package ir.belvotra.madadjoo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import ir.belvotra.madadjoo.clinic.mjListClinic.mjListClinic;
import ir.belvotra.madadjoo.clinic.mjListDr.mjListDr;

public class EveryScreenTest extends AppTestBase {

    /**
     * Takes alternating keys and values, so the count must be even. An Integer value goes in with
     * putInt and any other value is cast to String, so another type throws ClassCastException; for
     * example extras("type", 1, "ParastarId", "-999") gives an int type and a string ParastarId.
     */
    private static Bundle extras(Object... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Integer) b.putInt((String) keysAndValues[i], (Integer) v);
            else b.putString((String) keysAndValues[i], (String) v);
        }
        return b;
    }

    /** Each activity of the manifest opened with the extras its caller gives, its answers from the stand-in shown. */
    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        signIn("0012345678", "09120000001");
        gpsFix(36.3, 59.6);
        int reqSeq = backend.addRequest("09120000001", 5);
        backend.assignHelper(reqSeq, "101");
        // Screens receive the request and detail numbers as strings, so both are turned into text
        // by concatenation with "".
        String req = "" + reqSeq, detail = "" + backend.request(reqSeq).reqDetailSeq;
        // detailsMode is a static field rather than an intent extra, so it is set once before any
        // screen is built.
        profiles_list.detailsMode = "1";
        Map<String, Bundle> given = new HashMap<>();
        given.put(B_signup_code.class.getName(), extras("SignupOrFoget", "sign", "Mobile", "09120000002", "CodeMelli", "0012345679"));
        given.put(Cb_health_services.class.getName(), extras("type", 1, "ParastarId", "-999"));
        given.put(LastKhadamat.class.getName(), extras("NewOld", "New"));
        given.put(LastKhadamat_details.class.getName(), extras("ReqSeq", req, "ReqDetailSeq", detail, "ShowFactorButton", "WithoutFactor"));
        given.put(madadkar.class.getName(), extras("ReqSeq", req, "ReqDetailSeq", detail, "ShowFactorButton", "WithFactor"));
        given.put(mjListClinic.class.getName(), extras("type", 2, "ParastarId", "-999"));
        given.put(mjListDr.class.getName(), extras("ClinicSeq", "1", "ClinicName", "کلینیک شفا", "is_Search", "", "is_favorite", ""));
        given.put(drManageClinic.class.getName(), extras("drId", "201", "ClinicSeq", "1", "drPrefix", "دکتر", "Name", "رضا",
                "Family", "کریمی", "ClinicName", "کلینیک شفا"));
        given.put(emtiaz.class.getName(), extras("ReqSeq", req, "ReqDetailSeq", detail, "TarikhReq", "1403-01-01", "KhedmatName",
                "تزریقات", "ParastarId", "101", "ParastarNameFamily", "مریم احمدی", "ParastarPic", "", "BimarNameFamily", ""));
        given.put(khadamat_detail.class.getName(), extras("KhedmatName", "تزریقات", "PackSeq", "1", "PackName", "پک تزریقات",
                "KhedmatSeq", "5", "subkhedmatseq", "1", "KhedmatSeqParent4Label", "پرستاری در منزل", "type", 1, "ParastarId", "-999"));
        given.put(khadamat_subset.class.getName(), extras("KhedmatSeqParent", "1", "KhedmatSeq", "1", "type", 1, "ParastarId", "-999",
                "subkhedmatseq", "1", "subkhedmatname", "", "KhedmatSeqParent4Label", "پرستاری در منزل"));
        given.put(message.class.getName(), extras("top_message", "بالا", "bottom_message", "پایین"));
        given.put(pop_get_price.class.getName(), extras("KhedmatTarefeh", 50000, "PackTarefeh", 20000, "AllTarefeh", 70000,
                "subkhedmatseq", "1", "KhedmatSeqParent4Label", "پرستاری در منزل", "KhedmatName", "تزریقات", "type", 1));

        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // Activities whose names lie outside this test's package are skipped and never opened.
            if (!info.name.startsWith(getClass().getPackage().getName())) continue;
            Intent intent = new Intent().setClassName(app, info.name);
            if (given.containsKey(info.name)) intent.putExtras(given.get(info.name));
            Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            // Lets half a second of wall-clock time pass so background answers can arrive and a
            // screen that closes itself on them is caught by the isFinishing check.
            long end = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > end);
            // Both assertions carry the activity name as their message, so a failure names the
            // screen that broke.
            assertFalse(info.name, screen.isFinishing());
            assertTrue(info.name, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }
}
