/*
 * Runs the service request form. onCreate reads the service and the helper from the extras, resets
 * the choice fields, fills the date, hour and address defaults, and loads the user's profiles into
 * the patient spinner. Confirm copies the form into the static fields and stops if no patient is
 * chosen; getPrices then posts the service, pack and helper choices to the tariff endpoint. A
 * successful answer opens pop_get_price with the three prices for request code 1, and its
 * RESULT_OK finishes this screen with RESULT_OK too. The static fields stay set after this screen
 * closes, so the next screen reads them directly.
 */
package ir.belvotra.madadjoo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.belvotra.madadjoo.profilelist.ProfileModel;
import ir.belvotra.madadjoo.profilelist.ProfilesLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request form of one service: the patient (one of the user's profiles), a male or female
 * helper, the consumables pack when the service has one, date, time and address. Confirming asks
 * the server for the prices and opens pop_get_price, which sends the request from the static
 * fields below.
 */
public class khadamat_detail extends AppCompatActivity {

    /** BimarSeq of the chosen profile ("" while none is chosen). */
    public static String bimarNesbat;
    public static String khedmatSeq;
    public static String byFemale;
    public static String byPack;
    /**
     * date, time and address are written only by confirm. Unlike bimarNesbat, byFemale and byPack,
     * onCreate does not reset them, so they keep the last confirm's values until the next one.
     */
    public static String date;
    public static String time;
    public static String address;

    String khedmatName, packSeq, packName, subKhedmatSeq, khedmatSeqParent4Label, parastarId;
    int type;
    boolean hasPack;
    /**
     * Starts empty and is replaced by the loader's list; spinner entry i (for i of 1 or more) is
     * profiles[i-1].
     */
    List<ProfileModel> profiles = new ArrayList<>();

    Spinner patientSpinner, timeSpinner;
    RadioButton femaleRadio;
    CheckBox packCheck;
    TextView dateView;
    EditText addressView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the price screen closes this screen too and is passed up to the caller.
        if ((requestCode == 1) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khadamat_detail);

        Bundle extras = getIntent().getExtras();
        if (extras == null)
            extras = new Bundle();
        // Absent keys fall back to defaults: type 1, helper and subkhedmatseq "-999", names and
        // labels "". PackSeq has no default and may be null.
        khedmatName = extras.getString("KhedmatName", "");
        packSeq = extras.getString("PackSeq");
        packName = extras.getString("PackName", "");
        subKhedmatSeq = extras.getString("subkhedmatseq", "-999");
        khedmatSeqParent4Label = extras.getString("KhedmatSeqParent4Label", "");
        type = extras.getInt("type", 1);
        parastarId = extras.getString("ParastarId", "-999");
        // pop_get_price sends the helper (and shows the picture) of khadamat_subset's field.
        khadamat_subset.parastarId = parastarId;
        // The top-level service list sends its service's sequence only as subkhedmatseq.
        khedmatSeq = extras.getString("KhedmatSeq", subKhedmatSeq);
        // A pack counts only if PackSeq is not null, blank, "0" or "null": "5" gives true, while "
        // " or "0" gives false.
        hasPack = packSeq != null && !packSeq.trim().equals("") && !packSeq.equals("0") && !packSeq.equals("null");

        // Reset on every start, so a value left from an earlier form does not carry over before
        // confirm.
        bimarNesbat = "";
        byFemale = "0";
        byPack = "0";

        TextView title = (TextView) findViewById(R.id.khadamat_detail_title);
        title.setText(khedmatName);
        patientSpinner = (Spinner) findViewById(R.id.khadamat_detail_patient);
        femaleRadio = (RadioButton) findViewById(R.id.khadamat_detail_female);
        packCheck = (CheckBox) findViewById(R.id.khadamat_detail_pack);
        dateView = (TextView) findViewById(R.id.khadamat_detail_date);
        timeSpinner = (Spinner) findViewById(R.id.khadamat_detail_time);
        addressView = (EditText) findViewById(R.id.khadamat_detail_address);
        Button confirm = (Button) findViewById(R.id.khadamat_detail_confirm);
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            title.setTypeface(font);
            dateView.setTypeface(font);
            addressView.setTypeface(font);
            confirm.setTypeface(font);
        } catch (Exception e) {
        }

        // The pack checkbox is made visible only when there is a pack; otherwise it keeps its
        // layout visibility and byPack stays "0".
        if (hasPack) {
            packCheck.setText(packName);
            packCheck.setVisibility(View.VISIBLE);
        }

        PersianCalendar now = new PersianCalendar();
        // Today's Persian date is the initial value, and confirm sends this text unchanged.
        dateView.setText(formatDate(now.getPersianYear(), now.getPersianMonth(), now.getPersianDay()));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled for two seconds, so a quick second tap does not open a second picker.
                AppUtils.disableFor(view, 2000);
                PersianCalendar today = new PersianCalendar();
                // The picker always opens on today, not on the date already shown.
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        dateView.setText(formatDate(year, monthOfYear, dayOfMonth));
                    }
                }, today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
                dpd.show(getFragmentManager(), "khadamat_detail_date");
            }
        });

        List<String> hours = new ArrayList<>();
        // Hours 7 to 22 inclusive give 16 entries, zero-padded: 7 gives "07:00" and 22 gives
        // "22:00".
        for (int h = 7; h <= 22; h++)
            hours.add((h < 10 ? "0" : "") + h + ":00");
        timeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, hours));

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The address field starts from the yourAddress preference, or empty when it is not set.
        addressView.setText(pref.getString("yourAddress", ""));

        // The spinner is filled at once with only the hint entry, then again when the loader
        // delivers the profiles.
        showProfiles();
        new ProfilesLoader(this).loadProfiles(new ProfilesLoader.OnProfilesLoadedListener() {
            @Override
            public void onProfilesLoaded(List<ProfileModel> loaded) {
                profiles = loaded;
                showProfiles();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.disableBriefly(v);
                int p = patientSpinner.getSelectedItemPosition();
                // Entry 0 is the "choose" hint; entry i is profile i-1.
                bimarNesbat = (p > 0 && p <= profiles.size()) ? profiles.get(p - 1).getBimarSeq() : "";
                byFemale = femaleRadio.isChecked() ? "1" : "0";
                // A hidden pack checkbox cannot set byPack, because hasPack is checked first.
                byPack = (hasPack && packCheck.isChecked()) ? "1" : "0";
                date = dateView.getText().toString();
                time = String.valueOf(timeSpinner.getSelectedItem());
                address = addressView.getText().toString();
                // All statics are written before this check, so a rejected confirm still leaves
                // the new date, time and address in them.
                if (bimarNesbat.equals("")) {
                    message.show(khadamat_detail.this, "لطفا بیمار را انتخاب کنید", "");
                    return;
                }
                getPrices();
            }
        });
    }

    /**
     * monthOfYear counts from 0, so 1 is added. Month and day get a leading zero below 10, so
     * (year, 0, 5) gives "year/01/05".
     */
    static String formatDate(int year, int monthOfYear, int day) {
        int month = monthOfYear + 1;
        return year + "/" + (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day;
    }

    /**
     * Builds the spinner labels. Entry 0 is the hint; each profile then adds name and family
     * trimmed, with its getNesbat text in brackets when that is non-empty, or only the getNesbat
     * text when both names are empty.
     */
    void showProfiles() {
        List<String> names = new ArrayList<>();
        names.add("انتخاب بیمار");
        for (ProfileModel m : profiles) {
            String name = (m.getName() + " " + m.getFamily()).trim();
            names.add(name.equals("") ? m.getNesbat() : name + (m.getNesbat().equals("") ? "" : " (" + m.getNesbat() + ")"));
        }
        patientSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // The only profile is chosen at once.
        if (profiles.size() == 1)
            patientSpinner.setSelection(1);
    }

    /**
     * Without a pack, PackSeq is sent as "0", whatever the extra held.
     */
    void getPrices() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "0"));
        params.put("KhedmatSeq", khedmatSeq);
        params.put("PackSeq", hasPack ? packSeq : "0");
        params.put("ByFemale", byFemale);
        params.put("ByPack", byPack);
        params.put("ParastarId", parastarId);

        RequestQueue queue = AppUtils.requestQueue(this);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, getString(R.string.url) + "/khadamat/api/get-khedmat-tarefeh",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("error").equals("false")) {
                        Intent intent = new Intent(khadamat_detail.this, pop_get_price.class);
                        // The three prices must be integers: a missing or non-numeric one throws
                        // JSONException, which is swallowed, and pop_get_price is not opened.
                        intent.putExtra("KhedmatTarefeh", response.getInt("KhedmatTarefeh"));
                        intent.putExtra("PackTarefeh", response.getInt("PackTarefeh"));
                        intent.putExtra("AllTarefeh", response.getInt("AllTarefeh"));
                        // Only these labels and the prices travel as extras; the choices go
                        // through the static fields.
                        intent.putExtra("subkhedmatseq", subKhedmatSeq);
                        intent.putExtra("KhedmatSeqParent4Label", khedmatSeqParent4Label);
                        intent.putExtra("KhedmatName", khedmatName);
                        intent.putExtra("type", type);
                        // Request code 1 is the one onActivityResult matches.
                        startActivityForResult(intent, 1);
                    } else {
                        message.show(khadamat_detail.this, response.getString("messages"), "");
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline gives a connectivity message; any other failure gives a generic one.
                if (!NetworkChecker.isOnline(getApplicationContext()))
                    message.show(khadamat_detail.this, "ارتباط شما با اینترنت برقرار نیست!", "لطفا مجدد تلاش کنید.");
                else
                    message.show(khadamat_detail.this, ".", ".");
            }
        });
        // The timeout is 40 s with one retry at 80 s, because the multiplier 1.0 doubles the
        // timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        queue.add(req);
    }
}
