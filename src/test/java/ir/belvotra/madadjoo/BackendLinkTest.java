package ir.belvotra.madadjoo;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class BackendLinkTest extends AppTestBase {
    @Test
    public void requestThroughSslHelperReachesTheStandIn() throws Exception {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        Volley.newRequestQueue(app, SslHelper.newSecureStack(app)).add(new JsonObjectRequest(Request.Method.POST,
                app.getString(R.string.url) + "/khadamat/api/get-app-ver", new JSONObject().put("app", 2),
                answer::set, error -> { throw new AssertionError(error); }));
        waitUntil(() -> answer.get() != null);
        assertEquals(1, answer.get().getJSONObject("AppVersion").getInt("Version"));
    }
}
