/*
 * Shows one profile in an editable form, fills the fields from a ProfileModel and sends changes or
 * deletions to the server as JSON POSTs. The shared value profiles_list.detailsMode picks the
 * path: "0" takes the model from the intent and allows update and delete, while "1" starts from a
 * blank model, hides delete and adds a new profile. The save button compares every field with the
 * loaded model, and any difference or a newly picked picture opens confirmDiscard, whose yes
 * button calls saveProfile. A picture chosen through openImagePicker comes back in
 * onActivityResult and is stored in profileBitmap for the next save. Server replies are shown
 * through the message activity, and this screen finishes with RESULT_OK only when the reply's
 * error field reads "false".
 */
package ir.belvotra.madadjoo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners and Volley callbacks read the public view fields later, so those fields hold views
 * only after onCreate has bound them.
 */
public class profile_details  extends AppCompatActivity {

    public ProfileModel profileInfo;
    public RadioButton maleButton, femaleButton;
    public EditText nameEdit, familyEdit, nationalIdEdit, relationEdit, cityEdit, homePhoneEdit, addressEdit;
    public TextView birthDateView;
    public TextView deleteButton;
    public Spinner bloodSpinner;
    public ImageView saveButton;
    public ImageView profilePicView;
    /**
     * Mirrors the spinner's current choice and is what saveProfile sends as GoroohKhoon; it starts
     * at the "نمی دانم" entry, index 0 of bloodTypes.
     */
    public String bloodType = "نمی دانم";
    public LinearLayout profilePicLayout;
    public Context context;
    /**
     * Spinner positions map one to one onto this array, so onItemSelected indexes it directly and
     * the preset loop matches stored values against these strings.
     */
    public String[] bloodTypes = {"نمی دانم", "A+", "A-", "B+", "B-", "O+", "O-", "AB+", "AB-"};
    /**
     * Set by saveProfile or deleteProfile just before each request is built, so it holds the last
     * endpoint used.
     */
    public String requestUrl;
    /**
     * Null until the user picks a picture; any non-null value counts as a change on save and is
     * scaled and encoded by saveProfile.
     */
    Bitmap profileBitmap;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);
        // Kept so the anonymous listeners and Volley callbacks can build dialogs and intents
        // against this activity.
        context = this;
        // The outer catch at the end swallows any setup exception, so views bound after the
        // failing step get no text or listeners.
        try {
            femaleButton = findViewById(R.id.btn_female);
            maleButton = findViewById(R.id.btn_male);
            try {
                // If the font asset cannot be loaded, the radio buttons keep their default
                // typeface and setup continues.
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
                femaleButton.setTypeface(tf);
                maleButton.setTypeface(tf);
            } catch (Exception es) {

            }

            // In mode "0" the profile comes from the "getset" extra. In any other mode a blank
            // ProfileModel is used.
            if (profiles_list.detailsMode.equals("0")) {
                profileInfo = (ProfileModel) getIntent().getSerializableExtra("getset");
            } else {
                profileInfo = new ProfileModel();
            }
            saveButton = findViewById(R.id.btn_save);
            birthDateView = findViewById(R.id.profile_details_TarikhTavalod);
            bloodSpinner = findViewById(R.id.profile_details_GoroohKhoon);
            relationEdit = findViewById(R.id.profile_details_BimarNesbat);
            nameEdit = findViewById(R.id.profile_details_Name);
            familyEdit = findViewById(R.id.profile_details_Family);
            nationalIdEdit = findViewById(R.id.profile_details_CodeMelli);
            cityEdit = findViewById(R.id.profile_details_CityName);
            homePhoneEdit = findViewById(R.id.profile_details_HomeTel);
            addressEdit = findViewById(R.id.profile_details_HomeAddress);
            profilePicView = findViewById(R.id.profile_details_ProfilePic);
            deleteButton = findViewById(R.id.btn_delete);
            // Mode "1" works on a blank model, so there is no stored profile to delete.
            if (profiles_list.detailsMode.equals("1")) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.disableBriefly(view);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("هشدار!!");
                        builder.setMessage("آیا از حذف این پروفایل مطمئن هستید؟");
                        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The user's own profile cannot be deleted
                                if (profileInfo.getNesbat().equals("خودم")) {
                                    Toast.makeText(context, "هر کاربر باید یک پروفایل خودم داشته باشد و امکان حذف این پروفایل وچود ندارد.", Toast.LENGTH_LONG).show();
                                } else {
                                    // deleteProfile sends a request only in mode "0"; in any other
                                    // mode it returns without one.
                                    deleteProfile();
                                }
                                dialog.dismiss();
                            }

                        });
                        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
            }

            // Each field below treats both Java null and the literal text "null" as missing and
            // shows an empty field instead.
            if (profileInfo.getNesbat() != null && !profileInfo.getNesbat().equals("null")) {
                relationEdit.setText(profileInfo.getNesbat());
            } else {
                relationEdit.setText("");
            }

            if (profileInfo.getName() != null && !profileInfo.getName().equals("null")) {
                nameEdit.setText(profileInfo.getName());
            } else {
                nameEdit.setText("");
            }

            if (profileInfo.getFamily() != null && !profileInfo.getFamily().equals("null")) {
                familyEdit.setText(profileInfo.getFamily());
            } else {
                familyEdit.setText("");
            }

            if (profileInfo.getCodeMelli() != null && !profileInfo.getCodeMelli().equals("null")) {
                nationalIdEdit.setText(profileInfo.getCodeMelli());
            } else {
                nationalIdEdit.setText("");
            }

            if (profileInfo.getCityName() != null && !profileInfo.getCityName().equals("null")) {
                cityEdit.setText(profileInfo.getCityName());
            } else {
                cityEdit.setText("");
            }

            if (profileInfo.getHomeTel() != null && !profileInfo.getHomeTel().equals("null")) {
                homePhoneEdit.setText(profileInfo.getHomeTel());
            } else {
                homePhoneEdit.setText("");
            }

            if (profileInfo.getHomeAddress() != null && !profileInfo.getHomeAddress().equals("null")) {
                addressEdit.setText(profileInfo.getHomeAddress());
            } else {
                addressEdit.setText("");
            }

            // Only the exact strings "زن" and "مرد" check a button; any other value leaves both
            // unchecked.
            if (profileInfo.getGender() != null && !profileInfo.getGender().equals("null")) {
                if (profileInfo.getGender().equals("زن")) {
                    femaleButton.setChecked(true);
                } else if (profileInfo.getGender().equals("مرد")) {
                    maleButton.setChecked(true);
                }
            }


            // The same bloodTypes array backs the adapter and the selection listener, so a
            // position means the same entry in both.
            ArrayAdapter bloodTypesAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, bloodTypes);
            bloodTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bloodSpinner.setAdapter(bloodTypesAdapter);
            bloodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Runs on the user's choice and on selection changes the spinner reports after
                    // setSelection below, keeping bloodType in step with what is shown.
                    bloodType = bloodTypes[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
            if (profileInfo.getBloodType() != null && !profileInfo.getBloodType().equals("null")) {
                // Falls back to position 0 when no entry matches; the loop does not stop early, so
                // a stored "B-" ends with spinnerPos 4.
                int spinnerPos = 0;
                for (int i = 0; i < bloodSpinner.getCount(); i++) {
                    if (bloodSpinner.getItemAtPosition(i).equals(profileInfo.getBloodType())) {
                        spinnerPos = i;
                    }
                }
                bloodSpinner.setSelection(spinnerPos);
            } else {
                bloodSpinner.setSelection(0);
            }

            if (profileInfo.getBirthDate() != null && !profileInfo.getBirthDate().equals("null")) {
                birthDateView.setText(profileInfo.getBirthDate());
            } else {
                birthDateView.setText("");
            }
            // Also rejects upper-case "NULL" and blank or whitespace-only values before starting
            // the download task.
            if (profileInfo.getProfilePic() != null && !profileInfo.getProfilePic().equals("null")
                    && !profileInfo.getProfilePic().equals("NULL") && !profileInfo.getProfilePic().trim().equals("")) {
                try {
                    new ImageDownloadTask(profilePicView, getApplicationContext()).execute(profileInfo.getProfilePic());
                } catch (Exception e) {

                }
            }
            profilePicLayout = (LinearLayout) findViewById(R.id.profile_details_ProfilePic_layout);
            profilePicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stays disabled until onResume runs after the chooser closes, so repeated
                    // taps cannot open several pickers.
                    profilePicLayout.setEnabled(false);
                    openImagePicker();
                }
            });


            birthDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.disableFor(view, 2000);
                    // The picker opens on today's Persian date, not on the stored birth date.
                    PersianCalendar now = new PersianCalendar();
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    // Format as yyyy/MM/dd with zero-padded month and day
                                    String month = String.valueOf(monthOfYear + 1);
                                    // monthOfYear is zero-based, so year 1370, monthOfYear 2 and
                                    // day 5 give "1370/03/05".
                                    birthDateView.setText("" + year + "/" + (Integer.valueOf(month) < 10 ? "0" + month : month) + "/" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
                                }
                            },
                            now.getPersianYear(),
                            now.getPersianMonth(),
                            now.getPersianDay()
                    );
                    dpd.setThemeDark(true);
                    dpd.show(getFragmentManager(), "tpd");
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.disableBriefly(view);
                    // Ask to save only when something differs from the loaded profile
                    if (!profileInfo.getNesbat().equals(relationEdit.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getName().equals(nameEdit.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getFamily().equals(familyEdit.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getCodeMelli().equals(nationalIdEdit.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getCityName().equals(cityEdit.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getHomeTel().equals(homePhoneEdit.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getHomeAddress().equals(addressEdit.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getBirthDate().equals(birthDateView.getText().toString())) {
                        confirmDiscard();
                    } else if (!profileInfo.getBloodType().equals(bloodType) && !bloodType.equals("نمی دانم")) {
                        confirmDiscard();
                    } else if ((profileInfo.getGender().equals("") || profileInfo.getGender().equals("null"))
                               && (maleButton.isChecked() || femaleButton.isChecked())) {
                        // A gender counts as new when the model had none, empty or "null", and
                        // either button is now checked.
                        confirmDiscard();
                    } else if (profileInfo.getGender().equals("زن") && maleButton.isChecked()) {
                        confirmDiscard();
                    } else if (profileInfo.getGender().equals("مرد") && femaleButton.isChecked()) {
                        confirmDiscard();
                    } else {
                        // Reached only when every field matches the model; a picked picture still
                        // counts as a change.
                        boolean hasImage= false;
                        try {
                            if (profileBitmap != null) {
                                hasImage= true;
                                confirmDiscard();
                            }
                        } catch (Exception es) {
                        }
                        if(!hasImage){
                            // Nothing changed, so the caller gets RESULT_CANCELED and the screen
                            // closes without a request.
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                    return;
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the picture area that its click handler disabled before opening the chooser.
        profilePicLayout.setEnabled(true);
    }

    /**
     * Request code 1 is the value onActivityResult checks before accepting the chosen image.
     */
    public void openImagePicker() {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "انتخاب عکس از:"), 1);
    }

    /**
     * Returns the input unchanged when it is null or both sides already fit; otherwise scales by
     * the smaller ratio so the longer side becomes maxResolution and the aspect ratio holds. For
     * 1400x700 at 350, the ratios 0.25 and 0.5 give 0.25 and a 350x175 result.
     */
    public Bitmap scaleBitmap(Bitmap bm, float maxResolution) {
        if (bm == null) return bm;
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width <= maxResolution && height <= maxResolution) {
            return bm;
        }
        float scaleWidth = maxResolution / width;
        float scaleHeight = maxResolution / height;
        float scaleFactor = Math.min(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scaleFactor), Math.round(bm.getHeight() * scaleFactor), true);
        return resizedBitmap;
    }

    /**
     * PNG is lossless, so the quality argument has no effect; Base64.DEFAULT inserts line breaks
     * into the output. Any failure, including a null bitmap, returns the empty string that
     * saveProfile checks for.
     */
    public String encodeBitmap(Bitmap bm) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the body from the current form, not from profileInfo; mode "0" updates the profile
     * named by its BimarSeq, and other modes add a new one.
     */
    public void saveProfile() {
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // When no token is stored, "0" is sent in its place.
        String user_token = sharedpreferences.getString("token", "0");
        RequestQueue queue = AppUtils.requestQueue(this);
        JSONObject obj = new JSONObject();

        try {
            if (profiles_list.detailsMode.equals("0")) {
                obj.put("BimarSeq", profileInfo.getBimarSeq());
                requestUrl = MainActivity.baseUrl + "/madadjoo/api/update-profile-details";
            } else {
                requestUrl = MainActivity.baseUrl + "/madadjoo/api/add-profile";
            }
            obj.put("token", user_token);
            obj.put("Name", nameEdit.getText().toString());
            obj.put("Family", familyEdit.getText().toString());
            obj.put("BimarNesbat", relationEdit.getText().toString());
            obj.put("CodeMelli", nationalIdEdit.getText().toString());
            obj.put("CityName", cityEdit.getText().toString());
            obj.put("HomeTel", homePhoneEdit.getText().toString());
            obj.put("HomeAddress", addressEdit.getText().toString());
            obj.put("GoroohKhoon",bloodType);
            obj.put("TarikhTavalod", birthDateView.getText().toString());
            // When neither button is checked, the Gender key is left out of the body.
            if (maleButton.isChecked()) {
                obj.put("Gender", "مرد");
            } else if (femaleButton.isChecked()) {
                obj.put("Gender", "زن");
            }
            try {
                if (profileBitmap != null) {
                    // Caps the picture at 350 pixels on its longer side before encoding; an empty
                    // encoding leaves ProfilePic out of the body.
                    String resizedImage = encodeBitmap(scaleBitmap(profileBitmap, 350));
                    if (!resizedImage.equals("")) {
                        obj.put("ProfilePic", resizedImage);
                    }
                }
            } catch (Exception es) {

            }
        } catch (JSONException e) {
        }

        // If a put failed, the request still goes out with whatever keys were added before the
        // failure.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                requestUrl, obj, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    // Success is the text "false" in the error field; a missing field throws and
                    // is swallowed, so nothing is shown and the screen stays.
                    if (response.getString("error").equals("false")) {
                        try {
                            Intent myIntent = new Intent(getApplicationContext(), message.class);
                            myIntent.putExtra("top_message", response.getString("messages"));
                            myIntent.putExtra("bottom_message", "");
                            startActivity(myIntent);
                            // Set before finish so the caller receives RESULT_OK along with the
                            // message screen started just above.
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                        }
                    } else {
                        // On a server-reported error the message is shown, but this screen stays
                        // open with the user's edits intact.
                        Intent myIntent = new Intent(context, message.class);
                        myIntent.putExtra("top_message", response.getString("messages"));
                        myIntent.putExtra("bottom_message", "");
                        startActivity(myIntent);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Network or timeout failures open the message screen with "." in both slots
                    // and leave the form open.
                    Intent myIntent = new Intent(context, message.class);
                    myIntent.putExtra("top_message", ".");
                    myIntent.putExtra("bottom_message", ".");
                    startActivity(myIntent);
                } catch (Exception e) {
                }
            }
        });
        // Volley reads this as an 80000 ms timeout and no retry, so a slow reply never makes a
        // second POST (a second profile).
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(80000, 0, 1.0f));
        queue.add(jsObjRequest);
    }

    /**
     * Posts only BimarSeq and the token, and only in mode "0"; other modes return before any
     * request is built.
     */
    public void deleteProfile() {
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String user_token = sharedpreferences.getString("token", "0");
        RequestQueue queue = AppUtils.requestQueue(this);
        JSONObject obj = new JSONObject();

        try {
            if (profiles_list.detailsMode.equals("0")) {
                obj.put("BimarSeq", profileInfo.getBimarSeq());
                requestUrl = MainActivity.baseUrl + "/madadjoo/api/delete-profile";
            } else {
                return;
            }
            obj.put("token", user_token);

        } catch (JSONException e) {
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                requestUrl, obj, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    // Same reply handling as saveProfile: success shows the message, sets
                    // RESULT_OK and closes, and a reported error keeps the screen open.
                    if (response.getString("error").equals("false")) {
                        try {
                            Intent myIntent = new Intent(context, message.class);
                            myIntent.putExtra("top_message", response.getString("messages"));
                            myIntent.putExtra("bottom_message", "");
                            startActivity(myIntent);
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                        }
                    } else {
                        Intent myIntent = new Intent(context, message.class);
                        myIntent.putExtra("top_message", response.getString("messages"));
                        myIntent.putExtra("bottom_message", "");
                        startActivity(myIntent);
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent myIntent = new Intent(context, message.class);
                myIntent.putExtra("top_message", ".");
                myIntent.putExtra("bottom_message", ".");
                startActivity(myIntent);
            }
        });
        // Delete gets a 40000 ms timeout and a single retry.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        queue.add(jsObjRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Accepts only the chooser started by openImagePicker with request code 1; a cancelled
        // pick leaves profileBitmap as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                if (resultData != null) {
                    Uri selectedImage = resultData.getData();
                    try {
                        // Loads the full-size image; scaling to 350 happens only when saving. A
                        // failed load keeps the previous bitmap and preview.
                        profileBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        profilePicView.setImageBitmap(profileBitmap);
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Yes calls saveProfile and keeps the screen open until the reply closes it; no drops the
     * edits, returns RESULT_CANCELED and closes.
     */
    public void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("ذخیره سازی اطلاعات");
        builder.setMessage("اطلاعات پروفایل شما تغییر کرده است. آیا مایل به ثبت این تغییرات هستید؟");
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveProfile();
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        builder.create().show();
    }
}
