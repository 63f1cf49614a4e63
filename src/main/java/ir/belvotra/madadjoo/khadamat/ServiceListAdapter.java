/*
 * Shows a list of ServiceItem rows in a RecyclerView, each inflated from model_subset_khadamat.
 * Binding picks a background drawable from hasChild and row parity, and hides fields whose value
 * is the text "null" or blank. It also copies the row's sequence values onto the holder. The
 * holder's tap listener reads those copied values together with static fields of khadamat_subset.
 * It opens either another khadamat_subset screen for child services or khadamat_detail, both
 * through startActivityForResult.
 */
package ir.belvotra.madadjoo.khadamat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.khadamat_detail;
import ir.belvotra.madadjoo.khadamat_subset;

import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so later changes to it show only after a
     * notify call on this adapter.
     */
    private List<ServiceItem> items;
    private Activity activity;

    private Context context;


    /**
     * context is used for inflating and for intents; activity supplies resources and assets and
     * starts the next screen.
     */
    public ServiceListAdapter (Context context, Activity activity, List<ServiceItem> items){
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
         ServiceItem item = items.get(position);


         try {
             int id;
             // Example: position 3 with hasChild "1" gets sub_odd_childlist, and position 2 with
             // hasChild "0" gets sub_even_choose. A "null" hasChild always gets sub_odd_choose,
             // whatever the parity.
             if (!item.getHasChild().equals("null")){//Has Child

                if (item.getHasChild().equals("1")){


                    if (position % 2 == 0) { //EVEN
                        id = (activity.getResources().getIdentifier("sub_even_childlist", "drawable", activity.getPackageName()));
                        holder.backgroundImage.setImageResource(id);

                    } else { // ODD
                        id = (activity.getResources().getIdentifier("sub_odd_childlist", "drawable", activity.getPackageName()));
                        holder.backgroundImage.setImageResource(id);
                    }

                }else {

                    if (position % 2 == 0) { //EVEN
                        id = (activity.getResources().getIdentifier("sub_even_choose", "drawable", activity.getPackageName()));
                        holder.backgroundImage.setImageResource(id);

                    } else { // ODD
                        id = (activity.getResources().getIdentifier("sub_odd_choose", "drawable", activity.getPackageName()));
                        holder.backgroundImage.setImageResource(id);
                    }

                }
             }else {
                 id = (activity.getResources().getIdentifier("sub_odd_choose", "drawable", activity.getPackageName()));
                 holder.backgroundImage.setImageResource(id);
             }
         }catch(Exception ignored){}


        if (!item.getKhedmatName().equals("null") )
        {
            holder.nameView.setText(item.getKhedmatName());
            try {
                // The font is loaded from assets on every bind. If loading fails, the exception is
                // ignored and the view keeps its current typeface.
                Typeface my_font = Typeface.createFromAsset(activity.getAssets(), "fonts/BYekan+.ttf");
                holder.nameView.setTypeface(my_font);
            } catch (Exception ignored) {}
        }else {
            // Views hidden here are never made visible again in this method.
            // setIsRecyclable(false) at the end keeps such a holder from being reused for another
            // row.
            holder.nameView.setVisibility(View.GONE);
        }

        // Stored on the holder because the click listener, created once in the constructor, reads
        // these fields at tap time.
        holder.packSeq = (item.getPackSeq());

        if (!item.getPackName().equals("null") )
        {
            // This prefixed label is also what the click handler later sends as PackName.
            holder.packNameView.setText("پک لوازم مصرفی : " + item.getPackName());
        }
        else
        {
            holder.packNameView.setVisibility(View.GONE);
        }

        // Both "null" and whitespace-only text count as absent.
        if (!item.getKhedmatTozihat().equals("null") && !item.getKhedmatTozihat().trim().equals(""))
        {
            holder.descriptionView.setText(item.getKhedmatTozihat());
            holder.descriptionView.setVisibility(View.VISIBLE);
            // Shown when a description or a slogan exists, but never hidden here, so its other
            // visibility comes from the inflated layout.
            holder.topLayout.setVisibility(View.VISIBLE);
            try {
                Typeface my_font = Typeface.createFromAsset(activity.getAssets(), "fonts/BYekan+.ttf");
                holder.descriptionView.setTypeface(my_font);
            } catch (Exception ignored) {}
        }
        else
        {
            holder.descriptionView.setVisibility(View.GONE);
        }

        if (!item.getKhedmatShoar().equals("null") && !item.getKhedmatShoar().trim().equals(""))
        {
            holder.sloganView.setText(item.getKhedmatShoar());
            holder.sloganView.setVisibility(View.VISIBLE);
            holder.topLayout.setVisibility(View.VISIBLE);
            try {
                Typeface my_font = Typeface.createFromAsset(activity.getAssets(), "fonts/BYekan+.ttf");
                holder.sloganView.setTypeface(my_font);
            } catch (Exception ignored) {}
        }
        else
        {
            holder.sloganView.setVisibility(View.GONE);
        }

        holder.hasChild = item.getHasChild();
        holder.khedmatSeqParent = item.getKhedmatSeqParent();
        holder.khedmatSeq = item.getKhedmatSeq();

        // Stops RecyclerView from reusing this holder, so visibility changes made above cannot
        // carry over into another row.
        holder.setIsRecyclable(false);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout parameters apply.
        View view = LayoutInflater.from(context).inflate(R.layout.model_subset_khadamat, parent, false);
        return new ServiceViewHolder(view);
    }






    /**
     * Caches the row's views plus the values the tap handler needs from the last bind.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView packNameView;
        private TextView descriptionView;
        private TextView sloganView;
        private ImageView clickButton;
        private ImageView backgroundImage;
        private LinearLayout topLayout;

        private String packSeq;
        private String khedmatSeq;
        private String khedmatSeqParent;
        private String hasChild;


        public ServiceViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_khedmatName_subset);
            packNameView = (TextView) itemView.findViewById(R.id.tv_packName_subset);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_khedmatTozihat_subset);
            sloganView = (TextView) itemView.findViewById(R.id.tv_KhedmatShoar_subset);
            backgroundImage = (ImageView) itemView.findViewById(R.id.sub_background_image);

            clickButton = (ImageView) itemView.findViewById(R.id.sub_btn_click);
            topLayout = (LinearLayout) itemView.findViewById(R.id.layout_top);

            clickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.disableBriefly(v);
                    // hasChild "1" opens khadamat_subset again for the child services; any other
                    // value opens khadamat_detail. Both use request code 1, so the hosting
                    // activity receives the result.
                    if (hasChild.equals("1")){
                        Intent intent = new Intent(context, khadamat_subset.class);
                        intent.putExtra("KhedmatSeqParent", khedmatSeqParent); //khedmatseq daryafti
                        intent.putExtra("KhedmatSeq", khedmatSeq);//khedmatseq daryafti
                        intent.putExtra("type", khadamat_subset.type);//type daryafti
                        intent.putExtra("ParastarId", khadamat_subset.parastarId);//parastarid daryafti
                        intent.putExtra("subkhedmatseq", khadamat_subset.subKhedmatSeq);//subkhedmatseq daryafti
                        // The name comes from the text the row displays, not from the ServiceItem.
                        intent.putExtra("subkhedmatname", nameView.getText().toString());//subkhedmatname
                        intent.putExtra("KhedmatSeqParent4Label", khadamat_subset.khedmatParentLabel);
                        activity.startActivityForResult(intent, 1, null);

                    }
                    else{
                        Intent intent = new Intent(context, khadamat_detail.class);
                        intent.putExtra("KhedmatName", nameView.getText().toString());
                        intent.putExtra("PackSeq", packSeq);
                        intent.putExtra("PackName", packNameView.getText().toString());
                        intent.putExtra("KhedmatSeq", khedmatSeq);//khedmatseq daryafti
                        intent.putExtra("subkhedmatseq", khadamat_subset.subKhedmatSeq);//subkhedmatseq daryafti
                        intent.putExtra("KhedmatSeqParent4Label", khadamat_subset.khedmatParentLabel);
                        intent.putExtra("type", khadamat_subset.type);//type daryafti
                        intent.putExtra("ParastarId", khadamat_subset.parastarId);//parastarid daryafti
                        activity.startActivityForResult(intent, 1, null);
                    }
                }
            });

        }



    }
}
