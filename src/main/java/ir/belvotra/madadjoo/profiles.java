/*
 * Manages a list of relatives' profiles. It builds a form with a blood-type spinner and a gender
 * radio group, and fills a RecyclerView from ProfilesDbHelper. The add button posts either an add
 * or an update request, chosen by the static mode. When the reply's "error" is "false", the values
 * in its "info" object are inserted into or updated in the local SQLite table, keyed by bimarseq,
 * and the activity restarts itself so the list is reread. Deletion goes through a static
 * confirmation dialog that posts BimarSeq and removes the matching local row. Views, database,
 * context, mode and bimarSeq are static, so the static methods act on the instance that ran
 * onCreate last.
 */
package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.silencedut.expandablelayout.ExpandableLayout;

import ir.belvotra.madadjoo.profilestore.ProfileRecord;
import ir.belvotra.madadjoo.profilestore.ProfilesAdapter;
import ir.belvotra.madadjoo.profilestore.ProfilesDbHelper;

import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class profiles extends AppCompatActivity {
    /**
     * Name of the local table that every CREATE, insert, update and delete in this class uses.
     */
    public static String tableName = "profile";
    /**
     * Reassigned by addProfile, updateProfile and deleteProfile, each of which reopens
     * B_register.databaseName before writing.
     */
    public static SQLiteDatabase database;
    public static EditText nameInput;
    public static EditText familyInput;
    public static EditText codeMelliInput;
    public static EditText nesbatInput;
    public static EditText shahrestanInput;
    public static EditText birthdayInput;
    public static EditText phoneInput;
    public static EditText addressInput;
    public static FancyButton addButton;
    /**
     * Set in onCreate; deleteProfile and showDeleteDialog use it, so neither may run before an
     * instance has been created.
     */
    static Context appContext;
    public static Activity activity;
    public static ExpandableLayout expandableLayout;
    RecyclerView recyclerView;
    public static ProfilesAdapter profilesAdapter;
    public static Spinner bloodTypeSpinner;
    /**
     * The spinner adapter shows this same array, so a selected position is also an index into it.
     */
    String[] bloodTypes = {"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};
    public static ArrayAdapter<String> bloodTypeAdapter;
    /**
     * Stays null until the spinner reports a selection; updateProfile sends it as GoroohKhoon.
     */
    public static String bloodType;
    /**
     * Stays null until a radio button is checked; updateProfile sends it as Gender.
     */
    public static String gender;
    /**
     * Holds "add" or "update"; the add button dispatches on it when clicked, and any other value
     * makes a click do nothing. Any update reply resets it to "add", but an update error leaves it
     * as "update".
     */
    public static String mode="add";
    /**
     * Sent as BimarSeq by updateProfile and deleteProfile, so it must hold the target profile's id
     * before either is called.
     */
    public static String bimarSeq;
    /**
     * Holds the last "error" value from an add or update reply; deleteProfile reads into a local
     * of the same name, so this field keeps its old value there.
     */
    public static String lastError;
    public static RadioGroup genderGroup;

    /**
     * Posts the token and bimarSeq to delete-bastegan. On a reply whose error is "false", it
     * removes the local row whose bimarseq equals the BimarSeq echoed in the reply's info object,
     * not the static field. It then restarts the activity so the list is reread.
     */
    public static void deleteProfile (){
        String url = MainActivity.baseUrl + "/madadjoo/api/delete-bastegan";
        HashMap<String, String> perams = new HashMap();
        perams.put("token" , MainActivity.token);
        perams.put("BimarSeq" , bimarSeq);
        RequestQueue queue = AppUtils.requestQueue(appContext);
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, new JSONObject(perams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String lastError = response.getString("error");
                    // Any other error value leaves the local table untouched. So does a missing
                    // key, whose JSONException below opens the message screen.
                    if (lastError.equals("false")){
                        // Reopened on appContext because this handler is static and runs later,
                        // when the reply arrives.
                        database = appContext.openOrCreateDatabase(B_register.databaseName, Context.MODE_PRIVATE, null);
                        String[] whereArgs = {response.getJSONObject("info").getString("BimarSeq")};
                        database.delete(tableName, "bimarseq = ?", whereArgs);
                        // Finishing and then starting the same intent recreates the screen, so
                        // onCreate rebuilds the adapter from the table that was just changed.
                        activity.finish();
                        activity.startActivity(activity.getIntent());


                    }
                } catch (JSONException e) {
                    message.show(appContext, ".", ".");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a network error, a non-2xx status or a timeout once the one retry has
                // also failed.
                message.show(appContext, ".", ".");
            }
        });
        // Volley grows the timeout by the 1.0 multiplier on retry, so the first try waits 40000 ms
        // and the retry waits 80000 ms. That is up to about 120 s before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        queue.add(request);
    }
    /**
     * Confirmation before deletion. Only the listener passed to onPositive(...) calls
     * deleteProfile; the one passed to onNegative(...) does nothing.
     */
    public static void showDeleteDialog(){
        // Built on appContext, which onCreate sets to the activity; a dialog needs an activity
        // context to show.
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(appContext);
        dialog.content("آیا از حذف پروفایل اطمینان دارید؟");
        dialog.positiveText("بله");
        dialog.negativeText("منصرف شدم");
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction which) {
                deleteProfile();
            }
        });
        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction which) {
            }
        });
        // Colors and centering only; the two callbacks above decide the behavior.
        dialog.backgroundColorRes(R.color.white);
        dialog.contentColor(Color.BLACK);
        dialog.titleColorRes(R.color.colorPrimary);
        dialog.positiveColorRes(R.color.green_btn);
        dialog.negativeColorRes(R.color.focus_color);
        dialog.contentGravity(GravityEnum.CENTER);
        dialog.buttonsGravity(GravityEnum.CENTER);
        dialog.show();


    }
    /**
     * Posts name, family, national code, relation and mobile with the token to add-bastegan;
     * gender, blood type, birthday and address are not sent. On success it inserts a new row
     * holding only the six values echoed back in info, so the other columns stay NULL.
     */
    public void addProfile(){
        // Rebinds the gender listener; onCreate has already bound the same one.
        setupGenderGroup();
        database = openOrCreateDatabase(B_register.databaseName, Context.MODE_PRIVATE, null);
        // CREATE IF NOT EXISTS makes the first add on a fresh database work; with a table already
        // present it changes nothing. updateProfile repeats the same schema.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY, name TEXT, codemeli TEXT, nesbat TEXT, shahrestan TEXT, brithday TEXT, bloodtype TEXT, phone TEXT, address TEXT, gender TEXT,bimarseq TEXT,family TEXT);");
        String url = MainActivity.baseUrl + "/madadjoo/api/add-bastegan";
        HashMap<String, String> perams = new HashMap();
        perams.put("BimarNesbat", nesbatInput.getText().toString());
        perams.put("CodeMelli", codeMelliInput.getText().toString());
        perams.put("Mobile", phoneInput.getText().toString());
        perams.put("Name", nameInput.getText().toString());
        perams.put("Family", familyInput.getText().toString());
        perams.put("token", MainActivity.token);
        RequestQueue queue = AppUtils.requestQueue(this);
        // This constructor takes no method argument, so Volley chooses POST because the body is
        // non-null.
        JsonObjectRequest request = new JsonObjectRequest(url, new JSONObject(perams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    lastError = response.getString("error");
                    if (lastError.equals("false")){
                        Log.i("f", "onResponse: "+response);
                        JSONObject newProfile = response.getJSONObject("info");
                        ContentValues values = new ContentValues();
                        values.put("name", newProfile.getString("Name"));
                        values.put("family", newProfile.getString("Family"));
                        values.put("codemeli", newProfile.getString("CodeMelli"));
                        values.put("phone", newProfile.getString("Mobile"));
                        values.put("nesbat", newProfile.getString("BimarNesbat"));
                        values.put("bimarseq", newProfile.getString("BimarSeq"));
                        // id is INTEGER PRIMARY KEY, so SQLite assigns it; rows are found later by
                        // bimarseq, not by id.
                        database.insert(tableName, null, values);
                        // The fields are cleared before the restart below rebuilds the screen.
                        nameInput.setText("");
                        codeMelliInput.setText("");
                        shahrestanInput.setText("");
                        birthdayInput.setText("");
                        phoneInput.setText("");
                        addressInput.setText("");
                        nesbatInput.setText("");
                        familyInput.setText("");
                        recyclerView.setAdapter(profilesAdapter);
                        finish();
                        startActivity(getIntent());


                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Opens the message activity with top_message and bottom_message extras instead of
                // changing any local data.
                Intent intent = new Intent(profiles.this, message.class);
                intent.putExtra("top_message",".");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);

            }
        });
        // No retry: a slow reply must not send the add a second time (a second relative).
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0f));
        queue.add(request);

    }
    /**
     * Must run before setupAddButton, which uses addButton. Each call overwrites the static view
     * fields with this instance's views.
     */
    public void initViews() {
        nameInput = (EditText) findViewById(R.id.et_profile_name);
        familyInput = (EditText) findViewById(R.id.et_profile_family);
        codeMelliInput = (EditText) findViewById(R.id.et_profile_codemeli);
        nesbatInput = (EditText) findViewById(R.id.et_profile_nesbat);
        shahrestanInput = (EditText) findViewById(R.id.et_profile_shahrestan);
        birthdayInput = (EditText) findViewById(R.id.et_profile_brithday);
        phoneInput = (EditText) findViewById(R.id.et_profile_phoneNumber);
        addressInput = (EditText) findViewById(R.id.et_profile_address);
        addButton = (FancyButton) findViewById(R.id.btn_add_user);
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout_profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Set first so that showDeleteDialog and deleteProfile can use this instance.
        appContext = this;
        activity=this;
        // The order matters: initViews assigns addButton before setupAddButton attaches its
        // listener.
        initViews();
        setupAddButton();
        setupGenderGroup();
        recyclerView  = (RecyclerView) findViewById(R.id.recyceler_profile);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ProfilesDbHelper profilesDbHelper = new ProfilesDbHelper(this);
        // The list is read through ProfilesDbHelper on each create, which is why finish plus
        // startActivity elsewhere shows new rows.
        List<ProfileRecord> list = profilesDbHelper.getProfiles();
        profilesAdapter = new ProfilesAdapter(this, list);
        recyclerView.setAdapter(profilesAdapter);
        // This setting is replaced by the one below, which adds ADJUST_PAN so the focused field
        // scrolls into view above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setupBloodTypeSpinner();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }
    /**
     * The listener reads mode at click time, so a change to mode after setup still takes effect.
     */
    public void setupAddButton(){
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode.equals("update")){
                    updateProfile();
                }else if (mode.equals("add")){
                    addProfile();
                }

            }
        });
    }

    /**
     * Finds the group again each time it is called and replaces its listener; gender changes only
     * when a button is checked.
     */
    public void setupGenderGroup(){
        genderGroup = (RadioGroup) findViewById(R.id.rd_profile_gender);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                switch(checkedId) {
                    // Only these two ids change gender; a check on any other id leaves the
                    // previous value.
                    case R.id.rd_men:
                        gender="مرد";
                        break;
                    case R.id.rv_famale:
                        gender="خانوم";
                        break;
                }
            } });
    }

    /**
     * Maps the selected position straight into bloodTypes; for example, position 4 gives "AB+".
     */
    public void setupBloodTypeSpinner(){
        bloodTypeSpinner = (Spinner)findViewById(R.id.model_profile_spinner_bloodtype);


        bloodTypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, bloodTypes);
        bloodTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bloodTypeSpinner.setAdapter(bloodTypeAdapter);

        bloodTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bloodType=bloodTypes[position];
            }
            // An empty selection keeps the last bloodType.
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
    /**
     * Sends the same fields as addProfile plus blood type, birthday text, gender and bimarSeq to
     * update-bastegan. The local row whose bimarseq matches the reply is overwritten, but only in
     * the six columns the reply echoes.
     */
    public void updateProfile(){
        String url = MainActivity.baseUrl + "/madadjoo/api/update-bastegan";
        HashMap<String, String> perams = new HashMap();
        perams.put("BimarNesbat", nesbatInput.getText().toString());
        perams.put("CodeMelli", codeMelliInput.getText().toString());
        perams.put("Mobile", phoneInput.getText().toString());
        perams.put("Name", nameInput.getText().toString());
        perams.put("GoroohKhoon", bloodType);
        perams.put("TarikhTavalod", birthdayInput.getText().toString());
        perams.put("Gender", gender);
        perams.put("Family", familyInput.getText().toString());
        perams.put("token", MainActivity.token);
        perams.put("BimarSeq", bimarSeq);
        RequestQueue queue = AppUtils.requestQueue(this);

        // The POST method is explicit here, unlike the constructor used in addProfile.
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, new JSONObject(perams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Opened and created before parsing, so this runs on every reply, including one
                // that reports an error.
                database = openOrCreateDatabase(B_register.databaseName, Context.MODE_PRIVATE, null);
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY, name TEXT, codemeli TEXT, nesbat TEXT, shahrestan TEXT, brithday TEXT, bloodtype TEXT, phone TEXT, address TEXT, gender TEXT,bimarseq TEXT,family TEXT);");

                try {
                    lastError = response.getString("error");
                    if (lastError.equals("false")){
                        JSONObject newProfile = response.getJSONObject("info");
                        ContentValues values = new ContentValues();
                        values.put("name", newProfile.getString("Name"));
                        values.put("family", newProfile.getString("Family"));
                        values.put("codemeli", newProfile.getString("CodeMelli"));
                        values.put("phone", newProfile.getString("Mobile"));
                        values.put("nesbat", newProfile.getString("BimarNesbat"));
                        values.put("bimarseq", newProfile.getString("BimarSeq"));
                        // The row is matched on the BimarSeq from the reply, not on the bimarSeq
                        // field that was sent.
                        String[] whereArgs = {newProfile.getString("BimarSeq")};
                        database.update(tableName, values, "bimarseq = ?", whereArgs);
                        nameInput.setText("");
                        codeMelliInput.setText("");
                        shahrestanInput.setText("");
                        birthdayInput.setText("");
                        phoneInput.setText("");
                        addressInput.setText("");
                        nesbatInput.setText("");
                        familyInput.setText("");
                        recyclerView.setAdapter(profilesAdapter);
                        finish();
                        startActivity(getIntent());


                    }
                } catch (JSONException e) {
                }
                // Runs after any reply, success or not, so the button returns to the add label and
                // the add action.
                addButton.setText("ثبت پروفایل");
                mode="add";
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(profiles.this, message.class);
                intent.putExtra("top_message",".");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);

            }
        });
        // Same timing as deleteProfile: one retry, with the timeout growing from 40000 ms to 80000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        queue.add(request);
    }

}
