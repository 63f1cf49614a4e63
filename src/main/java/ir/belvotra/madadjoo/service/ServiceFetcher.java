/*
 * Posts the stored token, the current service type and a fixed khedmatseq of "0" to the services
 * endpoint, converts each entry of the reply's khadamat array into a ServiceItem and hands the
 * list to a ServiceCallback. The callback runs for every response, even when the server reports an
 * error; in that case the server's message also opens the message screen. A transport failure
 * instead starts a background connectivity and DNS check through isNetworkAvailable. The message
 * screen then opens on the main thread with a text that depends on that check, and the callback is
 * skipped.
 */
package ir.belvotra.madadjoo.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.NetworkChecker;
import ir.belvotra.madadjoo.Cb_health_services;
import ir.belvotra.madadjoo.MainActivity;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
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
     * Static and rewritten from the url resource on each fetch; it also prefixes the picture path
     * built for each item.
     */
    public static String baseUrl;
    public String token;

    public ServiceFetcher(Context context) {
        this.context = context;
    }

    public void fetchServices(final ServiceCallback callback) {
        baseUrl = context.getString(R.string.url);
        String url = baseUrl + "/khadamat/api/get-khedmat";

        SharedPreferences settings = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String storedToken = settings.getString("token", null);
        // The null check proves a token is stored, so the default text is never returned; without
        // a stored token, token keeps its earlier value, which is null on a new instance.
        if (storedToken != null)
            this.token = settings.getString("token", "No name defined");

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Cb_health_services.serviceType is read at call time, so it must be set before fetching.
        params.put("type", String.valueOf(Cb_health_services.serviceType));
        params.put("khedmatseq", "0");

        RequestQueue requestQueue = AppUtils.requestQueue(context);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<ServiceItem> serviceList = new ArrayList<>();

                        try {
                            if (response.getString("error").equals("false")) {
                                JSONArray jsonArray = response.getJSONArray("khadamat");
                                // Each entry has its own try, so a malformed one is skipped and
                                // the rest still load: if entry 1 of 3 lacks PackName, the list
                                // holds entries 0 and 2.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ServiceItem serviceItem = new ServiceItem();
                                    try {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        serviceItem.setKhedmatName(object.getString("KhedmatName"));
                                        serviceItem.setShoar(object.getString("KhedmatShoar"));
                                        serviceItem.setDescription(object.getString("KhedmatTozihat"));
                                        serviceItem.setPackName(object.getString("PackName"));
                                        serviceItem.setPicUrl(baseUrl + "/storage/" + object.getString("KhedmatPic"));
                                        serviceItem.setHasChild(object.getString("HasChild"));
                                        serviceItem.setKhedmatSeq(object.getString("KhedmatSeq"));
                                        serviceList.add(serviceItem);

                                    } catch (JSONException e) {
                                    }
                                }
                            } else {
                                // The server's message fills the top line, and the list passed to
                                // the callback below stays empty.
                                Intent myIntent = new Intent(context, message.class);
                                myIntent.putExtra("top_message", response.getString("message"));
                                myIntent.putExtra("bottom_message", "");
                                context.startActivity(myIntent);
                            }
                        } catch (JSONException e) {
                        }

                        // Also reached when "error" or "khadamat" is missing, with whatever was
                        // parsed so far.
                        callback.onServicesLoaded(serviceList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // isNetworkAvailable looks the host up, so it runs on its own thread and
                        // the message opens on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Intent myIntent;
                                // When the check fails the user sees a connection message;
                                // otherwise both lines are a single dot.
                                if (!isNetworkAvailable()) {
                                    myIntent = new Intent(context, message.class);
                                    myIntent.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست.");
                                    myIntent.putExtra("bottom_message", "لطفا مجدد تلاش کنید.");
                                } else {
                                    myIntent = new Intent(context, message.class);
                                    myIntent.putExtra("top_message", ".");
                                    myIntent.putExtra("bottom_message", ".");
                                }
                                // startActivity is posted to the main looper because this code
                                // runs on the worker thread created above.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.startActivity(myIntent);
                                    }
                                });
                            }
                        }).start();
                    }
                }
        );
        // Sets a 40 s first timeout and one retry, which Volley runs with the timeout doubled to
        // 80 s by the 1.0 multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns true only when the active network (mobile or Wi-Fi) is up or connecting and the
     * server host resolves; any exception yields false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getNetworkInfo can return null for a network type the device lacks; calling getState
            // on that null throws, and the outer catch turns this into false.
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (NetworkChecker.isOnline(context)) {
                InetAddress ip = null;
                try {
                    // Resolving the host of the server's URL blocks on DNS, so this must not run
                    // on the main thread.
                    ip = InetAddress.getByName(Uri.parse(MainActivity.baseUrl).getHost());
                } catch (UnknownHostException e) {
                }

                try {
                    // ip stays null when the lookup failed, so control falls through to the final
                    // false.
                    if (ip != null) {
                        // the outcome of the reachability probe is not used; only an IOException counts as failure
                        ip.isReachable(5000);
                        return true;
                    }
                } catch (IOException e) {
                }
            } else if (mobile.getState() == NetworkInfo.State.DISCONNECTED
                    || wifi.getState() == NetworkInfo.State.DISCONNECTED) {
                // Reached only when NetworkChecker reports offline and a radio is disconnected;
                // the other offline case ends at the final return with the same result.
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }
    public interface ServiceCallback {
        void onServicesLoaded(List<ServiceItem> serviceItems);
    }
}
