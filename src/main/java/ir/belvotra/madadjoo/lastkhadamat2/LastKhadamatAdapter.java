/*
 * Fills one row of the model_lastkhadamat layout for each KhadamatRequest in the list. Each row
 * gets a background drawable chosen by row parity and LastKhadamat.listMode, and the request date
 * is rewritten in the Persian calendar with a separate time part. A status text is chosen from
 * statusCode, with wording that depends on whether a madadkar name is present, and the shared font
 * is applied. onBindViewHolder copies the request identifiers and status code into the ViewHolder.
 * The ViewHolder's detail button later uses them to start either the madadkar or the
 * LastKhadamat_details screen for a result.
 */
package ir.belvotra.madadjoo.lastkhadamat2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;
import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.LastKhadamat;
import ir.belvotra.madadjoo.LastKhadamat_details;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.madadkar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LastKhadamatAdapter extends RecyclerView.Adapter<LastKhadamatAdapter.ViewHolder> {

    /**
     * The list passed to the constructor is stored by reference, not copied. Its size drives
     * getItemCount, and its entries are read by position in onBindViewHolder.
     */
    private List<KhadamatRequest> items;
    /**
     * Used for resource lookup, layout inflation, font assets and intents. The click handler casts
     * it to Activity, so it must be an Activity.
     */
    public Context context;

    public LastKhadamatAdapter(Context context, List<KhadamatRequest> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ViewHolder holder, int position) {
        KhadamatRequest item = items.get(position);

        // تصویر پس زمینه رکورد ها
        int imgBottom;
        // Background drawables are looked up by name. Position 3 with listMode "New" gives
        // lastkhadamat_odd_new, and position 0 with any other mode gives lastkhadamat_even_old.
        // Any exception here, including a null listMode, is swallowed and leaves the image view as
        // it was.
        try {
            if (position % 2 == 0) {
                if (LastKhadamat.listMode.equals("New"))
                    imgBottom = context.getResources().getIdentifier("lastkhadamat_even_new", "drawable", context.getPackageName());
                else
                    imgBottom = context.getResources().getIdentifier("lastkhadamat_even_old", "drawable", context.getPackageName());
            } else {
                if (LastKhadamat.listMode.equals("New"))
                    imgBottom = context.getResources().getIdentifier("lastkhadamat_odd_new", "drawable", context.getPackageName());
                else
                    imgBottom = context.getResources().getIdentifier("lastkhadamat_odd_old", "drawable", context.getPackageName());
            }
            holder.detailBottomView.setImageResource(imgBottom);
        } catch (Exception ex) {
        }

        // ستون RequestDate
        String RequestDate = "";
        // Only ParseException is caught, so a date string that does not match "yyyy-MM-dd
        // HH:mm:ss" leaves RequestDate as "" and the date view blank.
        try {
            String dt = item.getRequestDate();
            SimpleDateFormat iSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = iSDF.parse(dt);

            PersianDate date = new PersianDate(d);
            PersianDateFormat persianDateFormat = new PersianDateFormat("yyyy-MM-dd HH:mm:ss");
            persianDateFormat.format(date);
            // The date part drops the last 9 characters of date.toString(). The time part takes
            // the characters from length-8 up to length-3. If the string ends in " 14:05:33", the
            // date part is everything before that 9-character tail and the time part is "14:05".
            RequestDate =
                    date.toString().substring(0, date.toString().length() - 9) +
                            "    |    " + "ساعت " +
                            date.toString().substring(date.toString().length() - 8, date.toString().length() - 3);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.requestDateView.setText(RequestDate);

        // ستون KhadamatName
        holder.khadamatNameView.setText(item.getKhadamatName());

        // Status
        holder.statusCode = item.getStatusCode();
        // جمع آوری اطلاعات مدد کار
        String madadkarFirstName = item.getMadadkarFirstName();
        String madadkarLastName = item.getMadadkarLastName();
        // A name equal to the text "null" is treated as absent. The result always contains the
        // joining space, so first "null" and last "X" give " X", and both "null" give " ".
        String madadkar = (!madadkarFirstName.equals("null") ? madadkarFirstName : "") + " " +
                (!madadkarLastName.equals("null") ? madadkarLastName : "");

        // This checks status, not statusCode, to decide whether the madadkar name is appended to
        // the service name shown in the title.
        if (item.getStatus().equals("3")) {
            holder.khadamatNameView.setText(item.getKhadamatName() + "    |    " + madadkar);
        }

        String statusView;
        // The trim is needed because madadkar always contains the joining space. The string is
        // empty after trimming only when both names were "null".
        if (!madadkar.trim().equals("")) {
            // Switching on a String requires statusCode to be non-null. Codes 8, 9 and any code
            // not listed fall to the default cancelled text. With a name present, codes 1, 2, 3, 4
            // and 5 show the madadkar name in the text.
            switch (holder.statusCode) {
                case "0":
                    statusView = "در انتظار تایید";
                    break;
                case "1":
                    statusView = "در انتظار تماس مددکار: " + "" + madadkar;
                    break;
                case "2":
                case "3":
                case "4":
                    statusView = "پذیرش درخواست توسط: " + "" + madadkar;
                    break;
                case "5":
                    statusView = "در انتظار تماس مددکار: " + "" + madadkar;
                    break;
                case "6":
                    statusView = "درخواست مشاوره شما تایید شد";
                    break;
                case "7":
                    statusView = "نوبت کلینیک برای شما رزرو شد";
                    break;
                case "10":
                    statusView = "خدمات شما انجام شده و به پایان رسید";
                    break;
                case "11":
                    statusView = "درخواست منقضی شده است";
                    break;
                case "12":
                case "13":
                    statusView = "مددکار درخواست را کنسل کرده است";
                    break;
                case "14":
                case "15":
                case "16":
                case "17":
                    statusView = "شما درخواست را کنسل کرده اید";
                    break;
                case "18":
                    statusView = "مددکار به محل شما رسیده ولی در محل نبودید";
                    break;
                case "19":
                    statusView = "مددکار به محل شما رسیده ولی قبول نکرده اید";
                    break;
                case "20":
                    statusView = "نوبت کلینیک منقضی شده است";
                    break;
                case "21":
                    statusView = "از طرف کلینیک نوبت رزرو شده شما کنسل شده است";
                    break;
                case "22":
                    statusView = "شما نوبت کلینیک خود را کنسل کرده اید";
                    break;
                case "23":
                    statusView = "سیستم اپکس نوبت کلینیک را کنسل کرده است";
                    break;
                default:
                    statusView = "خدمات شما کنسل شد";
            }
        } else {
            // This is the same code set without a name. Codes 1 and 5 show a generic
            // will-call-soon text, and codes 2 to 4 show a generic approved text.
            switch (holder.statusCode) {
                case "0":
                    statusView = "در انتظار تایید";
                    break;
                case "1":
                    statusView = "بزودی با شما تماس گرفته می شود";
                    break;
                case "2":
                    statusView = "خدمات شما تایید شد";
                    break;
                case "3":
                    statusView = "خدمات شما تایید شد";
                    break;
                case "4":
                    statusView = "خدمات شما تایید شد";
                    break;
                case "5":
                    statusView = "بزودی با شما تماس گرفته می شود";
                    break;
                case "6":
                    statusView = "درخواست مشاوره شما تایید شد";
                    break;
                case "7":
                    statusView = "نوبت کلینیک برای شما رزرو شد";
                    break;
                case "10":
                    statusView = "خدمات شما انجام شده و به پایان رسید";
                    break;
                case "11":
                    statusView = "درخواست منقضی شده است";
                    break;
                case "12":
                case "13":
                    statusView = "مددکار درخواست را کنسل کرده است";
                    break;
                case "14":
                case "15":
                case "16":
                case "17":
                    statusView = "شما درخواست را کنسل کرده اید";
                    break;
                case "18":
                    statusView = "مددکار به محل شما رسیده ولی در محل نبودید";
                    break;
                case "19":
                    statusView = "مددکار به محل شما رسیده ولی قبول نکرده اید";
                    break;
                case "20":
                    statusView = "نوبت کلینیک منقضی شده است";
                    break;
                case "21":
                    statusView = "از طرف کلینیک نوبت رزرو شده شما کنسل شده است";
                    break;
                case "22":
                    statusView = "شما نوبت کلینیک خود را کنسل کرده اید";
                    break;
                case "23":
                    statusView = "سیستم اپکس نوبت کلینیک خود را کنسل کرده است";
                    break;
                default:
                    statusView = "خدمات شما کنسل شد";
            }
        }
        holder.statusView.setText(statusView);

        // فونت متون
        try {
            // The font is loaded from assets on every bind. If loading fails, the three views keep
            // their default typeface.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan+.ttf");
            holder.requestDateView.setTypeface(font);
            holder.khadamatNameView.setTypeface(font);
            holder.statusView.setTypeface(font);
        } catch (Exception exception) {
        }

        // These values are copied into the holder so the click listener reads the values of the
        // row it belongs to at click time.
        holder.reqSeq = item.getReqSeq();
        holder.reqDetailSeq = item.getReqDetailSeq();
        holder.khadamatName = item.getKhadamatName();
        holder.madadkarFirstName = item.getMadadkarFirstName();
        holder.madadkarLastName = item.getMadadkarLastName();
        // The holder is marked non-recyclable, so RecyclerView does not reuse it for another
        // position. Rows scrolled back into view get new holders from onCreateViewHolder.
        holder.setIsRecyclable(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.model_lastkhadamat, parent, false);
        return new ViewHolder(v);
    }

    /**
     * This is a non-static inner class, so the click listener can reach the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView requestDateView;
        TextView khadamatNameView;
        TextView statusView;
        ImageView detailBottomView;
        ImageView detailButton;
        /**
         * These fields stay null until onBindViewHolder sets them. The listener built in the
         * constructor reads them only when clicked.
         */
        String reqSeq;
        String reqDetailSeq;
        String statusCode;
        String khadamatName;
        String madadkarFirstName;
        String madadkarLastName;

        public ViewHolder(View view) {
            super(view);

            requestDateView = (TextView) view.findViewById(R.id.tv_Lastkhedmat_TarikhReq);
            khadamatNameView = (TextView) view.findViewById(R.id.tv_Lastkhedmat_KhedmatName);
            // The status text is shown in the view whose id is tv_Lastkhedmat_Madadkar.
            statusView = (TextView) view.findViewById(R.id.tv_Lastkhedmat_Madadkar);
            detailBottomView = (ImageView) view.findViewById(R.id.Lastkhedmat_detail_bottom);
            detailButton = (ImageView) view.findViewById(R.id.btn_show_detail);

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.disableBriefly(view);

                    Intent intent;

                    // Codes 1 to 7 open the madadkar screen, and every other code opens
                    // LastKhadamat_details. For example, "10" goes to details and "4" goes to
                    // madadkar. A null statusCode would throw here, just as it would during
                    // binding.
                    switch (statusCode) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                        case "5":
                        case "6":
                        case "7":
                            intent = new Intent(context, madadkar.class);
                            break;
                        default:
                            intent = new Intent(context, LastKhadamat_details.class);
                    }

                    // Both targets get the same extras, and ShowFactorButton is always
                    // "WithFactor". The activity is then started with request code 1 through the
                    // context cast to Activity.
                    intent.putExtra("ReqDetailSeq", reqDetailSeq);
                    intent.putExtra("ReqSeq", reqSeq);
                    intent.putExtra("ShowFactorButton", "WithFactor");
                    ((Activity) context).startActivityForResult(intent, 1, null);
                }
            });
        }
    }
}
