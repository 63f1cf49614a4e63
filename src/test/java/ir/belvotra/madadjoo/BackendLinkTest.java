package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BackendLinkTest {
    @Test
    public void requestThroughSslHelperReachesTheStandIn() throws Exception {
        Backend backend = new Backend().start(8443);
        try {
            Context context = RuntimeEnvironment.getApplication();
            AtomicReference<JSONObject> answer = new AtomicReference<>();
            Volley.newRequestQueue(context, SslHelper.newSecureStack(context)).add(new JsonObjectRequest(Request.Method.POST,
                    context.getString(R.string.url) + "/khadamat/api/get-app-ver", new JSONObject().put("app", 2),
                    answer::set, error -> { throw new AssertionError(error); }));
            long end = System.currentTimeMillis() + 10000;
            while (answer.get() == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(1, answer.get().getJSONObject("AppVersion").getInt("Version"));
        } finally {
            backend.stop();
        }
    }
}
