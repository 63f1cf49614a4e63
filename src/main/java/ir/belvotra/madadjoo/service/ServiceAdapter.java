/*
 * Binds a list of ServiceItem rows to RecyclerView cards inside the given Activity and turns a tap
 * on a card's image into a screen change. onBindViewHolder copies each item's texts into the card
 * and hides fields whose value is the text "null". It also stores hasChild and the sequence values
 * in the holder, where the image's click listener reads them later. A hasChild of "1" opens the
 * sub-service list and any other value opens the detail screen; both screens get the service type
 * and ParastarId from static fields of Cb_health_services.
 */
package ir.belvotra.madadjoo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.Cb_health_services;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.khadamat_detail;
import ir.belvotra.madadjoo.khadamat_subset;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    private Activity activity;
    private List<ServiceItem> services;
    /**
     * Overwritten on every bind, so it holds the hasChild of whichever item was bound last, not of
     * any particular row.
     */
    public String hasChild;

    public ServiceAdapter(Activity activity, List<ServiceItem> services) {
        this.activity = activity;
        this.services = services;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ServiceViewHolder holder, final int position) {
        ServiceItem item = services.get(position);

        // The server's literal text "null" marks an absent field, so the view is hidden rather
        // than left empty; because holders are never recycled, the hidden state never carries over
        // to another item.
        if (!item.getKhedmatName().equals("null")) {
            holder.khedmatName.setText(item.getKhedmatName());
        } else {
            holder.khedmatName.setVisibility(View.GONE);
        }

        if (!item.getPackName().equals("null")) {
            holder.packName.setText("پک : " + item.getPackName());
        } else {
            holder.packName.setVisibility(View.GONE);
        }

        if (!item.getDescription().equals("null")) {
            holder.description.setText(item.getDescription());
        } else {
            holder.description.setVisibility(View.GONE);
        }

        if (!item.getShoar().equals("null")) {
            holder.shoar.setText(item.getShoar());
        } else {
            holder.shoar.setVisibility(View.GONE);
        }

        holder.hasChild = item.getHasChild();
        holder.parentSeq = item.getParentSeq();
        holder.khedmatSeq = item.getKhedmatSeq();

        try {
            // The drawable is looked up by name, so KhedmatSeq 12 gives khedmat12; getIdentifier
            // returns 0 when no such drawable exists, and any exception here is swallowed so
            // binding continues.
            int pic = activity.getResources().getIdentifier("khedmat" + item.getKhedmatSeq(), "drawable", activity.getPackageName());
            holder.pic.setImageResource(pic);
        } catch (Exception exception) {
        }

        // The holder and the adapter field both take the same value; the check below reads the
        // adapter field.
        holder.hasChild = hasChild = item.getHasChild();

        if (hasChild.equals("1"))
            holder.requestButton.setText("مشاهده لیست خدمات");

        // Keeps each holder tied to one position, so the visibility changes and the click data
        // stored above stay with their item instead of showing up in reused views.
        holder.setIsRecyclable(false);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout params apply.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.model_recycelerriew, parent, false);

        return new ServiceViewHolder(convertView);
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        private ImageView pic;
        private TextView khedmatName;
        private TextView packName;
        private TextView description;
        private TextView shoar;
        private FancyButton requestButton;

        /**
         * Filled in onBindViewHolder and read only when the image is tapped.
         */
        private String hasChild;
        private String parentSeq;
        private String khedmatSeq;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            pic = itemView.findViewById(R.id.pic_KhedmatPic);
            khedmatName = itemView.findViewById(R.id.tv_khedmatName);
            packName = itemView.findViewById(R.id.tv_packName);
            description = itemView.findViewById(R.id.tv_khedmatTozihat);
            shoar = itemView.findViewById(R.id.tv_KhedmatShoar);
            requestButton = itemView.findViewById(R.id.btn_request_khedmat);

            pic.setOnClickListener(v -> {
                AppUtils.disableBriefly(v);

                Intent myIntent;
                // A bind must have set hasChild before a tap; the subset screen gets the parent
                // and own sequence values and uses the card's title as its label.
                if (hasChild.equals("1")) {
                    myIntent = new Intent(activity, khadamat_subset.class);
                    myIntent.putExtra("KhedmatSeqParent", parentSeq);
                    myIntent.putExtra("KhedmatSeq", khedmatSeq);
                    myIntent.putExtra("type", Cb_health_services.serviceType);
                    myIntent.putExtra("ParastarId", Cb_health_services.parastarId);
                    myIntent.putExtra("subkhedmatseq", khedmatSeq);
                    myIntent.putExtra("subkhedmatname", "");
                    myIntent.putExtra("KhedmatSeqParent4Label", khedmatName.getText().toString());
                } else {
                    myIntent = new Intent(activity, khadamat_detail.class);
                    myIntent.putExtra("KhedmatName", khedmatName.getText().toString());
                    myIntent.putExtra("PackName", packName.getText().toString());
                    myIntent.putExtra("subkhedmatseq", khedmatSeq);
                    myIntent.putExtra("KhedmatSeqParent4Label", khedmatName.getText().toString());
                    myIntent.putExtra("type", Cb_health_services.serviceType);
                    myIntent.putExtra("ParastarId", Cb_health_services.parastarId);
                }
                // Request code 1 routes the result back to this Activity's onActivityResult.
                activity.startActivityForResult(myIntent, 1, null);
            });

            if (hasChild != null)
                if (hasChild.equals("1"))
                    requestButton.setText("انتخاب");

        }
    }

}
