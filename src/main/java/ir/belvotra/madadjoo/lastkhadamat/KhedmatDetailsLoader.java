/*
 * Fetches the detail rows of one service request. loadDetails posts the saved token together with
 * the sequence numbers held at that moment in LastKhadamat_details' static fields, and Volley
 * later calls one of two listeners. When the reply's error field reads false, each entry of
 * request_details goes through parse in array order and the finished list is handed to the
 * DetailsCallback. A refusal from the server or a transport failure opens the message screen
 * instead, and the callback is not called. The loader keeps no state besides its Context, so one
 * instance can start several loads.
 */
package ir.belvotra.madadjoo.lastkhadamat;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.LastKhadamat_details;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the detail rows of the request LastKhadamat_details shows (its static reqSeq and
 * reqDetailSeq) and hands them to a callback; a server error or a lost connection shows the
 * message screen instead.
 */
public class KhedmatDetailsLoader {

    /**
     * Used for the URL string, the shared preferences and the request queue, and to open message
     * screens from the listeners, which run after loadDetails has returned.
     */
    private Context context;

    public KhedmatDetailsLoader(Context context) {
        this.context = context;
    }

    public void loadDetails(final DetailsCallback callback) {
        String url = context.getString(R.string.url) + "/madadjoo/api/req-khedmat-list-details";
        // With no stored token the literal "0" is sent; the request still goes out and the
        // server's reply decides the outcome.
        String token = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("token", "0");

        JSONObject obj = new JSONObject();
        try {
            obj.put("token", token);
            // Read when loadDetails runs, so the screen must set reqSeq and reqDetailSeq before
            // calling it.
            obj.put("ReqSeq", LastKhadamat_details.reqSeq);
            obj.put("ReqDetailSeq", LastKhadamat_details.reqDetailSeq);
        } catch (JSONException e) {}

        RequestQueue requestQueue = AppUtils.requestQueue(context);
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any value but the text false, such as true, counts as a refusal; a
                            // reply without an error key throws JSONException here.
                            if (!response.getString("error").equals("false")) {
                                message.show(context, response.getString("messages"), "دوباره تلاش کنید");
                                return;
                            }
                            // An empty request_details array still reaches the callback, as an
                            // empty list.
                            List<KhedmatRequestDetail> details = new ArrayList<>();
                            JSONArray array = response.getJSONArray("request_details");
                            for (int i = 0; i < array.length(); i++) {
                                details.add(parse(array.getJSONObject(i)));
                            }
                            callback.onLoaded(details);
                        } catch (JSONException e) {}
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                message.showRequestError(context);
            }
        });
        // 40 s timeout with one retry. Volley's backoff adds the timeout × 1.0 on the retry, so
        // the second try waits 80 s and a dead server reaches the error listener after about 120
        // s.
        req.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        requestQueue.add(req);
    }

    /**
     * Fills one detail from its JSON entry with the fields madadkar reads.
     */
    static KhedmatRequestDetail parse(JSONObject d) throws JSONException {
        // Every key is read with getString, so a single absent key aborts the whole entry with
        // JSONException instead of leaving that field null.
        KhedmatRequestDetail detail = new KhedmatRequestDetail();
        detail.setReqSeq(d.getString("ReqSeq"));
        detail.setReqDetailSeq(d.getString("ReqDetailSeq"));
        detail.setKhedmatType(d.getString("KhedmatType"));
        detail.setOfficeTel(d.getString("OfficeTel"));
        detail.setParastarMobile(d.getString("ParastarMobile"));
        detail.setByFemale(d.getString("ByFemale"));
        detail.setByPack(d.getString("ByPack"));
        detail.setEmtiazByBimar(d.getString("EmtiazByBimar"));
        detail.setKhedmatName(d.getString("KhedmatName"));
        detail.setKhedmatTarefeh(d.getString("KhedmatTarefeh"));
        detail.setPackName(d.getString("PackName"));
        detail.setPackLavazem(d.getString("PackLavazem"));
        detail.setPackTarefeh(d.getString("PackTarefeh"));
        detail.setParastarId(d.getString("ParastarId"));
        detail.setSaatReq(d.getString("SaatReq"));
        detail.setStatus(d.getString("Status"));
        detail.setTarikhReq(d.getString("TarikhReq"));
        detail.setFemaleTarefeh(d.getString("FemaleTarefeh"));
        detail.setTaxiTarefeh(d.getString("TaxiTarefeh"));
        detail.setParastarName(d.getString("ParastarName"));
        detail.setParastarFamily(d.getString("ParastarFamily"));
        detail.setBimarNesbat(d.getString("BimarNesbat"));
        detail.setBimarName(d.getString("BimarName"));
        detail.setBimarFamily(d.getString("BimarFamily"));
        detail.setPriceType(d.getString("PriceType"));
        detail.setPrice(d.getString("Price"));
        detail.setBimarAddress(d.getString("BimarAddress"));
        return detail;
    }

    /**
     * Receives the parsed rows only on a successful reply.
     */
    public interface DetailsCallback {
        void onLoaded(List<KhedmatRequestDetail> details);
    }
}
