/*
 * Runs a screen where the user scores a finished request's helper from 1 to 10 and sends that
 * score, with a typed comment, to the server. onCreate loads the request and helper fields from
 * the launching intent's extras, or from the saved bundle after recreation, then fills the labels
 * and wires ten score circles and a save button. The circle listeners write the chosen score into
 * selectedScore, which the save button checks and submitRating sends together with the request ids
 * and the stored token. A success reply sets RESULT_OK and closes the screen; a server-reported
 * error or a network failure opens the message activity instead.
 */
package ir.belvotra.madadjoo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one rating; all state lives in instance fields, so the views bound in onCreate must
 * exist before any listener or submitRating runs.
 */
public class emtiaz extends AppCompatActivity {


    /**
     * Request identifiers passed in as strings; reqSeq, reqDetailSeq and parastarId go into the
     * POST body, and onSaveInstanceState writes all seven string fields from reqSeq through
     * parastarPic.
     */
    public String reqSeq;
    public String reqDetailSeq;
    public String tarikhReq;
    public String khedmatName;
    public String parastarId;
    public String parastarNameFamily;
    public String parastarPic;
    /**
     * Filled from SharedPreferences at the start of each submitRating call, so a token stored
     * after the screen opened is still picked up.
     */
    public String token;

    ImageView parastarIcon;

    TextView khedmatText;
    TextView tarikhText;
    TextView label1;
    TextView label2;
    /**
     * Declared as TextView but bound to an EditText in onCreate; only getText and setTypeface are
     * used, so the wider type is enough.
     */
    TextView nazarEdit;
    TextView madadkarNameText;
    TextView captionText;
    /**
     * Score as text, "1" to "10" once a circle is tapped; "0" means nothing chosen yet and blocks
     * the save button from submitting.
     */
    String selectedScore = "0";

    /**
     * Ten circle views in score order; each click listener repaints all of them, so they are
     * fields rather than locals.
     */
    LinearLayout scoreOption1;
    LinearLayout scoreOption2;
    LinearLayout scoreOption3;
    LinearLayout scoreOption4;
    LinearLayout scoreOption5;
    LinearLayout scoreOption6;
    LinearLayout scoreOption7;
    LinearLayout scoreOption8;
    LinearLayout scoreOption9;
    LinearLayout scoreOption10;

    ImageView saveButton;


