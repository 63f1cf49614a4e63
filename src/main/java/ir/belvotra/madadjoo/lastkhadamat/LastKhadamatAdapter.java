/*
 * Binds each KhedmatRequestDetail to a model_lastkhadamat_details row, turning its string-coded
 * fields into labels, cost sums, a Persian-calendar date and a status message, and hiding views
 * whose data is absent. Rows whose status is not final get a cancel control; its
 * CancelClickListener and ConfirmDialogListener end in cancelRequest, which posts to the server
 * through Volley and, on success, finishes the host. The stored context is cast to Activity in the
 * click and response handlers, so it must be an Activity. Binding writes to the static
 * LastKhadamat_details.factorSumView and reads LastKhadamat_details.showFactorButton, so both must
 * be set before rows are bound.
 */
package ir.belvotra.madadjoo.lastkhadamat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.LastKhadamat_details;
import ir.belvotra.madadjoo.MainActivity;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.SslHelper;
import ir.belvotra.madadjoo.madadkar;
import ir.belvotra.madadjoo.message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastKhadamatAdapter extends RecyclerView.Adapter<LastKhadamatAdapter.LastKhadamatViewHolder> {
    private List<KhedmatRequestDetail> items;
    private Context context;
    /**
     * Static, so every adapter instance shares one value; each cancelRequest call overwrites it
     * from preferences.
     */
    public static String token;

    public LastKhadamatAdapter(Context context, List<KhedmatRequestDetail> khedmatRequestDetails) {
        this.context = context;
        // The caller's list reference is kept, not copied, so later changes to that list reach the
        // view only after the adapter is notified.
        items = khedmatRequestDetails;


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LastKhadamatViewHolder viewHolder, int position) {

        Date date = null;

        KhedmatRequestDetail item = items.get(position);

        viewHolder.serviceName.setText(item.getKhedmatName());

        viewHolder.madadjooName.setText("مددجو: " + item.getBimarName() + " " + item.getBimarFamily() + " (" + item.getBimarNesbat() + ")");
        String ParstarName;
        String ParstarFamily;
        // Missing names arrive as the literal text "null" and are mapped to an empty string;
        // getParastarName and getParastarFamily must not return a Java null, because equals is
        // called on them.
        if (item.getParastarName().equals("null") )
            // if madadkar name is null
            ParstarName = "";
        else
            ParstarName = item.getParastarName();

        if (item.getParastarFamily().equals("null"))
            ParstarFamily = "";
        else
            ParstarFamily = item.getParastarFamily();

        // The madadkar row is shown only when there is an id; both a Java null and the text "null"
        // hide it. Visibility is set in both branches because recycled holders keep the state of
        // the row they showed before.
        if (item.getParastarId() == null || item.getParastarId().equals("null"))
        {
            viewHolder.madadkarLayout.setVisibility(View.GONE);


        } else {

            viewHolder.madadkarLayout.setVisibility(View.VISIBLE);
            viewHolder.madadkarName.setText("مددکار: " + ParstarName + " " + ParstarFamily);
            // Khedmat type "3" replaces the label set on the line above with a different prefix.
            if (item.getKhedmatType().equals("3"))
                viewHolder.madadkarName.setText("کلینیک " + ParstarName + " " + ParstarFamily);

        }

        // The address is hidden when it is null, "null" or blank after trim. The null check comes
        // first so that equals and trim are never called on null. Type "2" shows the same field
        // under a different label.
        if (item.getBimarAddress() == null || item.getBimarAddress().equals("null") || item.getBimarAddress().trim().equals(""))
            viewHolder.addressText.setVisibility(View.GONE);
        else if (item.getKhedmatType().equals("2")) {
            viewHolder.addressText.setVisibility(View.VISIBLE);
            viewHolder.addressText.setText("خلاصه درخواست: " + item.getBimarAddress());
        } else {
            viewHolder.addressText.setVisibility(View.VISIBLE);
            viewHolder.addressText.setText("آدرس: " + item.getBimarAddress());
        }

        // Only "0" and "1" get their own text; any other code, including "null", falls to the
        // default text.
        switch (item.getByFemale()) {
            case "0":
                viewHolder.femaleText.setText("درخواست مددکار آقا شده است.");
                break;

            case "1":
                viewHolder.femaleText.setText("درخواست مددکار خانم شده است.");
                break;

            default:
                viewHolder.femaleText.setText("درخواست مددکار آقا/خانم شده است.");
                break;
        }
        // factorSumView is one static view shared by all rows, so each bind overwrites it and it
        // ends up showing whichever row was bound last.
        try {
            LastKhadamat_details.factorSumView.setText("جمع فاکتور: " + item.getPrice() + " تومان");
        } catch (Exception e){
            LastKhadamat_details.factorSumView.setText("جمع فاکتور: ........ تومان");
        }
        try {
            // Type "3" replaces the cost lines and clears the femaleText set by the switch above,
            // so this block must stay after that switch.
            if (item.getKhedmatType().equals("3")) {
                viewHolder.serviceCost.setText("هزینه خدمات در محل کلینیک دریافت خواهد شد.");
                viewHolder.totalCost.setText("");
                LastKhadamat_details.factorSumView.setText("نوبت دهی و کلینیک");
                viewHolder.femaleText.setText("");

            } else {
                // Fees are strings parsed with Integer.valueOf and added as ints. For example,
                // khedmat 50000, female 10000 and taxi 5000 give 65000 here, and a pack fee of
                // 20000 makes the total 85000. A non-numeric fee such as "null" throws
                // NumberFormatException and lands in the catch.
                viewHolder.serviceCost.setText("هزینه خدمات: " + String.valueOf(Integer.valueOf(item.getKhedmatTarefeh()) + Integer.valueOf(item.getFemaleTarefeh()) + Integer.valueOf(item.getTaxiTarefeh())) + " تومان");


                viewHolder.totalCost.setText("جمع کل: " + String.valueOf(Integer.valueOf(item.getKhedmatTarefeh()) + Integer.valueOf(item.getFemaleTarefeh())
                        + Integer.valueOf(item.getTaxiTarefeh()) + Integer.valueOf(item.getPackTarefeh())) + " تومان");
            }
        } catch (Exception e) {

            // Both lines are reset here, so a bad pack fee alone also replaces a serviceCost that
            // was already set.
            viewHolder.serviceCost.setText("هزینه خدمات:  ........ تومان");
            viewHolder.totalCost.setText("جمع کل: ........ تومان");
        }

        // Only "0" gets the credit label; "1" and every other code get the cash label.
        switch (item.getPriceType()) {
            case "0":
                viewHolder.priceType.setText("روش پرداخت: اعتباری");
                break;

            case "1":
            default:
                viewHolder.priceType.setText("روش پرداخت: نقدی");
                break;

        }
        // On a ParseException this stays empty, so the date view is cleared rather than keeping a
        // recycled row's date.
        String TarikhReq = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = format.parse(item.getTarikhReq());
            PersianDate pdate = new PersianDate(date);
            PersianDateFormat pdformater1 = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
            pdformater1.format(pdate);

            // The substrings assume that toString ends in a space and an 8-character hh:mm:ss
            // time. The first part drops those last 9 characters, and the second keeps only hh:mm,
            // so an ending of " 14:30:45" gives the time "14:30".
            TarikhReq = (pdate.toString().substring(0, pdate.toString().length() - 9) + "    |    ساعت " + pdate.toString().substring(pdate.toString().length() - 8, pdate.toString().length() - 3));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.dateText.setText(TarikhReq);


        // "0" shows the pack name with a not-requested note and no cost; "1" also shows the pack
        // fee. A pack name of "null", or any other code, hides all three views. Every branch sets
        // all three visibilities because holders are reused.
        switch (item.getByPack()) {
            case "0":
                if (item.getPackName().equals("null")) {
                    viewHolder.packDetails.setVisibility(View.GONE);
                    viewHolder.packText.setVisibility(View.GONE);
                    viewHolder.packCost.setVisibility(View.GONE);
                } else {
                    viewHolder.packDetails.setVisibility(View.VISIBLE);
                    viewHolder.packText.setVisibility(View.VISIBLE);
                    viewHolder.packText.setText("درخواست پک لوازم مصرفی نشده است.");
                    viewHolder.packDetails.setText(item.getPackName() + " شامل(" + item.getPackLavazem() + ")");
                    viewHolder.packCost.setVisibility(View.GONE);
                }
                break;

            case "1":
                if (item.getPackName().equals("null")) {
                    viewHolder.packDetails.setVisibility(View.GONE);
                    viewHolder.packText.setVisibility(View.GONE);
                    viewHolder.packCost.setVisibility(View.GONE);
                } else {
                    viewHolder.packDetails.setVisibility(View.VISIBLE);
                    viewHolder.packText.setVisibility(View.VISIBLE);
                    viewHolder.packCost.setVisibility(View.VISIBLE);
                    viewHolder.packText.setText("درخواست پک لوازم مصرفی شده است.");
                    viewHolder.packDetails.setText(item.getPackName() + " شامل(" + item.getPackLavazem() + ")");
                    viewHolder.packCost.setText("هزینه پک لوازم مصرفی: " + item.getPackTarefeh() + " تومان");
                }
                break;

            default:
                viewHolder.packDetails.setVisibility(View.GONE);
                viewHolder.packText.setVisibility(View.GONE);
                viewHolder.packCost.setVisibility(View.GONE);
                break;
        }
        // Each status code picks a fixed message, and some messages include the madadkar name
        // built above. Codes "14" and "15" share one text, and an unknown code clears the view.
        switch (item.getStatus()) {
            case "null":
                viewHolder.statusText.setText("وضعیت نامشخص است. با مدیریت تماس بگیرید.");
                break;

            case "0":
                viewHolder.statusText.setText("وضعیت: ثبت درخواست شده است. منتظر تماس مددکاران ما باشید.");
                break;

            case "1":
                viewHolder.statusText.setText("مددکار " + ParstarName + " " + ParstarFamily + " درخواست شما را مشاهده کرده و به زودی برای هماهنگی و پذیرش درخواست تماس خواهند گرفت.");
                break;

            case "2":
                viewHolder.statusText.setText("مددکار " + ParstarName + " " + ParstarFamily + " درخواست شما را پذیرفته و به شما خدمات خواهند داد.");
                break;

            case "3":
                viewHolder.statusText.setText("مددکار " + ParstarName + " " + ParstarFamily + " درخواست شما را پذیرفته و در حال حرکت به محل شما هستند.");
                break;

            case "4":
                viewHolder.statusText.setText("مددکار " + ParstarName + " " + ParstarFamily + " به محل درخواست شما رسیده و مشغول خدمات دهی خواهند شد.");
                break;

            case "5":
                viewHolder.statusText.setText("مددکار " + ParstarName + " " + ParstarFamily + " درخواست شما را هنوز مشاهده نکرده و پس از مشاهده درخواست شما، برای هماهنگی و پذیرش درخواست تماس خواهند گرفت.");
                break;

            case "6":
                viewHolder.statusText.setText("مددکار " + ParstarName + " " + ParstarFamily + " درخواست شما را پذیرفته و به شما در موعد مقرر مشاوره خواهند داد.");
                break;

            case "7":
                viewHolder.statusText.setText("نوبت برای شما رزرو شده است.");
                break;

            case "10":
                viewHolder.statusText.setText("خدمات دهی انجام شده و به پایان رسیده است.");
                break;

            case "11":
                viewHolder.statusText.setText("درخواست منقضی شده است.");
                break;

            case "12":
                viewHolder.statusText.setText("مددکار بعد از صحبت با شما درخواست را کنسل کرده است.");
                break;

            case "13":
                viewHolder.statusText.setText("مددکار درخواست را تایید کرده بودند ولی متاسفانه به دلایلی مجبور به کنسل کردن درخواست شما شده اند. منتظر تماس سایر مددکاران ما باشید.");
                break;

            case "14":
            case "15":
                viewHolder.statusText.setText("شما این درخواست را کنسل کرده اید.");
                break;

            case "16":
                viewHolder.statusText.setText("شما این درخواست را بعد از تایید و پذیرش توسط مددکار ما، کنسل کرده اید.");
                break;

            case "17":
                viewHolder.statusText.setText("متاسفانه شما این درخواست را بعد از عزیمت مددکار ما به محل شما، کنسل کرده اید.");
                break;

            case "18":
                viewHolder.statusText.setText("مددکار به محل شما رسیده است ولی شما در محل حضور نداشته اید.");
                break;

            case "19":
                viewHolder.statusText.setText("مددکار ما به محل درخواست شما رسیده است ولی شما از دریافت خدمات منصرف شده اید!");
                break;

            case "20":
                viewHolder.statusText.setText("نوبت منقضی شده است.");
                break;

            case "21":
                viewHolder.statusText.setText("از طرف کلینیک نوبت شما کنسل شده است.");
                break;

            case "22":
                viewHolder.statusText.setText("شما نویت خود را کنسل کرده اید.");
                break;

            case "23":
                viewHolder.statusText.setText("از طرف سیستم اپکس نوبت شما کنسل شده است.");
                break;

            default:
                viewHolder.statusText.setText("");
                break;
        }
        // In WithoutFactor mode the contact button is hidden and no click listeners are attached.
        // Otherwise the contact button and the madadkar name open the same screen with identical
        // extras.
        if(LastKhadamat_details.showFactorButton.equals("WithoutFactor"))
            viewHolder.contactButton.setVisibility(View.GONE);
        else
        {
            viewHolder.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.disableBriefly(view);
                    Intent myIntent = new Intent(context, madadkar.class);
                    // Uses the item captured at bind time, and starts the screen with request code
                    // 1 on the host activity.
                    myIntent.putExtra("ReqDetailSeq", (item.getReqDetailSeq()));
                    myIntent.putExtra("ReqSeq", (item.getReqSeq()));
                    myIntent.putExtra("ShowFactorButton", "WithoutFactor");
                    ((Activity) context).startActivityForResult(myIntent, 1, null);
                }
            });

            viewHolder.madadkarName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.disableBriefly(view);
                    Intent myIntent = new Intent(context, madadkar.class);
                    myIntent.putExtra("ReqDetailSeq", (item.getReqDetailSeq()));
                    myIntent.putExtra("ReqSeq", (item.getReqSeq()));
                    myIntent.putExtra("ShowFactorButton", "WithoutFactor");
                    ((Activity) context).startActivityForResult(myIntent, 1, null);
                }
            });
        }

        // Statuses "10" through "23" hide the cancel control. Every other code, including "0" to
        // "7" and "null", shows it with a fresh CancelClickListener bound to this row's item.
        try {
            switch (item.getStatus()) {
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
                    viewHolder.cancelButton.setVisibility(View.GONE);
                    break;

                default:
                    viewHolder.cancelButton.setVisibility(View.VISIBLE);
                    viewHolder.cancelButton.setOnClickListener(new CancelClickListener(this,item));

                    break;
            }
        } catch (Exception e) {

        }


        // The holder keeps the bound row's detail sequence, so the id travels with the recycled
        // view.
        viewHolder.detailSeq = item.getReqDetailSeq();
    }

    /**
     * Posts a cancel for one request, using the stored token, or "0" if none is saved. On success
     * it shows the server message and finishes the host with RESULT_OK. On a server-reported error
     * it only shows the message. A network error shows the message screen.
     */
    public void cancelRequest(String ReqDetailSeq, String ReqSeq) {

        SharedPreferences settings = context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        // Falls back to the text "0" when no token has been saved; the static token field is
        // updated either way.
        token = settings.getString("token", "0");
        RequestQueue requestQueue;
        // The app's one queue, over the stack returned by SslHelper.
        requestQueue = AppUtils.requestQueue(context);

        // The request body carries the token and both sequence numbers; a JSONException while
        // building it is ignored, and the request is still sent.
        JSONObject regInfoObj = new JSONObject();

        try {
            regInfoObj.put("token", token);
            regInfoObj.put("ReqSeq", ReqSeq);
            regInfoObj.put("ReqDetailSeq", ReqDetailSeq);

        } catch (JSONException e) {
        }

        String url = MainActivity.baseUrl + "/madadjoo/api/req-khedmat-list-details-cancel-req";
        Request<JSONObject> sr = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                url, regInfoObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success is recognised only by the exact text "false" in "error". A
                            // missing "error" or "messages" key throws JSONException, which is
                            // swallowed, so nothing is shown in that case.
                            if (response.getString("error").equals("false")) {
                                try {

                                    Intent i = new Intent(context, message.class);
                                    i.putExtra("top_message", response.getString("messages"));
                                    i.putExtra("bottom_message", "");

                                    // The result is set before finish so that it reaches whichever
                                    // activity started this host for a result; the message screen
                                    // is launched first so it opens as the host closes.
                                    context.startActivity(i);
                                    ((Activity) context).setResult(Activity.RESULT_OK);
                                    ((Activity) context).finish();
                                } catch (Exception e) {

                                }

                            } else {
                                Intent i = new Intent(context, message.class);
                                i.putExtra("top_message", response.getString("messages"));
                                i.putExtra("bottom_message", "");
                                context.startActivity(i);


                            }
                        } catch (JSONException e) {
                        }


                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                message.show(context, ".", ".");
            }
        }

        );
        // The timeout is 40 seconds per attempt. With Volley's default of one retry and a backoff
        // multiplier of 1, a timed-out first attempt is retried once with the timeout grown to 80
        // seconds.
        int TIME = 40000;
        sr.setRetryPolicy(new DefaultRetryPolicy(TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(sr);

    }

    @Override
    public LastKhadamatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View rowView = LayoutInflater.from(context).inflate(R.layout.model_lastkhadamat_details, viewGroup, false);

        return new LastKhadamatViewHolder(rowView);
    }


    /**
     * Inner, non-static class, so it can use the adapter's context for fonts and for finishing the
     * host.
     */
    public class LastKhadamatViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView serviceName;
        public TextView madadjooName;
        public TextView madadkarName;
        public TextView statusText;
        public TextView femaleText;
        public TextView packText;
        public TextView packDetails;
        public TextView totalCost;
        public TextView serviceCost;
        public TextView packCost;
        public TextView priceType;
        public String detailSeq;
        public TextView addressText;
        public LinearLayout madadkarLayout;
        ImageView returnButton;
        ImageView contactButton;
        public TextView cancelButton;

        public LastKhadamatViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_TarikhReq);
            serviceName = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_KhedmatName);
            madadjooName = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_Madadjoo);
            madadkarName = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_Madadkar);
            contactButton = (ImageView) itemView.findViewById(R.id.iv_Lastkhedmat_Madadkar_Contact_btn);
            statusText = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_StatusDesc);
            femaleText = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_ByFemale);
            packText = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_ByPack);
            packDetails = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_PackDetails);
            serviceCost = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_Hazine_Khadamat);
            packCost = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_Hazine_Pack);
            totalCost = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_Hazine_Sum);
            addressText = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_BimarAddress);
            madadkarLayout = (LinearLayout) itemView.findViewById(R.id.layout_tv_Lastkhedmat_Madadkar);
            priceType = (TextView) itemView.findViewById(R.id.tv_Lastkhedmat_PriceType);
            cancelButton = (TextView) itemView.findViewById(R.id.btn_cancel);

            // The font is loaded again for each holder. Any failure is swallowed and leaves the
            // default typeface. The shared factorSumView is also restyled from here.
            try{
                Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan+.ttf");
                dateText.setTypeface(face);
                serviceName.setTypeface(face);
                madadjooName.setTypeface(face);
                madadkarName.setTypeface(face);
                statusText.setTypeface(face);
                femaleText.setTypeface(face);
                packText.setTypeface(face);
                packDetails.setTypeface(face);
                serviceCost.setTypeface(face);
                packCost.setTypeface(face);
                totalCost.setTypeface(face);
                addressText.setTypeface(face);
                priceType.setTypeface(face);
                LastKhadamat_details.factorSumView.setTypeface(face);
            }
            catch (Exception e){}
            // The return button does not depend on the row, so its listener is set once here
            // rather than on each bind; it finishes the host activity.
            returnButton = (ImageView) itemView.findViewById(R.id.btn_return);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.disableBriefly(view);
                    ((Activity) context).finish();
                }

            });
        }

    }

}
