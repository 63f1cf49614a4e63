/*
 * Fetches the user's profile list from the server with one Volley POST, turns each JSON entry into
 * a ProfileModel and hands the list to a callback. The only request parameter is the token read
 * from shared preferences. On a successful response the listener is called once, possibly with an
 * empty list. An entry that fails to parse is dropped on its own without stopping the rest. The
 * base URL lives in a static field, is refreshed at the start of each load and is reused to build
 * picture URLs.
 */
package ir.belvotra.madadjoo.profilelist;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesLoader {
    private Context context;
    public static String baseUrl;
    public String token;

    public ProfilesLoader(Context context) {
        this.context = context;
    }

    public void loadProfiles(final OnProfilesLoadedListener listener) {
        baseUrl = context.getString(R.string.url);
        String url = baseUrl + "/madadjoo/api/get-profiles-list";

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The token field changes only when a stored token exists. Otherwise it keeps its earlier
        // value, which is null for a new loader.
        if (sharedPreferences.getString("token", null) != null) {
            token = sharedPreferences.getString("token", "No name defined");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);

        // The app's one request queue.
        RequestQueue requestQueue = AppUtils.requestQueue(context);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<ProfileModel> profiles = new ArrayList<>();
                        try {
                            // A response without "profiles_list" falls into the outer catch, and
                            // the listener still receives the empty list.
                            JSONArray jsonArray = response.getJSONArray("profiles_list");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                ProfileModel model = new ProfileModel();
                                // Each element has its own try, so one entry with a missing key
                                // skips only that entry, because getString throws when a key is
                                // absent. A JSON null read through getString arrives as the text
                                // "null", which the model's setters blank.
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    model.setUserId(jsonObject.getString("UserId"));
                                    model.setBimarSeq(jsonObject.getString("BimarSeq"));
                                    model.setNesbat(jsonObject.getString("BimarNesbat"));
                                    model.setCodeMelli(jsonObject.getString("CodeMelli"));
                                    model.setMobile(jsonObject.getString("Mobile"));
                                    model.setName(jsonObject.getString("Name"));
                                    model.setFamily(jsonObject.getString("Family"));
                                    model.setGender(jsonObject.getString("Gender"));
                                    model.setBloodType(jsonObject.getString("GoroohKhoon"));
                                    model.setBirthDate(jsonObject.getString("TarikhTavalod"));
                                    // The relative path is joined onto the base URL, so "a.jpg"
                                    // becomes baseUrl + "/storage/a.jpg".
                                    model.setProfilePic(baseUrl + "/storage/" + jsonObject.getString("ProfilePic"));
                                    model.setCityName(jsonObject.getString("CityName"));
                                    model.setHomeTel(jsonObject.getString("HomeTel"));
                                    model.setHomeAddress(jsonObject.getString("HomeAddress"));
                                    model.setAboutBimar(jsonObject.getString("AboutBimar"));

                                    profiles.add(model);

                                } catch (JSONException ignored) {

                                }
                            }

                        } catch (JSONException ignored) {
                        }

                        listener.onProfilesLoaded(profiles);
                    }


                }, new Response.ErrorListener() {
                    // On a network or HTTP error the listener is never called; the message screen
                    // tells the user.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        message.show(context, ".", ".");
                    }
                });

        // The timeout is 40000 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);
    }


    public interface OnProfilesLoadedListener {
        void onProfilesLoaded(List<ProfileModel> profiles);
    }
}
