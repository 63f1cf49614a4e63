/*
 * Posts the list filters, the stored token and MainActivity's static location, turns the returned
 * "drs" array into DrItem objects and hands them to the caller's DrListCallback. The callback runs
 * only from the success listener. A network failure shows a message instead and never calls it, so
 * the caller keeps whatever it showed before.
 */
package ir.belvotra.madadjoo.clinic.mjListDr;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.MainActivity;
import ir.belvotra.madadjoo.NetworkChecker;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the doctors of a clinic ("0" = every clinic) from the server, sorted as asked ("0" server
 * order, "1" by family name, "2" by distance from the request location), only the user's
 * favourites when isFavorite is non-empty, filtered by the search text.
 */
public class DrListFetcher {

    /**
     * Used for the preferences, the request queue, the URL string and the messages.
     */
    private Context context;

    public DrListFetcher(Context context) {
        this.context = context;
    }

    public void fetchDrList(String clinicSeq, String sort, String isFavorite, String searchText, final DrListCallback callback) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "0"));
        params.put("ClinicSeq", clinicSeq);
        params.put("sort", sort);
        // A null isFavorite becomes "", so the body always carries the key.
        params.put("is_favorite", isFavorite == null ? "" : isFavorite);
        params.put("search", searchText);
        // Latitude and longitude are read from MainActivity's statics at call time and sent as
        // text.
        params.put("BimarLat", String.valueOf(MainActivity.latitude));
        params.put("BimarLon", String.valueOf(MainActivity.longitude));

        RequestQueue queue = AppUtils.requestQueue(context);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.url) + "/clinic/api/get-mj-drlist",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new list is made for each response; the callback receives it even when the
                // server reports an error, in which case it is empty.
                List<DrItem> list = new ArrayList<>();
                try {
                    if (response.getString("error").equals("false")) {
                        JSONArray drs = response.getJSONArray("drs");
                        for (int i = 0; i < drs.length(); i++) {
                            // drId and ClinicSeq are required: if item 3 lacks one, getString
                            // throws, the loop stops and the callback receives items 0 to 2.
                            JSONObject o = drs.getJSONObject(i);
                            DrItem item = new DrItem();
                            item.setDrId(o.getString("drId"));
                            // The other fields default to "" when absent.
                            item.setDrPrefix(o.optString("drPrefix", ""));
                            item.setName(o.optString("Name", ""));
                            item.setFamily(o.optString("Family", ""));
                            item.setTakhasos(o.optString("Takhasos", ""));
                            item.setClinicSeq(o.getString("ClinicSeq"));
                            item.setClinicName(o.optString("ClinicName", ""));
                            list.add(item);
                        }
                    } else {
                        message.show(context, response.getString("messages"), "");
                    }
                } catch (JSONException e) {
                }
                callback.onDrListLoaded(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline gives a connectivity message; any other failure gives a generic one.
                if (!NetworkChecker.isOnline(context))
                    message.show(context, "ارتباط شما با اینترنت برقرار نیست!", "لطفا مجدد تلاش کنید.");
                else
                    message.show(context, ".", ".");
            }
        });
        // The timeout is 40 s with one retry, which waits 80 s because the multiplier 1.0 doubles
        // the timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        queue.add(req);
    }

    /**
     * Volley delivers responses on the main thread, so the list can go straight into an adapter.
     */
    public interface DrListCallback {
        void onDrListLoaded(List<DrItem> list);
    }
}
