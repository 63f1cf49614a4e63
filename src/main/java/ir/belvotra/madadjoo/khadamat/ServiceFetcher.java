/*
 * Posts a request for a list of services to the server and turns the JSON reply into ServiceItem
 * objects handed to a ServiceListCallback. loadServices builds the request body from the stored
 * user token and static selection fields of khadamat_subset. It sends the request through the
 * app's shared Volley queue and parses the reply when it is delivered. A reply flagged as an error
 * starts the message activity with the server's text, and the callback still runs with an empty
 * list. A network failure goes to message.showRequestError, and the callback never runs.
 */
package ir.belvotra.madadjoo.khadamat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.khadamat_subset;
import ir.belvotra.madadjoo.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFetcher {
    private Context context;
    /**
     * Static, so every instance shares it. Each loadServices call resets it from R.string.url, and
     * the response handler reads it again to build picture URLs.
     */
    public static String baseUrl;
    /**
     * Kept between calls: if the preferences hold no token, the value from an earlier call is
     * sent, or null on a new instance.
     */
    public String token;

    public ServiceFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the parsed list arrives later through callback, after Volley delivers the
     * response.
     */
    public void loadServices(final ServiceListCallback callback) {
        baseUrl = this.context.getString(R.string.url);
        String url = baseUrl + "/khadamat/api/get-khadamat";

        SharedPreferences prefs = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE); //دروازه ذخیره
        // Because of this null check, the fallback text on the next line is never returned.
        if (prefs.getString("token", null) != null) {
            this.token = prefs.getString("token", "No name defined");//توکن کاربر
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", this.token);
        // These are read from static fields of khadamat_subset, so whatever they hold at call time
        // is sent.
        params.put("type", String.valueOf(khadamat_subset.type));
        params.put("khedmatseq", khadamat_subset.khedmatSeq);
        params.put("ParastarId", khadamat_subset.parastarId);

        JSONObject jsonObject = new JSONObject(params);


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<ServiceItem> items = new ArrayList<>();

                        try {
                            // The flag is compared as the text "false". A missing "error" key
                            // throws and lands in the outer catch, leaving items empty.
                            if (response.getString("error").equals("false")) {
                                // Get khadamat
                                JSONArray jsonArray = response.getJSONArray("khadamat");
                                int i;

                                // An element missing any of the keys read below throws before
                                // items.add, so it is skipped whole and the loop moves on to the
                                // next one.
                                for (i = 0; i < jsonArray.length(); i++) {
                                    ServiceItem item = new ServiceItem();
                                    try {
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        item.setKhedmatName(obj.getString("KhedmatName"));
                                        item.setKhedmatShoar(obj.getString("KhedmatShoar"));
                                        item.setKhedmatTozihat(obj.getString("KhedmatTozihat"));
                                        item.setPackName(obj.getString("PackName"));
                                        // For example, a KhedmatPic of "a.png" becomes baseUrl +
                                        // "/storage/a.png".
                                        item.setKhedmatPic(baseUrl + "/storage/" + obj.getString("KhedmatPic"));
                                        item.setHasChild(obj.getString("HasChild"));
                                        item.setKhedmatSeqParent(obj.getString("KhedmatSeqParent"));
                                        item.setPackSeq(obj.getString("PackSeq"));
                                        item.setKhedmatSeq(obj.getString("KhedmatSeq"));

                                        items.add(item);

                                    } catch (JSONException ignored) {

                                    }
                                }
                            }
                            else{
                                Intent intent = new Intent(context,message.class);
                                intent.putExtra("top_message", response.getString("message"));
                                intent.putExtra("bottom_message", "");
                                context.startActivity(intent);
                            }
                        } catch (JSONException ignored) {
                        }
                        // Reached on success, on a server error and on a parse failure alike, so
                        // in the last two cases callers get an empty list rather than no call.
                        callback.onServicesLoaded(items);
                    }
                }, new Response.ErrorListener() {
            // Network failures never call the callback; the message screen tells the user instead.
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                message.showRequestError(context);
            }
        });

//اجرای خود روند درخواست
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1));
        // The app's one queue, shared by every call.
        RequestQueue requestQueue = AppUtils.requestQueue(context);
        requestQueue.add(request);

    }

    /**
     * Implemented by the caller of loadServices; the list it receives may be empty but is never
     * null.
     */
    public interface ServiceListCallback {
        void onServicesLoaded(List<ServiceItem> services);
    }
}
