/*
 * Activity that confirms a one-time code sent by SMS, for either sign-up or password recovery, and
 * stores the token the server returns. onCreate takes the mode, mobile and CodeMelli values from
 * the launching intent or from saved state, then starts a 60-second countdown. The submit button
 * and the retry link both call sendConfirmRequest, which posts those values with the typed code to
 * an endpoint chosen by the mode. On success the token goes into the MyPref preferences and the
 * app returns to MainActivity; a rejection, a network error or a timeout opens the message
 * activity instead.
 */
package ir.belvotra.madadjoo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class B_signup_code extends AppCompatActivity {

    /**
     * Converts each Persian digit (۰ to ۹) to its ASCII digit and lowercases every other
     * character, one character at a time, so "۱۲A" becomes "12a". Every value sent to the server
     * passes through it; a null argument throws at str.length().
     */
    public static String toEnglishDigits(String str) {
        String out = "";
        for (int i = 0; i < str.length(); i++) {
            String ch = str.charAt(i) == '۰' ? "0" : str.charAt(i) == '۱' ? "1" : str.charAt(i) == '۲' ? "2" : str.charAt(i) == '۳' ? "3" : str.charAt(i) == '۴' ? "4" : str.charAt(i) == '۵' ? "5" : str.charAt(i) == '۶' ? "6" : str.charAt(i) == '۷' ? "7" : str.charAt(i) == '۸' ? "8" : str.charAt(i) == '۹' ? "9" : str.substring(i, i + 1).toLowerCase();
            out = out + ch;
        }
        return out;
    }



    /**
     * Static mode switch: only the exact value "sign" selects the register endpoint, and any other
     * value selects the forgotten-password endpoint. It must be non-null before sendConfirmRequest
     * runs, because equals is called on it.
     */
    public static String signupOrForget ;
    /**
     * Rebuilt from MainActivity.baseUrl and the mode on every sendConfirmRequest call.
     */
    public static String confirmUrl;

    private TextView timerText, tryAgainText;
    EditText codeInput;
    /**
     * serverMessage and userToken are filled from the response; mobile and codeMelli come from
     * onCreate and change only through digit conversion when sent.
     */
    String serverMessage, userToken, mobile, codeMelli;
    /**
     * A fresh editor is created in each sendConfirmRequest call, and the response listener uses it
     * later to store the token.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Seconds shown by the countdown; startCountdown resets it to 60 and each tick lowers it by
     * one.
     */
    int secondsLeft;

    /**
     * Click handler for submit: an empty code opens the message screen with a prompt and sends
     * nothing; otherwise the confirm request goes out. AppUtils.disableBriefly is applied to the
     * clicked view first.
     */
    public void btn_sabt_code(View view) {
        AppUtils.disableBriefly(view);
        if (codeInput.getText().toString().equals(""))
        {
            Intent i_message = new Intent(B_signup_code.this, message.class);
            i_message.putExtra("top_message", "لطفا ابتدا کد را وارد کنید");
            i_message.putExtra("bottom_message", "");
            startActivity(i_message);
        }else {
            sendConfirmRequest();
        }
    }

    /**
     * Pads with a leading zero for values up to 9, so 5 gives "05" and 42 gives "42"; the timer
     * uses it for the seconds.
     */
    public String twoDigits(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Retry handler: sends the confirm request again with the current code, restarts the 60-second
     * countdown and hides the retry link until the new timer finishes.
     */
    public void forget_password(View view) {
        sendConfirmRequest();
        startCountdown();
        tryAgainText.setVisibility(View.INVISIBLE);
    }

    /**
     * Counts both a connected and a connecting active network (mobile or Wi-Fi) as available, as
     * NetworkChecker does.
     */
    public boolean isNetworkAvailable() {
        return NetworkChecker.isOnline(this);
    }

    public void sendConfirmRequest() {

        // The editor is taken here so the asynchronous success branch can write status_user and
        // token to MyPref.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = pref.edit();

        if (signupOrForget.equals("sign")) { //ثبت نام
            confirmUrl = MainActivity.baseUrl + "/madadjoo/api/confirm-register";
        } else { //فراموشی رمز
            confirmUrl = MainActivity.baseUrl + "/madadjoo/api/confirm-register-by-sms-forgotten";
        }

        RequestQueue requestQueue;

        Map<String, String> params = new HashMap<>();
        // CodeMelli and Mobile are the values from onCreate and securityHashClaim is the typed
        // code, each with Persian digits converted.
        params.put("CodeMelli", toEnglishDigits(codeMelli));
        params.put("Mobile", toEnglishDigits(mobile));
        params.put("device_type", "android");
        params.put("securityHashClaim", toEnglishDigits(codeInput.getText().toString()));

        requestQueue = AppUtils.requestQueue(B_signup_code.this);
        // The params map becomes the JSON body of the request; the listeners run later, when
        // Volley delivers the result.
        Request<JSONObject> jsonRequest = new JsonObjectRequest(confirmUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // If result or messages is missing, the outer catch takes the JSONException
                    // and no screen is opened.
                    JSONObject result = response.getJSONObject("result");
                    serverMessage = result.getString("messages");


                    // The error field is compared as text, so only the exact string "false" counts
                    // as success.
                    if (response.getString("error").equals("false")) {

                        // If the token is missing, the inner catch skips the saving, but the app
                        // still moves on to MainActivity.
                        try {
                            // token
                            userToken = result.getString("token");
                            prefsEditor.putString("status_user", "1");
                            prefsEditor.putString("token", userToken);
                            prefsEditor.apply();
                        }
                        catch (JSONException ex)
                        {

                        }


                        Intent i_mainActivity = new Intent(B_signup_code.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                        // MainActivity, and finish() closes this screen as well.
                        i_mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i_mainActivity);
                        finish();

                    } else {

                        // Server-side rejection: the server's messages text is shown at the top of
                        // the message screen.
                        Intent i_message = new Intent(B_signup_code.this, message.class);
                        i_message.putExtra("top_message", serverMessage);
                        i_message.putExtra("bottom_message", ".");
                        startActivity(i_message);
                    }

                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {



                // Offline gets its own message; any other Volley error the plain "." message.
                if (!isNetworkAvailable())
                {
                    Intent i_message = new Intent(B_signup_code.this, message.class);
                    i_message.putExtra("top_message", "ارتباط شما با اینترنت برقرار نیست!");
                    i_message.putExtra("bottom_message", ".");
                    startActivity(i_message);
                }
                else message.show(B_signup_code.this, ".", ".");
            }
        });


        //40 sec
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        // Volley adds timeout times multiplier on each retry, so the single retry waits 80 000 ms
        // and the whole request can last about two minutes before the error listener runs.
        requestQueue.add(jsonRequest);
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_signup_code);


        // On first launch the values come from the intent extras; after the activity is recreated
        // they come from onSaveInstanceState. The key "SignupOrFoget" must be spelled the same way
        // in both places.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                signupOrForget = String.valueOf(null);
                // Without extras, mobile and codeMelli fall back to "0".
                mobile = "0";
                codeMelli = "0";
            } else {
                signupOrForget = extras.getString("SignupOrFoget");
                mobile = extras.getString("Mobile");
                codeMelli = extras.getString("CodeMelli");
            }
        } else {
            // Values stored with putString come back from getSerializable as String objects, so
            // the casts hold.
            signupOrForget = (String) savedInstanceState.getSerializable("SignupOrFoget");
            mobile = (String) savedInstanceState.getSerializable("Mobile");
            codeMelli = (String) savedInstanceState.getSerializable("CodeMelli");


        }


        timerText = (TextView) findViewById(R.id.tv_timer);
        tryAgainText = (TextView) findViewById(R.id.tv_tryagain);
        codeInput = findViewById(R.id.et_signup_code);
        // baseUrl is reset from resources here, before any request builds confirmUrl from it.
        MainActivity.baseUrl = getString(R.string.url);

        // The countdown starts as soon as the screen opens; the retry link is only made visible
        // when it finishes.
        startCountdown();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate, so a rotation keeps the mode and both
        // identity fields.
        outState.putString("SignupOrFoget", signupOrForget);
        outState.putString("Mobile", mobile);
        outState.putString("CodeMelli", codeMelli);
    }

    /**
     * Runs a 60 000 ms timer that ticks every 1000 ms. Each tick writes secondsLeft as "0:SS" and
     * then decrements it, so the first tick shows "0:60" and later ticks count down from there.
     */
    public void startCountdown() {
        secondsLeft = 60;
        new CountDownTimer(60000, 1000) { // 60 seconds, with 1-second intervals
            public void onTick(long millisUntilFinished) {
                timerText.setText("0:" + twoDigits(secondsLeft));
                secondsLeft--;
            }

            public void onFinish() {
                // When the timer ends, its text is replaced with a note that the SMS did not
                // arrive, and the retry link appears.
                timerText.setText(" پیامک برای شما ارسال نشد?");
                tryAgainText.setVisibility(View.VISIBLE);
            }
        }.start();
    }
}