    /**
     * Builds the JSON body from the fields and the comment box and queues one POST; it returns at
     * once and the outcome arrives later in one of the two listeners.
     */
    public void submitRating() {


        // Default "0" is sent as the token when nothing was stored under "token".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        token = pref.getString("token", "0");


        // The queue comes from AppUtils rather than a new Volley queue per call.
        RequestQueue requestQueue = AppUtils.requestQueue(this);
        JSONObject values = new JSONObject();

        // Keys here must match the server's expected names exactly, including their mixed case;
        // Emtiaz carries selectedScore and Nazar the comment text.
        try {
            values.put("token", this.token);
            values.put("ReqSeq", this.reqSeq);
            values.put("ReqDetailSeq", this.reqDetailSeq);
            values.put("Emtiaz", this.selectedScore);
            values.put("Nazar", nazarEdit.getText().toString());
            values.put("ParastarId", this.parastarId);


        } catch (JSONException e) {
        }

        // URL is the site_url string resource plus a fixed path, so changing the server only needs
        // the resource changed.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, getResources().getString(R.string.site_url) + "/request/api/save-nazarsanji-mj", values,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            // The error field is compared as text, so only a value that reads
                            // exactly "false" counts as success; any other value shows the
                            // messages field to the user.
                            if (json.getString("error").equals("false")) {
                                try {
                                    // RESULT_OK lets the activity that started this one for a
                                    // result know the rating was saved before this screen closes.
                                    setResult(RESULT_OK);
                                    finish();

                                } catch (Exception ex) {
                                }
                            } else {
                                // Server-reported failure: the server's messages text becomes the
                                // top line of the message screen and the rating screen stays open
                                // for another try.
                                Intent intent = new Intent(emtiaz.this, message.class);
                                intent.putExtra("top_message", json.getString("messages"));
                                intent.putExtra("bottom_message", "");
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Reached on timeout, no connection or an HTTP error status; the user stays on
                // this screen with the current score and comment kept.
                Intent intent = new Intent(emtiaz.this, message.class);
                intent.putExtra("top_message", ".");
                intent.putExtra("bottom_message", ".");
                startActivity(intent);
            }
        });
        // Volley's DefaultRetryPolicy with 40000 ms, one retry and multiplier 1.0: the retry's
        // timeout grows by 40000 × 1.0 to 80000 ms, so a dead connection can take about 120
        // seconds before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Saves the seven string fields under the same keys onCreate reads back; selectedScore, the
     * token and the comment box's text are not written here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable works because String is Serializable; onCreate casts each value back to
        // String.
        outState.putSerializable("ReqSeq", reqSeq);
        outState.putSerializable("ReqDetailSeq", reqDetailSeq);
        outState.putSerializable("TarikhReq", tarikhReq);
        outState.putSerializable("KhedmatName", khedmatName);
        outState.putSerializable("ParastarId", parastarId);
        outState.putSerializable("ParastarNameFamily", parastarNameFamily);
        outState.putSerializable("ParastarPic", parastarPic);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emtiaz);


        // "-999" marks that no ids arrived; if neither extras nor a saved bundle overwrite
        // parastarId, the check further down closes the screen.
        this.reqSeq = "-999";
        this.reqDetailSeq = "-999";
        this.parastarId = "-999";

        // A null bundle means a fresh launch, so values come from the intent; otherwise the
        // activity is being recreated and the saved copies are used.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // With no extras at all onCreate stops here: the layout is shown but no views are
                // bound and no listeners are attached.
                return;
            } else {
                // getString returns null for a missing key, so any extra the caller leaves out
                // becomes a null field.
                this.reqSeq = extras.getString("ReqSeq");
                this.reqDetailSeq = extras.getString("ReqDetailSeq");
                this.tarikhReq = extras.getString("TarikhReq");
                this.khedmatName = extras.getString("KhedmatName");
                this.parastarId = extras.getString("ParastarId");
                this.parastarNameFamily = extras.getString("ParastarNameFamily");
                this.parastarPic = extras.getString("ParastarPic");

            }
        } else {
            // Restores the same keys written in onSaveInstanceState; selectedScore goes back to
            // its initial "0", so the circles start unpainted again.
            this.reqSeq = (String) savedInstanceState.getSerializable("ReqSeq");
            this.reqDetailSeq = (String) savedInstanceState.getSerializable("ReqDetailSeq");
            this.tarikhReq = (String) savedInstanceState.getSerializable("TarikhReq");
            this.khedmatName = (String) savedInstanceState.getSerializable("KhedmatName");
            this.parastarId = (String) savedInstanceState.getSerializable("ParastarId");
            this.parastarNameFamily = (String) savedInstanceState.getSerializable("ParastarNameFamily");
            this.parastarPic = (String) savedInstanceState.getSerializable("ParastarPic");
        }

        // finish() only asks the system to close the activity; the rest of onCreate still runs
        // after it.
        if (this.parastarId.equals("-999"))
            finish();

        // The picture view is bound here and filled only at the end of onCreate, after everything
        // else is set up.
        this.parastarIcon = (ImageView) findViewById(R.id.emtiaz_icon_parastar);

        this.khedmatText = (TextView) findViewById(R.id.emtiaz_khedmat);
        this.tarikhText = (TextView) findViewById(R.id.emtiaz_TarikhReq);
        this.label1 = (TextView) findViewById(R.id.emtiaz_txt1);
        this.label2 = (TextView) findViewById(R.id.emtiaz_txt2);
        // The comment box is an EditText so the user can type; submitRating reads its text at send
        // time.
        this.nazarEdit = (EditText) findViewById(R.id.emtiaz_nazar);
        this.madadkarNameText = (TextView) findViewById(R.id.madadkarNameFamily);
        this.captionText = (TextView) findViewById(R.id.emtiaz_caption);

        // Loads the bundled font once and applies it to six views; if the asset cannot be loaded
        // the exception is swallowed and those views keep the default typeface.
        try {

            Typeface font = Typeface.createFromAsset(this.getAssets(),
                    "fonts/BYekan+.ttf");


            this.khedmatText.setTypeface(font);
            this.tarikhText.setTypeface(font);
            this.label1.setTypeface(font);
            this.label2.setTypeface(font);
            this.nazarEdit.setTypeface(font);
            this.madadkarNameText.setTypeface(font);
        } catch (Exception e) {
        }

        // Plain text labels for the service name, request date and helper name, taken from the
        // fields loaded above.
        this.khedmatText.setText(this.khedmatName);
        this.tarikhText.setText(this.tarikhReq);
        this.madadkarNameText.setText(this.parastarNameFamily);


        // Score circles 1..10; tapping one colours it and all lower ones
        scoreOption1 = (LinearLayout) findViewById(R.id.emtiaz1);
        scoreOption2 = (LinearLayout) findViewById(R.id.emtiaz2);
        scoreOption3 = (LinearLayout) findViewById(R.id.emtiaz3);
        scoreOption4 = (LinearLayout) findViewById(R.id.emtiaz4);
        scoreOption5 = (LinearLayout) findViewById(R.id.emtiaz5);
        scoreOption6 = (LinearLayout) findViewById(R.id.emtiaz6);
        scoreOption7 = (LinearLayout) findViewById(R.id.emtiaz7);
        scoreOption8 = (LinearLayout) findViewById(R.id.emtiaz8);
        scoreOption9 = (LinearLayout) findViewById(R.id.emtiaz9);
        scoreOption10 = (LinearLayout) findViewById(R.id.emtiaz10);

        // Each listener sets all ten backgrounds, not just the tapped one, so the result never
        // depends on earlier taps; e.g. tapping circle 6 after circle 9 paints 1–6 and resets 7–9
        // to the plain circle.
        scoreOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Score and caption bands: 1–2 share the first caption and red circles, 3–4 the
                // second caption and red2yellow, 5–7 the third and yellow, 8–9 the fourth and
                // yellow2green, and 10 alone the last caption with green.
                selectedScore = "1";
                captionText.setText("خیلی ضعیف");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));
            }
        });
        scoreOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "2";
                captionText.setText("خیلی ضعیف");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        // First score in the second band: circles 1–2 stay red and circle 3 takes the red2yellow
        // drawable.
        scoreOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "3";
                captionText.setText("ضعیف");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        scoreOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "4";
                captionText.setText("ضعیف");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        // Start of the middle band; circle 5 is the first to use the yellow drawable, and scores 6
        // and 7 extend it.
        scoreOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "5";
                captionText.setText("متوسط");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        scoreOption6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "6";
                captionText.setText("متوسط");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        scoreOption7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "7";
                captionText.setText("متوسط");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        // Start of the fourth band; circle 8 is the first to use yellow2green, and score 9 extends
        // it to circle 9.
        scoreOption8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "8";
                captionText.setText("خوب");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle_yellow2green));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        scoreOption9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "9";
                captionText.setText("خوب");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle_yellow2green));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle_yellow2green));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle));

            }
        });
        // Highest score: every circle is coloured, with circle 10 alone green.
        scoreOption10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedScore = "10";
                captionText.setText("عالی");
                scoreOption1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                scoreOption3.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption4.setBackground(getResources().getDrawable(R.drawable.circle_red2yellow));
                scoreOption5.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption6.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption7.setBackground(getResources().getDrawable(R.drawable.circle_yellow));
                scoreOption8.setBackground(getResources().getDrawable(R.drawable.circle_yellow2green));
                scoreOption9.setBackground(getResources().getDrawable(R.drawable.circle_yellow2green));
                scoreOption10.setBackground(getResources().getDrawable(R.drawable.circle_green));

            }
        });

        // Bound after the circles are wired; tapping it is the only place submitRating is started
        // from.
        saveButton = (ImageView)findViewById(R.id.btn_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AppUtils.disableBriefly is called with the tapped view before the score check,
                // so it runs whether or not a request is sent.
                AppUtils.disableBriefly(v);

                // "0" is the untouched initial value; with no score chosen a message screen asks
                // for a score first and nothing is sent to the server.
                if(selectedScore.equals("0")){
                    Intent intent = new Intent(emtiaz.this, message.class);
                    intent.putExtra("top_message", "لطفا ابتدا امتیاز مددکار را مشخص کنید.");
                    intent.putExtra("bottom_message", "");
                    startActivity(intent);
                } else {
                    // Any score from "1" to "10" goes straight to submission; the comment may be
                    // empty.
                    submitRating();
                }



            }
        });

        // An empty picture value skips the download, and the icon keeps whatever the layout gives
        // it.
        if(!parastarPic.equals(""))
            new ImageDownloadTask(parastarIcon,getApplicationContext()).execute(parastarPic);


    }

}
