/*
 * Shows the clinic list. onCreate reads the extras and wires the search and favourites entries;
 * loadClinics then posts the stored token and, on success, inflates one row per returned clinic
 * into clinicList. Every entry point goes through openDrList, which starts mjListDr for request
 * code 1 with the clinic sequence, the name and the is_Search and is_favorite flags. When that
 * screen ends with RESULT_OK, onActivityResult sets RESULT_OK here and finishes, so a completed
 * choice also closes this list and passes the result back to whoever started it.
 */
package ir.belvotra.madadjoo.clinic.mjListClinic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.NetworkChecker;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.clinic.mjListDr.mjListDr;
import ir.belvotra.madadjoo.message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The clinics from the server, one row each, with a quick search and a favourites entry above
 * them. Each opens the doctor list (mjListDr) for request code 1.
 */
public class mjListClinic extends AppCompatActivity {

    public int type;
    public String parastarId;
    public LinearLayout clinicList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the doctor list is passed up and this list closes too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mj_list_clinic);

        Bundle extras = getIntent().getExtras();
        // Without extras, type falls back to 2 and parastarId to "-999", the same defaults that
        // apply when a key is absent.
        type = extras == null ? 2 : extras.getInt("type", 2);
        parastarId = extras == null ? "-999" : extras.getString("ParastarId", "-999");

        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            ((TextView) findViewById(R.id.mj_list_clinic_title)).setTypeface(font);
        } catch (Exception e) {
        }

        clinicList = (LinearLayout) findViewById(R.id.mj_list_clinic_list);
        // Search and favourites both ask for clinic sequence "0" with an empty name; each sets
        // only its own flag to "1".
        findViewById(R.id.mj_list_clinic_search).setOnClickListener(v -> openDrList(v, "0", "", "1", ""));
        findViewById(R.id.mj_list_clinic_favorite).setOnClickListener(v -> openDrList(v, "0", "", "", "1"));

        loadClinics();
    }

    /**
     * Disables the tapped view for a second, so a double tap cannot start mjListDr twice.
     */
    public void openDrList(View v, String clinicSeq, String clinicName, String isSearch, String isFavorite) {
        AppUtils.disableBriefly(v);
        Intent intent = new Intent(this, mjListDr.class);
        intent.putExtra("ClinicSeq", clinicSeq);
        intent.putExtra("ClinicName", clinicName);
        intent.putExtra("is_Search", isSearch);
        intent.putExtra("is_favorite", isFavorite);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    private void loadClinics() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        // With no stored token, the text "0" is sent.
        params.put("token", pref.getString("token", "0"));

        RequestQueue queue = AppUtils.requestQueue(this);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, getString(R.string.url) + "/clinic/api/get-clinic-list",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("error").equals("false")) {
                        JSONArray clinics = response.getJSONArray("clinics");
                        // Rows are appended in the server's order; loadClinics runs once from
                        // onCreate, so the list is not cleared first.
                        for (int i = 0; i < clinics.length(); i++)
                            addClinicRow(clinics.getJSONObject(i));
                    } else {
                        // A server-side error shows its "messages" text; a missing key throws
                        // JSONException, which is swallowed, so nothing is shown.
                        message.show(mjListClinic.this, response.getString("messages"), "");
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows a connectivity message when the device is offline and a
                // generic message otherwise.
                if (!NetworkChecker.isOnline(getApplicationContext()))
                    message.show(mjListClinic.this, "ارتباط شما با اینترنت برقرار نیست!", "لطفا مجدد تلاش کنید.");
                else
                    message.show(mjListClinic.this, ".", ".");
            }
        });
        // The timeout is 40 s with one retry, and the retry waits 80 s because the multiplier 1.0
        // doubles the timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        queue.add(req);
    }

    private void addClinicRow(JSONObject clinic) throws JSONException {
        // ClinicSeq and ClinicName are required: getString throws when either is missing, which
        // ends the loop in onResponse and leaves every later clinic out.
        final String seq = clinic.getString("ClinicSeq");
        final String name = clinic.getString("ClinicName");
        String clinicAddress = clinic.optString("ClinicAddress", "");
        // The row is inflated against clinicList only for its layout parameters and is added at
        // the end. Its icon is the drawable named "clinic" + seq + "model", so seq "3" gives
        // clinic3model; getIdentifier returns 0 when no such drawable exists.
        View row = LayoutInflater.from(this).inflate(R.layout.mj_list_clinic_row, clinicList, false);
        ((ImageView) row.findViewById(R.id.mj_list_clinic_row_icon)).setImageResource(
                getResources().getIdentifier("clinic" + seq + "model", "drawable", getPackageName()));
        TextView nameView = (TextView) row.findViewById(R.id.mj_list_clinic_row_name);
        TextView addressView = (TextView) row.findViewById(R.id.mj_list_clinic_row_address);
        nameView.setText(name);
        // An address sent as the text "null" is shown as empty.
        addressView.setText(clinicAddress.equals("null") ? "" : clinicAddress);
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            nameView.setTypeface(font);
            addressView.setTypeface(font);
        } catch (Exception e) {
        }
        // The row's click passes its own sequence and name with both flags empty, which gives that
        // clinic's plain doctor list.
        row.setOnClickListener(v -> openDrList(v, seq, name, "", ""));
        clinicList.addView(row);
    }

}
