/*
 * Lists the sub-services of a chosen service and sets a header for them. onCreate fills public
 * static fields from saved state or intent extras. It then sets the header icon, which is either a
 * picture fetched for the given ParastarId or a drawable named after subKhedmatSeq, along with a
 * text label. Finally ServiceFetcher loads the list and binds it to a RecyclerView through
 * ServiceListAdapter. Because the selection lives in static fields, it is shared with any code
 * that reads them and overwritten by each new instance. onSaveInstanceState writes back the same
 * six keys that onCreate restores.
 */
package ir.belvotra.madadjoo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.khadamat.ServiceFetcher;
import ir.belvotra.madadjoo.khadamat.ServiceItem;
import ir.belvotra.madadjoo.khadamat.ServiceListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class khadamat_subset extends AppCompatActivity {

    /**
     * "-999" is the "not set" value for subKhedmatSeq, khedmatParentLabel and parastarId. onCreate
     * tests for it before choosing the header icon and label.
     */
    public static String subKhedmatSeq;
    public static String subKhedmatName;
    public static String khedmatParentLabel;// برای اسم اصلی خدمت پدر
    public static String khedmatSeq;
    public static int type;
    public static String parastarId = "-999";
    public static ImageView subHeaderIcon;
    public static ImageView parastarIcon;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A RESULT_OK for request code 1 is passed up to this screen's caller, and this screen
        // finishes too, so a chain of screens closes together. Other results only reach super.
        if((requestCode== 1) && resultCode==RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Posts the token, the ParastarId and the api_version. On success with a madadkar_pic that is
     * neither "null" nor blank, it swaps the generic header icon for parastarIcon and downloads
     * the image from baseUrl + "/" + path. For example, "pics/a.jpg" becomes baseUrl/pics/a.jpg.
     * Errors are ignored, leaving the header as it was. The returned 1 is constant and the caller
     * ignores it.
     */
    private int loadParastarPic(String parastarId)
    {
        SharedPreferences appSharedPrefs   = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        MainActivity.token = appSharedPrefs.getString("token", "0");

        RequestQueue requestQueue = AppUtils.requestQueue(this);

        JSONObject obj = new JSONObject();
        try {
            obj.put("token", MainActivity.token);
            obj.put("ParastarId",parastarId);
            obj.put("api_version", MainActivity.protocol);
        } catch (JSONException e) {}

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MainActivity.baseUrl+"/madadjoo/api/get-parastar-profilepic", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("error").equals("false")) {
                                String madadkarPic = response.getString("madadkar_pic");
                                if (!madadkarPic.equals("null"))
                                {
                                    if (!madadkarPic.trim().equals(""))
                                    {
                                        try {
                                            subHeaderIcon.setVisibility(View.GONE);
                                            parastarIcon.setVisibility(View.VISIBLE);
                                            ImageDownloadTask dwnTask = new ImageDownloadTask(parastarIcon, getApplicationContext());
                                            dwnTask.execute(MainActivity.baseUrl+"/"+madadkarPic);

                                        } catch (Exception e) {}
                                    }
                                }
                            }
                        }catch (JSONException e) {}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        });

        // This uses the same policy as elsewhere: a 40 s first timeout that doubles after each of
        // up to 9 retries.
        req.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                9,
                1.0f));
        requestQueue.add(req);
        return 1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khadamat_subset);

        // The defaults are reset on each creation because the static fields may still hold a
        // previous instance's values.
        subKhedmatSeq = "-999";
        subKhedmatName="";
        khedmatParentLabel = "-999";
        try
        {
            // Saved state takes priority over intent extras. Its keys match those written in
            // onSaveInstanceState.
            if (savedInstanceState != null) {
                khedmatSeq = (String) savedInstanceState.getSerializable("KhedmatSeq");
                // The cast unboxes to int, so a missing "type" throws. The catch below then resets
                // khedmatSeq, type and parastarId but keeps whatever fields were already assigned.
                type = (Integer)savedInstanceState.getSerializable("type");
                parastarId = (String) savedInstanceState.getSerializable("ParastarId");
                subKhedmatSeq = (String) savedInstanceState.getSerializable("subkhedmatseq");
                subKhedmatName = (String) savedInstanceState.getSerializable("subkhedmatname");
                khedmatParentLabel = (String) savedInstanceState.getSerializable("KhedmatSeqParent4Label");
            }
            else {
                Bundle extras = getIntent().getExtras();
                // Without extras the screen falls back to type 1 and no ParastarId.
                if(extras == null) {
                    khedmatSeq = null;
                    type = 1;
                    parastarId = "-999";

                } else {
                    khedmatSeq = extras.getString("KhedmatSeq");
                    type = extras.getInt("type");
                    parastarId = extras.getString("ParastarId");
                    subKhedmatSeq = extras.getString("subkhedmatseq");
                    subKhedmatName = extras.getString("subkhedmatname", "");
                    khedmatParentLabel = extras.getString("KhedmatSeqParent4Label");
                }
            }
        }
        catch (Exception e) {
            khedmatSeq = null;
            type = 1;
            parastarId = "-999";
        }


        subHeaderIcon = (ImageView)findViewById(R.id.sub_header_icon_iv);
        parastarIcon = (ImageView)findViewById(R.id.icon_parastar);
        // A ParastarId takes precedence over the sub-service icon. Otherwise the drawable is
        // looked up by name, so subKhedmatSeq "12" looks for R.drawable.subkhedmat12.
        if (!parastarId.equals("-999"))
            loadParastarPic(parastarId);
        else if (!subKhedmatSeq.equals("-999"))
            try {
                parastarIcon.setVisibility(View.GONE);
                subHeaderIcon.setVisibility(View.VISIBLE);
                int resid = getResources().getIdentifier("subkhedmat" + subKhedmatSeq, "drawable", getPackageName());

                subHeaderIcon.setImageResource(resid);

            } catch (Exception e) {}

        //put sub khedamt name on top header txt
        if (!khedmatParentLabel.equals("-999")) {
            // The label is the parent label alone, or "parent - name" when a sub-service name is
            // present. For example, "A" and "B" give "A - B".
            try {
                String subKhedmatLabel = khedmatParentLabel;
                if (! subKhedmatName.equals("")) {
                    subKhedmatLabel += " - " + subKhedmatName;
                }

                TextView headerLabel = (TextView) findViewById(R.id.sub_header_Label_txt);


                headerLabel.setText(subKhedmatLabel);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
                headerLabel.setTypeface(font);

            } catch (Exception e) {

            }
        }


        // The list arrives asynchronously. The callback looks up the RecyclerView only then and
        // gives it a vertical, non-reversed LinearLayoutManager before attaching the adapter.
        new ServiceFetcher(this).loadServices(new ServiceFetcher.ServiceListCallback() {
            @Override
            public void onServicesLoaded(List<ServiceItem> services) {
                RecyclerView rv = (RecyclerView)khadamat_subset.this.findViewById(R.id.recycler_subset_khadamat);
                ServiceListAdapter adapter = new ServiceListAdapter(khadamat_subset.this,khadamat_subset.this,services);
                rv.setLayoutManager(new LinearLayoutManager(khadamat_subset.this, RecyclerView.VERTICAL,false));
                rv.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KhedmatSeq", khedmatSeq);
        // type is boxed to an Integer here; onCreate reads it back with getSerializable and a
        // cast.
        outState.putSerializable("type", type);
        outState.putSerializable("ParastarId", parastarId);
        outState.putSerializable("subkhedmatseq", subKhedmatSeq);
        outState.putSerializable("subkhedmatname", subKhedmatName);
        outState.putSerializable("KhedmatSeqParent4Label", khedmatParentLabel);
    }

}
