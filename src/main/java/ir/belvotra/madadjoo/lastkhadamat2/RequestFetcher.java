/*
 * Posts the stored login token and a status filter to the request-list endpoint, turns each JSON
 * entry in the reply into a KhadamatRequest and passes the list to a RequestCallback. The filter
 * depends on the static LastKhadamat.listMode. The server base URL comes from a string resource
 * and is copied into the static baseUrl on every call. Any reply that arrives reaches the
 * callback, even when the server reports an error or parsing stops early; a network or HTTP
 * failure only opens the message screen and never calls back.
 */
package ir.belvotra.madadjoo.lastkhadamat2;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.LastKhadamat;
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
 * Loads the caller's request list from the server and hands the parsed entries to a callback on
 * the response thread Volley delivers to; a failed fetch shows the message screen instead.
 */
public class RequestFetcher {

    private Context context;
    /**
     * Static, so every instance shares it, and it is rewritten from the url resource at the start
     * of each fetchRequests call.
     */
    public static String baseUrl;
    /**
     * Left unchanged (null on a fresh instance) when no token is stored, and sent as is in the
     * request body.
     */
    public String token;

    public RequestFetcher(Context context) {
        this.context = context;
    }

    public void fetchRequests(final RequestCallback callback) {

        baseUrl = context.getString(R.string.url);
        String url = baseUrl + "/madadjoo/api/req-khedmat-list";

        SharedPreferences settings = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String storedToken = settings.getString("token", null);
        // The second read can only return the stored value, because the null check has just shown
        // a token exists, so the default text is never used.
        if (storedToken != null)
            this.token = settings.getString("token", "No name defined");

        Map<String, String> params = new HashMap();
        params.put("token", token);
        // listMode must be non-null when this runs; "New" selects statuses 0 to 7, and any other
        // value selects 10 to 23.
        String status = LastKhadamat.listMode.equals("New") ? "0,1,2,3,4,5,6,7" : "10,11,12,13,14,15,16,17,18,19,20,21,22,23";
        params.put("status", status);

        RequestQueue requestQueue = AppUtils.requestQueue(context);

        // With a non-null body and no method argument, Volley's JsonObjectRequest sends a POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        List<KhadamatRequest> requestList = new ArrayList<>();

                        try {
                            // The error flag is compared as text, which also matches a JSON
                            // boolean false because getString converts it; any other value, or a
                            // missing key, leaves the list empty.
                            if (response.getString("error").equals("false")) {
                                try {
                                    JSONArray jsonArray = response.getJSONArray("requests");
                                    // reads at most 90 entries; an index past the end stops the loop via JSONException
                                    for (int i = 0; i < 100 - 10; i++) {
                                        KhadamatRequest khadamatRequest = new KhadamatRequest();
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        khadamatRequest.setReqDetailSeq(object.getString("ReqDetailSeq"));
                                        khadamatRequest.setReqSeq(object.getString("ReqSeq"));
                                        khadamatRequest.setKhadamatName(object.getString("KhedmatName"));
                                        khadamatRequest.setMadadkarFirstName(object.getString("ParastarName"));
                                        khadamatRequest.setMadadkarLastName(object.getString("ParastarFamily"));
                                        khadamatRequest.setStatusCode(object.getString("Status"));
                                        khadamatRequest.setStatus(object.getString("KhedmatType"));
                                        khadamatRequest.setRequestDate(object.getString("TarikhReq"));

                                        // Entries parsed before a failure stay in the list: with 3
                                        // entries, index 3 throws and the callback gets those 3,
                                        // while a missing field in entry 1 leaves only entry 0.
                                        requestList.add(khadamatRequest);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs whenever a response arrives, so the caller may receive an empty or
                        // partial list.
                        callback.onRequestsLoaded(requestList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The callback is not called on this path, so the caller gets no list at
                        // all.
                        message.showRequestError(context);
                    }
                }
        );


        // Sets a 40 s first timeout and up to 9 retries; with multiplier 1.0 Volley adds the
        // current timeout on each retry, so it doubles: 40 s, 80 s, 160 s and so on.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 9, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    public interface RequestCallback {
        void onRequestsLoaded(List<KhadamatRequest> khadamatRequests);
    }
}
