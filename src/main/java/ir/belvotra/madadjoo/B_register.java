/*
 * Collects a national code and a mobile number and asks the server to send an SMS code, either for
 * sign-up or for a forgotten password. Each of the two buttons first disables itself for a second
 * and then calls requestSmsCode with "sign" or "forget". requestSmsCode converts the digits,
 * rejects empty fields and offline use, and posts the two values. On an "error" of "false" it
 * opens B_signup_code with the choice, the mobile and the national code as extras; any other
 * answer shows the server's "messages" text.
 */
package ir.belvotra.madadjoo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

/**
 * Screen where the user gives national code and mobile and asks for an SMS code, for sign-up or
 * for a forgotten password; B_signup_code then takes the code.
 */
public class B_register extends AppCompatActivity {

    /**
     * Name of the local profile database; must equal ProfilesDbHelper.databaseName.
     */
    public static String databaseName = "pr";

    EditText codeMelliInput, mobileInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_register);
        codeMelliInput = (EditText) findViewById(R.id.et_b_register_codemelli);
        mobileInput = (EditText) findViewById(R.id.et_b_register_mobile);
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            codeMelliInput.setTypeface(font);
            mobileInput.setTypeface(font);
        } catch (Exception e) {}
        // requestSmsCode builds its URL from this static, so it is set here before any button can
        // be tapped.
        MainActivity.baseUrl = getString(R.string.url);
    }

    public void btn_b_register_signup(View view) {
        AppUtils.disableBriefly(view);
        requestSmsCode("sign");
    }

    public void btn_b_register_forget(View view) {
        AppUtils.disableBriefly(view);
        requestSmsCode("forget");
    }

    /**
     * Asks the server to send the SMS code ("sign": sign-up, otherwise forgotten password) and,
     * when it has, opens B_signup_code with the same choice, mobile and national code.
     */
    public void requestSmsCode(final String signupOrForget) {
        // Both values are trimmed and then passed through B_signup_code.toEnglishDigits; the
        // converted strings are what is sent and what the next screen receives.
        final String codeMelli = B_signup_code.toEnglishDigits(codeMelliInput.getText().toString().trim());
        final String mobile = B_signup_code.toEnglishDigits(mobileInput.getText().toString().trim());
        // Because of the trim above, input made only of spaces counts as empty, and no request is
        // made.
        if (codeMelli.equals("") || mobile.equals("")) {
            message.show(B_register.this, "لطفا کد ملی و شماره موبایل را وارد کنید", "");
            return;
        }
        if (!NetworkChecker.isOnline(B_register.this)) {
            message.show(B_register.this, "ارتباط شما با اینترنت برقرار نیست!", ".");
            return;
        }

        // Only the exact text "sign" chooses the register endpoint; "forget" or any other value
        // chooses the forgotten-password one.
        String url = MainActivity.baseUrl + (signupOrForget.equals("sign") ? "/madadjoo/api/register" : "/madadjoo/api/register-by-sms-forgotten");
        Map<String, String> params = new HashMap<>();
        params.put("CodeMelli", codeMelli);
        params.put("Mobile", mobile);

        RequestQueue requestQueue = AppUtils.requestQueue(B_register.this);
        // Volley's JsonObjectRequest without a method argument sends a POST when the body is not
        // null, as it is here.
        Request<JSONObject> jsonRequest = new JsonObjectRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("error").equals("false")) {
                        Intent i_code = new Intent(B_register.this, B_signup_code.class);
                        // B_signup_code reads these three extras under exactly these keys.
                        i_code.putExtra("SignupOrFoget", signupOrForget);
                        i_code.putExtra("Mobile", mobile);
                        i_code.putExtra("CodeMelli", codeMelli);
                        startActivity(i_code);
                    } else {
                        message.show(B_register.this, response.getString("messages"), ".");
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                message.showRequestError(B_register.this);
            }
        });
        // The timeout is 40 s with one retry; the multiplier 1.0 doubles the timeout, so the retry
        // waits 80 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        requestQueue.add(jsonRequest);
    }
}
