/*
 * Shows an explanatory page in a WebView, fetches the user's referral code from the server and
 * lets the user share an invitation text that contains it. onCreate renders the static HTML, wires
 * the invite button and calls fetchInvitationInfo once. The response handler stores the code in
 * userId and shows it in userIdText. The button depends on that shared field: while userId is
 * still empty it fetches again, or shows the offline message screen, and once it is filled it
 * builds a plain-text share intent. Server and network failures open the message activity with a
 * top and a bottom text.
 */
package ir.belvotra.madadjoo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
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

public class invite_freinds extends AppCompatActivity {

    WebView webView;
    ImageView inviteButton;
    TextView userIdText;
    /**
     * The empty string marks "code not loaded yet" for the click handler. Only a successful
     * response whose UserId is not the text "null" replaces it.
     */
    String userId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_freinds);
        webView = (WebView) findViewById(R.id.webView);
        webView.loadDataWithBaseURL("file:///android_asset/", String.format(" %s ", "<html dir=\"rtl\"> " +
                "<head>" +
                "<style type=\"text/css\"> " +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"fonts/BYekan+.ttf\")" +
                "} " +
                "body {font-family: MyFont; font-size: medium;text-align: justify;color:#123274;background-color:#f0f0f0;}" +
                " </style>" +
                "</head>"+
                "<body>" +
                "ویتالو شما را در سود خود شریک می\u00a0کند!!!<br>" +
                "با ارسال لینک دعوت انحصاری خود  برای دوستان ، ویتالو شما را در ۵٪ " +
                "از سود حاصل از خدمات دریافتی ایشان بصورت مادام العمر شریک می کند. " +
                "شما میتوانید با استفاده از این درآمد، درخواست خدمات از ویتالو داشته و یا " +
                "درخواست دریافت وجه برای سود بیش از ۵۰۰۰۰ تومان کنید." +
                "</body>" +
                "</Html>"), "text/html", "utf-8", null);

        userIdText = (TextView) findViewById(R.id.userid);
        inviteButton = (ImageView)findViewById(R.id.code_moaref_btn_invite);

        // If the font asset cannot be loaded, the exception is swallowed and the TextView keeps
        // its default typeface.
        try {
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            userIdText.setTypeface(type);

        }
        catch (Exception e) {}


        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.disableBriefly(v);
                Intent i;
                try {
                    // Without a referral code yet, fetch it first
                    if (userId.equals(""))
                    {
                        // Checking connectivity first shows the offline screen at once instead of
                        // queuing a request that cannot succeed.
                        if (!NetworkChecker.isOnline(getApplicationContext()))
                        {
                            Intent nointernet = new Intent(getApplicationContext(), message.class);
                            nointernet.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                            nointernet.putExtra("bottom_message",".");
                            startActivity(nointernet);
                        }
                        else {
                            // This tap only starts the fetch and shares nothing; the user must tap
                            // again once the response has filled userId.
                            fetchInvitationInfo();
                        }
                    }
                    else
                    {
                        i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Vitalo");
                        // The text embeds the download address built from MainActivity.baseUrl and
                        // the loaded userId, so sharing is only reachable after a successful
                        // fetch.
                        String shareText = "\nویتالو اولین اپلیکیشن سلامتی  آنلاین کشور ، جهت تمامی خدمات  " +
                                "پزشکی ،پرستاری ، مشاوره ای در منزل ،در  کوتاهترین زمان و با کمترین هزینه\n\n" +
                                "جهت نصب برنامه از طریق لینک زیر برنامه را دانلود و نصب نمایید:\n" +
                                MainActivity.baseUrl+"/APK/Vitalo.apk\n\n" +
                                "لینک دانلود از فروشگاه گوگل:\n" +
                                "https://play.google.com/store/apps/details?id=com.example.vitalo\n\n\n" +
                                "\n" +
                                "لطفا در هنگام ثبت نام کد معرف را " +
                                " "+userId+"  ثبت کنید.\n" +
                                "با تشکر.\n\n";
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Display the Chooser
                        invite_freinds.this.startActivity(Intent.createChooser(i, "به اشتراک گذاشتن از طریق"));
                    }
                } catch(Exception e) {}
            }

        });

        // The code is requested on every creation of the activity, including recreation after a
        // configuration change.
        fetchInvitationInfo();
    }

    /**
     * Reads the token from the "MyPref" preferences, defaulting to "0", and also writes it into
     * the static MainActivity.token. It then posts {"token": ...} to the invitation-info endpoint.
     * Volley runs the listeners on the main thread, so they can touch the views directly.
     */
    private void  fetchInvitationInfo() {
        SharedPreferences appSharedPrefs   = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        MainActivity.token = appSharedPrefs.getString("token", "0");

        RequestQueue requestQueue = AppUtils.requestQueue(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", MainActivity.token);
        } catch (JSONException e) {}

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl+"/madadjoo/api/get-invitation-info", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The "error" field is compared as the text "false". Any other value
                            // counts as a failure, and the server's "messages" text is shown on
                            // the message screen.
                            if (response.getString("error").equals("false"))
                            {
                                // A JSON null read through getString comes back as the text
                                // "null". In that case userId stays empty, so the button keeps
                                // fetching instead of sharing. A missing key throws JSONException,
                                // which is silently caught.
                                if(!response.getString("UserId").equals("null")) {
                                    userIdText.setText("کد انحصاری شما در ویتالو: "+response.getString("UserId"));
                                    userId = response.getString("UserId");
                                }
                            }
                            else
                            {
                                Intent i = new Intent(getApplicationContext(), message.class);
                                i.putExtra("top_message", response.getString("messages"));
                                i.putExtra("bottom_message", "دوباره تلاش کنید");
                                startActivity(i);
                            }
                        }catch (JSONException e) {}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent i;
                // The message chosen depends on whether the device is offline at the moment of
                // failure. Both branches share the "." bottom message set below.
                if (!NetworkChecker.isOnline(getApplicationContext()))
                {
                    i = new Intent(getApplicationContext(), message.class);
                    i.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");


                }
                else
                {
                    i = new Intent(getApplicationContext(), message.class);
                    i.putExtra("top_message", ".");
                }
                i.putExtra("bottom_message",".");

                startActivity(i);

            }
        });

        // There is a 40000 ms initial timeout and up to 9 retries, so 10 attempts in all. With a
        // backoff multiplier of 1.0, Volley adds the full current timeout after each attempt: 40
        // s, 80 s, 160 s, and so on.
        req.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                9,
                1.0f));
        requestQueue.add(req);

    }
}
