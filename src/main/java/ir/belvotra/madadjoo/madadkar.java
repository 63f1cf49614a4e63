/*
 * Shows one service request, identified by ReqSeq and ReqDetailSeq, with its status, date,
 * address, map location and assigned parastar, and lets the user call, text, cancel it or start a
 * new service with the same parastar. onCreate resolves the identifiers, wires the factor button
 * and starts loadRequestDetails. It also asks for the map asynchronously, so the server response
 * and onMapReady may finish in either order; they share bimarLatLng, map and marker. A usable
 * ParastarId in the response triggers loadParastarPic, and the cancel dialog calls cancelRequest.
 * A child screen started with request code 1 that returns RESULT_OK makes this screen return
 * RESULT_OK and finish too.
 */
package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.belvotra.madadjoo.lastkhadamat.KhedmatRequestDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Implements OnMapReadyCallback so the map fragment looked up in onCreate hands its GoogleMap to
 * onMapReady once it is ready.
 */
public class madadkar extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * reqSeq, reqDetailSeq and showFactorButtonMode start as "-999" in onCreate and are replaced
     * by intent extras or saved state. onSaveInstanceState writes them back so a recreated screen
     * reloads the same request. token is read again from preferences before each server call.
     */
    public String token, reqSeq, reqDetailSeq, showFactorButtonMode;
    public String parastarName, parastarFamily;
    /**
     * Passed to khadamat_subset by addkhedmat. It stays "0" whenever the response has no usable
     * ParastarId.
     */
    public String parastarId = "0";
    /**
     * Holds this activity so the anonymous listeners can start child screens and finish through
     * it.
     */
    public Context activity;

    /**
     * Holds the last entry parsed from request_details. The click listeners read this field when
     * tapped, not when attached, so they act on whichever entry the loop stored last.
     */
    KhedmatRequestDetail requestDetail;
    TextView khedmatNameText, tarikhReqText, statusText, nameFamilyText, skillText, bimarAddressText;
    ImageView factorButton, callButton, smsButton, cancelButton, newKhedmatButton;

    /**
     * Null until onMapReady runs. The response handler only moves the camera and places a marker
     * when it is already set.
     */
    private GoogleMap map;
    /**
     * Starts at a fixed default point and is replaced by the server's BimarLat/BimarLon.
     * onMapReady centers on whichever value is current when it runs.
     */
    LatLng bimarLatLng;
    /**
     * Kept so a later entry or reload removes the previous marker before adding its own.
     */
    Marker marker;

    /**
     * Saves the three identifiers under the same keys that onCreate reads back when
     * savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ReqSeq", reqSeq);
        outState.putSerializable("ReqDetailSeq", reqDetailSeq);
        outState.putSerializable("ShowFactorButton", showFactorButtonMode);
    }

    /**
     * The identifiers must be resolved before loadRequestDetails runs, because that method sends
     * them in the request body.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_madadkar);
        activity = this;
        khedmatNameText = (TextView) findViewById(R.id.madadkar_tv_KhedmatName);
        tarikhReqText = (TextView) findViewById(R.id.madadkar_tv_TarikhReq);
        statusText = (TextView) findViewById(R.id.madadkar_tv_Status);
        nameFamilyText = (TextView) findViewById(R.id.madadkar_tv_NameFamily);
        skillText = (TextView) findViewById(R.id.madadkar_tv_Skill);
        bimarAddressText = (TextView) findViewById(R.id.madadkar_tv_BimarAddress);
        factorButton = (ImageView) findViewById(R.id.madadkar_button_Factor);
        callButton = (ImageView) findViewById(R.id.madadkar_button_Call);
        smsButton = (ImageView) findViewById(R.id.madadkar_button_SMS);
        cancelButton = (ImageView) findViewById(R.id.madadkar_button_Cancel);
        newKhedmatButton = (ImageView) findViewById(R.id.madadkar_button_new_khedmat);
        // A missing or unreadable font asset is swallowed by the empty catch, and the views keep
        // their default typeface.
        try {
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            khedmatNameText.setTypeface(type);
            tarikhReqText.setTypeface(type);
            statusText.setTypeface(type);
            nameFamilyText.setTypeface(type);
            skillText.setTypeface(type);
            bimarAddressText.setTypeface(type);
        } catch (Exception exType) {
        }

        // These values are used when the intent has no extras; "-999" is then sent to the server
        // unchanged.
        reqSeq = "-999";
        reqDetailSeq = "-999";
        showFactorButtonMode = "-999";
        // A fresh start reads the launching intent, and a recreation reads what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                reqSeq = extras.getString("ReqSeq");
                reqDetailSeq = extras.getString("ReqDetailSeq");
                showFactorButtonMode = extras.getString("ShowFactorButton");
            }
        } else {
            reqSeq = (String) savedInstanceState.getSerializable("ReqSeq");
            reqDetailSeq = (String) savedInstanceState.getSerializable("ReqDetailSeq");
            showFactorButtonMode = (String) savedInstanceState.getSerializable("ShowFactorButton");
        }
        // In "WithoutFactor" mode the top image is swapped by drawable name and the factor button
        // only closes this screen. Any other mode makes the button open LastKhadamat_details.
        if (showFactorButtonMode.equals("WithoutFactor")) {
            try {
                ImageView iv = (ImageView) findViewById(R.id.madadkar_top_iv);
                // getIdentifier looks the drawable up by name at run time. The surrounding
                // try/catch means a failure here leaves the default top image and, if it happens
                // before the listener is set, no listener on the factor button.
                int resID = getResources().getIdentifier("madadkar_top_without_factor", "drawable", getPackageName());
                iv.setImageResource(resID);
                factorButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        AppUtils.disableBriefly(view);

                        finish();
                    }
                });
            } catch (Exception ex) {
            }
        } else {
            factorButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppUtils.disableBriefly(view);

                    // Passes "WithoutFactor" so the details screen opens in that mode. Request
                    // code 1 routes its RESULT_OK to onActivityResult, which then finishes this
                    // screen as well.
                    Intent intent = new Intent(activity, LastKhadamat_details.class);
                    intent.putExtra("ReqDetailSeq", reqDetailSeq);
                    intent.putExtra("ReqSeq", reqSeq);
                    intent.putExtra("ShowFactorButton", "WithoutFactor");
                    ((Activity) activity).startActivityForResult(intent, 1, null);
                }
            });
        }

        // The network call starts before the map is requested, so the response can arrive while
        // map is still null.
        loadRequestDetails();

        // Camera target used by onMapReady until the response supplies coordinates.
        bimarLatLng = new LatLng(36.2605, 59.6168);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

    }

    /**
     * Posts token, ReqSeq and ReqDetailSeq to the details endpoint. On success it renders each
     * element of request_details into the views and attaches the call, SMS and cancel listeners.
     * If the device is offline, the error flag is set or the network call fails, it opens the
     * message screen and finishes this one.
     */
    private void loadRequestDetails() {

        // When offline, the message screen is shown and this screen finishes without sending
        // anything; the return stops the rest of the method.
        if (isOnline() == false) {
            Intent intent = new Intent(this, message.class);
            intent.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
            intent.putExtra("bottom_message", ".");
            startActivity(intent);
            finish();
            return;
        }

        /////لود جیسان

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing token falls back to "0", which is still sent.
        token = pref.getString("token", "0");


        // Instantiate the RequestQueue.
        RequestQueue queue = AppUtils.requestQueue(this);

        // Any JSONException while building the body is ignored, and the request goes out with
        // whatever fields were added.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("token", token);
            jsonobj.put("ReqSeq", reqSeq);
            jsonobj.put("ReqDetailSeq", reqDetailSeq);
        } catch (JSONException e1) {
        }
        String URL=MainActivity.baseUrl+"/madadjoo/api/req-khedmat-list-details";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The error flag is compared as text, and only "false" counts as
                            // success. A missing "error" key throws into the outer catch, which
                            // drops the response without any message.
                            String check_error = response.getString("error");

                            if (check_error.equals("false")) {
                                try {
                                    JSONArray KhedmatRequestArray = response.getJSONArray("request_details");

                                    // Each element overwrites requestDetail and every view, so
                                    // with several elements the screen shows the last one. An
                                    // empty array leaves the layout defaults in place and attaches
                                    // no listeners.
                                    for (int i = 0; i < KhedmatRequestArray.length(); i++) {
                                        final JSONObject request_detail = KhedmatRequestArray.getJSONObject(i);
                                        // Each getString below throws if its key is absent. That
                                        // ends the loop in the JSONException catch, leaving the
                                        // views partly filled.
                                        requestDetail = new KhedmatRequestDetail();
                                        requestDetail.setReqSeq(request_detail.getString("ReqSeq"));
                                        requestDetail.setReqDetailSeq(request_detail.getString("ReqDetailSeq"));
                                        requestDetail.setKhedmatType(request_detail.getString("KhedmatType"));
                                        requestDetail.setOfficeTel(request_detail.getString("OfficeTel"));
                                        requestDetail.setParastarMobile(request_detail.getString("ParastarMobile"));
                                        requestDetail.setByFemale(request_detail.getString("ByFemale"));
                                        requestDetail.setByPack(request_detail.getString("ByPack"));
                                        requestDetail.setEmtiazByBimar(request_detail.getString("EmtiazByBimar"));
                                        requestDetail.setKhedmatName(request_detail.getString("KhedmatName"));
                                        requestDetail.setKhedmatTarefeh(request_detail.getString("KhedmatTarefeh"));
                                        requestDetail.setPackName(request_detail.getString("PackName"));
                                        requestDetail.setPackLavazem(request_detail.getString("PackLavazem"));
                                        requestDetail.setPackTarefeh(request_detail.getString("PackTarefeh"));
                                        requestDetail.setParastarId(request_detail.getString("ParastarId"));
                                        requestDetail.setSaatReq(request_detail.getString("SaatReq"));
                                        requestDetail.setStatus(request_detail.getString("Status"));
                                        requestDetail.setTarikhReq(request_detail.getString("TarikhReq"));
                                        requestDetail.setFemaleTarefeh(request_detail.getString("FemaleTarefeh"));
                                        requestDetail.setTaxiTarefeh(request_detail.getString("TaxiTarefeh"));
                                        requestDetail.setParastarName(request_detail.getString("ParastarName"));
                                        requestDetail.setParastarFamily(request_detail.getString("ParastarFamily"));
                                        requestDetail.setBimarNesbat(request_detail.getString("BimarNesbat"));
                                        requestDetail.setBimarName(request_detail.getString("BimarName"));
                                        requestDetail.setBimarFamily(request_detail.getString("BimarFamily"));
                                        requestDetail.setPriceType(request_detail.getString("PriceType"));
                                        requestDetail.setPrice(request_detail.getString("Price"));
                                        requestDetail.setBimarAddress(request_detail.getString("BimarAddress"));

                                        // getString returns a JSON null as the text "null", so
                                        // coordinates are used only when both are present.
                                        if (!request_detail.getString("BimarLat").equals("null")
                                                && !request_detail.getString("BimarLon").equals("null")) {
                                            bimarLatLng = new LatLng(Double.valueOf(request_detail.getString("BimarLat")), Double.valueOf(request_detail.getString("BimarLon")));
                                            // If the map is not ready yet, only bimarLatLng
                                            // changes, and onMapReady later moves the camera
                                            // there.
                                            if (map != null) {
                                                // Centers the camera on the request location at zoom
                                                // level 15.
                                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bimarLatLng, 15);
                                                map.moveCamera(cu);

                                                // Removes the marker from an earlier element or load
                                                // so that only one marker is on the map.
                                                if (marker != null)
                                                    marker.remove();

                                                MarkerOptions markerOptions = new MarkerOptions();
                                                markerOptions.position(bimarLatLng);
                                                markerOptions.title("محل درخواست خدمات");
                                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                                                marker = map.addMarker(markerOptions);
                                                marker.showInfoWindow();
                                            }
                                        }

                                        khedmatNameText.setText(requestDetail.getKhedmatName());
                                        parastarName = requestDetail.getParastarName();
                                        parastarFamily = requestDetail.getParastarFamily();
                                        // A "null" name part becomes empty, so the label and the
                                        // SMS body never show the literal text null.
                                        if (parastarName.equals("null"))
                                            parastarName = "";
                                        if (parastarFamily.equals("null"))
                                            parastarFamily = "";

                                        // There are three cases. A Java null or the text "null"
                                        // hides the name row and the new-service button and resets
                                        // parastarId to "0". Any other value shows the button,
                                        // builds the label and fetches the picture.
                                        if (requestDetail.getParastarId() == null) {
                                            nameFamilyText.setVisibility(View.GONE);
                                            newKhedmatButton.setVisibility(View.GONE);
                                            parastarId = "0";
                                        } else if (!requestDetail.getParastarId().equals("null")) {
                                            newKhedmatButton.setVisibility(View.VISIBLE);
                                            parastarId = requestDetail.getParastarId();
                                            // The label ends in ParastarCodePersonnely when that
                                            // value is not blank; otherwise it ends in the id
                                            // after a fixed prefix word.
                                            if (request_detail.getString("ParastarCodePersonnely").trim().equals(""))
                                                nameFamilyText.setText(parastarName + " " + parastarFamily + "   |   " + "کد " + requestDetail.getParastarId());
                                            else
                                                nameFamilyText.setText(parastarName + " " + parastarFamily + "   |   " + request_detail.getString("ParastarCodePersonnely"));
                                            // The picture comes from a separate request. If that
                                            // request fails, the picture layout is left as it was
                                            // and the rest of the screen is unaffected.
                                            loadParastarPic(requestDetail.getParastarId());
                                        } else {
                                            nameFamilyText.setVisibility(View.GONE);
                                            newKhedmatButton.setVisibility(View.GONE);
                                            parastarId = "0";
                                        }

                                        // KhedmatType "3" hides the new-service button even when a
                                        // parastar was found, overriding the branch above.
                                        if (requestDetail.getKhedmatType().equals("3")) {
                                            newKhedmatButton.setVisibility(View.GONE);
                                        }

                                        // The phone number is stored through setParastarMobile (see the
                                        // ParastarMobile mapping above). Call and SMS get
                                        // listeners only when it is non-empty and not "null";
                                        // otherwise tapping them does nothing.
                                        if (!requestDetail.getParastarMobile().equals("null") && !requestDetail.getParastarMobile().trim().equals("")) {
                                            smsButton.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    AppUtils.disableBriefly(view);

                                                    // Opens a messaging app with the mobile number in
                                                    // "address" and a greeting that includes the
                                                    // parastar's name.
                                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                                    sendIntent.setData(Uri.parse("sms:"));
                                                    sendIntent.setType("vnd.android-dir/mms-sms");
                                                    sendIntent.putExtra("sms_body", "مددکار گرامی " + parastarName + " " + parastarFamily + " ");
                                                    sendIntent.putExtra("address", (requestDetail.getParastarMobile()));
                                                    startActivity(sendIntent);
                                                }
                                            });
                                            callButton.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    AppUtils.disableBriefly(view);

                                                    // ACTION_DIAL only fills in the dialer and places no
                                                    // call.
                                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + requestDetail.getParastarMobile()));
                                                    startActivity(callIntent);
                                                }
                                            });
                                        }

                                        // The skill line is always cleared. An address of "null"
                                        // leaves whatever text the view already had.
                                        skillText.setText("");
                                        if (!requestDetail.getBimarAddress().equals("null"))
                                            bimarAddressText.setText(requestDetail.getBimarAddress());

                                        String SampleDateString = "";
                                        // TarikhReq must match yyyy-MM-dd HH:mm:ss. On a
                                        // ParseException the date view is set to the empty string.
                                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            Date date = fmt.parse(requestDetail.getTarikhReq());
                                            PersianDate pdate = new PersianDate(date);
                                            PersianDateFormat pdformater1 = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
                                            SampleDateString = pdformater1.format(pdate);

                                            // Splits PersianDate.toString() by position. The date
                                            // part drops the last 9 characters, and the time part
                                            // takes the characters from length-8 to length-3. For
                                            // example, a string ending in " 14:05:30" loses that
                                            // space and time in the first part, and the second
                                            // part keeps "14:05".
                                            SampleDateString = pdate.toString().substring(0, pdate.toString().length() - 9) + "    |    ساعت " + pdate.toString().substring(pdate.toString().length() - 8, pdate.toString().length() - 3);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        tarikhReqText.setText(SampleDateString);

                                        // Maps each status code to a fixed message with a text
                                        // size chosen per message. The text "null" gets its own
                                        // message, and any unlisted code shows "---".
                                        switch (requestDetail.getStatus()) {
                                            case "null":
                                                statusText.setText("وضعیت:  نامشخص. با مدیریت تماس بگیرید.");
                                                statusText.setTextSize(16);
                                                break;
                                            case "0":
                                                statusText.setText("وضعیت:  ثبت درخواست. منتظر تماس مددکاران ما باشید.");
                                                statusText.setTextSize(14);
                                                break;
                                            case "1":
                                                statusText.setText("وضعیت مددکار:   درخواست شما را مشاهده کرده و به زودی برای هماهنگی و پذیرش درخواست، تماس خواهد گرفت.");
                                                statusText.setTextSize(12);
                                                break;
                                            case "2":
                                                statusText.setText("وضعیت مددکار:   درخواست شما را پذیرفته و در زمان مقرر به شما خدمات خواهند داد.");
                                                statusText.setTextSize(13);
                                                break;
                                            case "3":
                                                statusText.setText("وضعیت مددکار:  در حال حرکت به محل شما هستند.");
                                                statusText.setTextSize(16);
                                                break;
                                            case "4":
                                                statusText.setText("وضعیت مددکار:   به محل درخواست شما رسیده و مشغول خدمات دهی خواهند شد.");
                                                statusText.setTextSize(14);
                                                break;
                                            case "5":
                                                statusText.setText("وضعیت مددکار:  مددکار هنوز درخواست شما تایید نکرده است. منتظر تماس مددکار باشید.");
                                                statusText.setTextSize(12);
                                                break;
                                            case "6":
                                                statusText.setText("وضعیت مددکار:  درخواست شما را پذیرفته و در موعد مقرر به شما مشاوره خواهند داد.");
                                                statusText.setTextSize(13);
                                                break;
                                            case "7":
                                                statusText.setText("وضعیت: نوبت برای شما رزرو شده است. در ساعت مقرر به کلینیک مراجعه شود.");
                                                statusText.setTextSize(13);
                                                break;
                                            case "10":
                                                statusText.setText("وضعیت مددکار:  خدمات دهی را انجام داده و به پایان رسانده است.");
                                                statusText.setTextSize(14);
                                                break;
                                            case "11":
                                                statusText.setText("وضعیت:  درخواست منقضی شده است.");
                                                statusText.setTextSize(18);
                                                break;
                                            case "12":
                                                statusText.setText("وضعیت:  مددکار بعد از صحبت با شما درخواست را کنسل کرده است.");
                                                statusText.setTextSize(14);
                                                break;
                                            case "13":
                                                statusText.setText("وضعیت:  مددکار درخواست را تایید کرده بوده ولی متاسفانه به دلایلی مجبور به کنسل کردن درخواست شما شده است. منتظر تماس سایر مددکاران ما باشید.");
                                                statusText.setTextSize(10);
                                                break;
                                            case "14":
                                                statusText.setText("وضعیت:  شما این درخواست را کنسل کرده اید.");
                                                break;
                                            case "15":
                                                statusText.setText("وضعیت:  شما این درخواست را کنسل کرده اید.");
                                                statusText.setTextSize(14);
                                                break;
                                            case "16":
                                                statusText.setText("وضعیت:  شما این درخواست را بعد از تایید و پذیرش توسط مددکار ما، کنسل کرده اید.");
                                                statusText.setTextSize(12);
                                                break;
                                            case "17":
                                                statusText.setText("وضعیت:  متاسفانه شما این درخواست را بعد از عزیمت مددکار ما به محل شما، کنسل کرده اید.");
                                                statusText.setTextSize(12);
                                                break;
                                            case "18":
                                                statusText.setText("وضعیت:  مددکار به محل شما رسیده است ولی شما در محل حضور نداشته اید.");
                                                statusText.setTextSize(14);
                                                break;
                                            case "19":
                                                statusText.setText("وضعیت:  مددکار ما به محل درخواست شما رسیده است ولی شما از دریافت خدمات منصرف شده اید!");
                                                statusText.setTextSize(12);
                                                break;
                                            case "20":
                                                statusText.setText("وضعیت:  نوبت کلینیک منقضی شده است");
                                                statusText.setTextSize(12);
                                                break;
                                            case "21":
                                                statusText.setText("وضعیت:  از طرف کلینیک نوبت رزرو شده شما کنسل شده است");
                                                statusText.setTextSize(12);
                                                break;
                                            case "22":
                                                statusText.setText("وضعیت:  شما نوبت کلینیک خود را کنسل کرده اید");
                                                statusText.setTextSize(12);
                                                break;
                                            case "23":
                                                statusText.setText("وضعیت:  سیستم اپکس نوبت کلینیک را کنسل کرده است");
                                                statusText.setTextSize(12);
                                                break;
                                            default:
                                                statusText.setText("---");
                                                break;
                                        }

                                        // Statuses 10 to 23 swap in the bottom image
                                        // without the cancel button and attach no listener. Every
                                        // other value, including "null" and unknown codes,
                                        // gets the cancel dialog.
                                        try {
                                            switch (requestDetail.getStatus()) {
                                                case "10":
                                                case "11":
                                                case "12":
                                                case "13":
                                                case "14":
                                                case "15":
                                                case "16":
                                                case "17":
                                                case "18":
                                                case "19":
                                                case "20":
                                                case "21":
                                                case "22":
                                                case "23":
                                                    // Swaps in the bottom image without the cancel
                                                    // button. cancelButton gets no listener here, so
                                                    // tapping it does nothing.
                                                    ImageView iv = (ImageView) findViewById(R.id.madadkar_iv_bottom);
                                                    iv.setImageResource(R.drawable.madadkar_bottom_without_cancel);
                                                    break;

                                                default:
                                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                                        public void onClick(View view) {
                                                            AppUtils.disableBriefly(view);

                                                            AlertDialog.Builder adb = new AlertDialog.Builder(view.getContext());

                                                            adb.setTitle("هشدار!");
                                                            // Status "7" gets a different question from the
                                                            // other cancellable statuses. The positive button
                                                            // sends the cancel request and the negative button
                                                            // only closes the dialog.
                                                            if (requestDetail.getStatus().equals("7"))
                                                                adb.setMessage("آیا می خواهید نوبت کلینیک خود را کنسل کنید؟");
                                                            else
                                                                adb.setMessage("آیا مایل به حذف این درخواست هستید؟");
                                                            adb.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    // Sends the seqs stored in the parsed entry, not the
                                                                    // activity's reqSeq and reqDetailSeq fields.
                                                                    cancelRequest(requestDetail.getReqDetailSeq(), requestDetail.getReqSeq());

                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                            adb.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                            adb.create().show();
                                                        }
                                                    });
                                                    break;
                                            }
                                        } catch (Exception exCancel) {
                                        }


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Server-side failure: shows the server's "messages" text and
                                // closes this screen.
                                Intent intent = new Intent(madadkar.this, message.class);
                                intent.putExtra("top_message", response.getString("messages"));
                                intent.putExtra("bottom_message", "دوباره تلاش کنید");
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the message screen with "." texts and closes
                // this screen.
                Intent intent = new Intent(madadkar.this, message.class);
                intent.putExtra("top_message", ".");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);
                finish();
            }

        });

        // With Volley's DefaultRetryPolicy this means a 40000 ms first timeout and one retry with
        // multiplier 1. The retry's timeout therefore becomes 40000 + 40000 × 1 = 80000 ms.
        int socketTimeout = 40000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);


        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }


    /**
     * Stores the map first, so later responses can place markers. The my-location layer is enabled
     * and the camera is centered on bimarLatLng only when a location permission is granted.
     * Without one, the method returns with the map stored and the camera untouched.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The method returns only when both checks fail, so either fine or coarse permission is
        // enough.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(true);
        // The my-location dot is shown, but the button that recenters on it is hidden.
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // If the response already arrived, this centers on the server's point; otherwise it
        // centers on the default from onCreate.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bimarLatLng, 15);
        map.moveCamera(cu);

        // Adds 90 px at the top and 190 px at the bottom, which moves the camera center and the
        // map controls inward from those edges.
        map.setPadding(0,90,0,190);
    }

    /**
     * Asks the picture endpoint for the parastar's image path, also sending MainActivity.protocol
     * as api_version. If a path comes back, it shows the picture layout and downloads the image
     * into its view. An error flag, a JSONException or a network error is ignored, and the layout
     * stays as it was.
     */
    public void loadParastarPic(String id) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        token = pref.getString("token", "0");


        // Instantiate the RequestQueue.
        RequestQueue queue = AppUtils.requestQueue(this);

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("token", token);
            jsonobj.put("ReqSeq", reqSeq);
            jsonobj.put("ReqDetailSeq", reqDetailSeq);
            jsonobj.put("ParastarId", id);
            jsonobj.put("api_version", MainActivity.protocol);
        } catch (JSONException e1) {
        }
        String URL=MainActivity.baseUrl+"/madadjoo/api/req-khedmat-list-details-getparastarpic";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String check_error = response.getString("error");

                            if (check_error.equals("false")) {
                                String madadkarPic = response.getString("madadkar_pic");
                                // A null reference, "null", a blank value or "0" means there is no
                                // picture. Any other path is joined to baseUrl with a slash.
                                if (madadkarPic != null && !madadkarPic.equals("null") && !madadkarPic.trim().equals("") && !madadkarPic.trim().equals("0")) {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.Layout_madadkar_iv_pic);
                                    layout.setVisibility(View.VISIBLE);
                                    ImageDownloadTask d = new ImageDownloadTask((ImageView) findViewById(R.id.madadkar_iv_pic), getApplicationContext());
                                    // The download runs through ImageDownloadTask with the
                                    // application context, so it does not hold this activity as
                                    // its context.
                                    d.execute(MainActivity.baseUrl + "/" + madadkarPic);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });

        int socketTimeout = 40000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);


        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }

    /**
     * Posts the given seqs to the cancel endpoint. On success it shows the server's message, sets
     * RESULT_OK and finishes. On an error flag or network failure it only shows a message and
     * keeps this screen open, so the user can try again.
     */
    public void cancelRequest(String detailSeq, String requestSeq) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        token = pref.getString("token", "0");


        // Instantiate the RequestQueue.
        RequestQueue queue = AppUtils.requestQueue(this);

        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("token", token);
            jsonobj.put("ReqSeq", requestSeq);
            jsonobj.put("ReqDetailSeq", detailSeq);
        } catch (JSONException e1) {
        }
        String URL=MainActivity.baseUrl+"/madadjoo/api/req-khedmat-list-details-cancel-req";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonobj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String check_error = response.getString("error");

                            if (check_error.equals("false")) {
                                try {
                                    // The message screen is started before this activity finishes,
                                    // so the confirmation is shown after this screen closes.
                                    Intent intent = new Intent(madadkar.this, message.class);
                                    intent.putExtra("top_message", response.getString("messages"));
                                    intent.putExtra("bottom_message", "");
                                    startActivity(intent);

                                    ((Activity) activity).setResult(Activity.RESULT_OK);
                                    ((Activity) activity).finish();
                                } catch (Exception exMoreInfo) {
                                }
                            } else {
                                Intent intent = new Intent(madadkar.this, message.class);
                                intent.putExtra("top_message", response.getString("messages"));
                                intent.putExtra("bottom_message", "");
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure this screen stays open behind the message, and no result is
                // set.
                Intent intent = new Intent(madadkar.this, message.class);
                intent.putExtra("top_message", ".");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);
            }

        });

        int socketTimeout = 40000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);


        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }

    /**
     * Needs a location chosen on MainActivity's map. Without one, it shows a prompt and finishes
     * with RESULT_OK, so a caller waiting on that result can close too. Otherwise it opens
     * khadamat_subset to order a new service with this parastar.
     */
    public void addkhedmat(View view) {
        AppUtils.disableBriefly(view);

        // MainActivity.marker is a static field shared with the main screen; a null value takes
        // the prompt-and-close branch.
        if (MainActivity.marker == null) {
            Intent intent = new Intent(madadkar.this, message.class);
            intent.putExtra("top_message", "لطفا موقعیت درخواست را روی نقشه مشخص کنید");
            intent.putExtra("bottom_message", "");
            startActivity(intent);

            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(madadkar.this, khadamat_subset.class);
            intent.putExtra("KhedmatSeqParent", "-999");
            intent.putExtra("KhedmatSeq", "-999");
            // Sends "-999" seqs with type 3, together with parastarId and the current name label.
            // The result comes back through request code 1.
            intent.putExtra("type", 3);

            intent.putExtra("ParastarId", parastarId);
            intent.putExtra("subkhedmatseq", "-999");
            intent.putExtra("KhedmatSeqParent4Label", nameFamilyText.getText().toString());
            startActivityForResult(intent, 1, null);
        }
    }

    /**
     * True when the active network (mobile or Wi-Fi) is connected or connecting, as NetworkChecker
     * decides.
     */
    public boolean isOnline() {
        return NetworkChecker.isOnline(this);
    }

    /**
     * Request code 1 covers both LastKhadamat_details and khadamat_subset. A RESULT_OK from either
     * is passed to this screen's caller and this screen finishes; any other code or result code
     * only reaches the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
