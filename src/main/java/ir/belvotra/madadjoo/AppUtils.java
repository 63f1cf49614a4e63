package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: a guard against double taps, the request queue and loading a person's picture.
 */
public class AppUtils {

    private static RequestQueue requestQueue;
    private static Context queueApplication;

    /**
     * The app's one request queue over the secure stack, so that its dispatcher threads start once
     * and not for each request. It keeps the application's cache, so a new application gets a new one.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        // Only the application context is kept, so the static field never holds an activity alive.
        Context application = context.getApplicationContext();
        // The queue is rebuilt when a different application context arrives, and the old one is
        // stopped first so its dispatcher threads end.
        if (requestQueue == null || queueApplication != application) {
            if (requestQueue != null) requestQueue.stop();
            requestQueue = Volley.newRequestQueue(application, SslHelper.newSecureStack(application));
            queueApplication = application;
        }
        return requestQueue;
    }

    /**
     * Disables the view for one second, so a second tap in that time does nothing.
     */
    public static void disableBriefly(View view) {
        disableFor(view, 1000);
    }

    /**
     * Disables the view and enables it again after the given milliseconds.
     */
    public static void disableFor(final View view, int ms) {
        view.setEnabled(false);
        // The re-enable runs on the view's UI thread once ms milliseconds have passed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, ms);
    }

    /**
     * Asks the server for the picture path of the helper or doctor with this id and downloads it
     * into the ImageView with viewId of the given activity. A missing picture or any failure
     * leaves the view unchanged.
     */
    public static void loadProfilePic(final Context context, final int viewId, String id) {
        final String baseUrl = context.getString(R.string.url);
        // The token "0" is sent when none is stored.
        String token = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("token", "0");

        JSONObject obj = new JSONObject();
        try {
            obj.put("token", token);
            obj.put("ParastarId", id);
            obj.put("api_version", MainActivity.protocol);
        } catch (JSONException e) {}

        RequestQueue requestQueue = requestQueue(context);
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, baseUrl + "/madadjoo/api/get-parastar-profilepic", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("error").equals("false")) {
                                String pic = response.getString("madadkar_pic");
                                // The server may send the text "null" or a blank path for no
                                // picture; both leave the view unchanged.
                                if (!pic.equals("null") && !pic.trim().equals("")) {
                                    // The context must be an Activity holding viewId; any other
                                    // context makes this cast throw.
                                    ImageView view = (ImageView) ((Activity) context).findViewById(viewId);
                                    // The path is relative to the server, as in khadamat_subset.
                                    new ImageDownloadTask(view, context.getApplicationContext()).execute(baseUrl + "/" + pic);
                                }
                            }
                        } catch (JSONException e) {}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        });
        // 40 second timeout and up to 9 retries; a multiplier of 1 keeps every retry at 40
        // seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(40000, 9, 1.0f));
        requestQueue.add(req);
    }
}
