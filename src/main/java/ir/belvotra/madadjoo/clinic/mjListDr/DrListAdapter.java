/*
 * Binds a list of DrItem to doctor rows in a RecyclerView and starts drManageClinic for the tapped
 * doctor. Each view holder sets its click listener once, in its constructor, and reads the item
 * that onBindViewHolder last stored in it, so a recycled row opens the doctor it currently shows.
 * The context must be an Activity, because the result of drManageClinic comes back to it through
 * request code 1.
 */
package ir.belvotra.madadjoo.clinic.mjListDr;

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

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.drManageClinic;

import java.util.List;

/**
 * One row per doctor: name, speciality and, in the search and favourites lists (mode non-empty),
 * the clinic. A row opens the doctor's week program in drManageClinic (request code 1).
 */
public class DrListAdapter extends RecyclerView.Adapter<DrListAdapter.DrViewHolder> {

    private Context context;
    private List<DrItem> items;
    private String mode;

    public DrListAdapter(Context context, List<DrItem> items, String mode) {
        this.context = context;
        this.items = items;
        // A null mode is stored as "", so the visibility check in onBindViewHolder never meets
        // null.
        this.mode = mode == null ? "" : mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrViewHolder(LayoutInflater.from(context).inflate(R.layout.clinic_mj_listdr_row, parent, false));
    }

    @Override
    public void onBindViewHolder(DrViewHolder holder, int position) {
        DrItem item = items.get(position);
        holder.item = item;
        // The parts are joined with single spaces, so an empty prefix leaves a leading space: "",
        // "A", "B" gives " A B".
        holder.nameView.setText(item.getDrPrefix() + " " + item.getName() + " " + item.getFamily());
        holder.takhasosView.setText(item.getTakhasos());
        holder.clinicView.setText(item.getClinicName());
        // The clinic line is shown only when mode is non-empty.
        holder.clinicView.setVisibility(mode.equals("") ? View.GONE : View.VISIBLE);
        // getIdentifier returns 0 when no drawable exists under this clinic sequence's name.
        holder.iconView.setImageResource(context.getResources().getIdentifier("clinic" + item.getClinicSeq() + "model", "drawable", context.getPackageName()));
        // The font is loaded again on every bind; a failure keeps the default typeface.
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan+.ttf");
            holder.nameView.setTypeface(font);
            holder.takhasosView.setTypeface(font);
            holder.clinicView.setTypeface(font);
        } catch (Exception e) {
        }
    }

    public class DrViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView, takhasosView, clinicView;
        /**
         * Replaced on each bind; the click listener reads it at the moment of the tap.
         */
        DrItem item;

        public DrViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.clinic_mj_listdr_row_icon);
            nameView = itemView.findViewById(R.id.clinic_mj_listdr_row_name);
            takhasosView = itemView.findViewById(R.id.clinic_mj_listdr_row_takhasos);
            clinicView = itemView.findViewById(R.id.clinic_mj_listdr_row_clinic);
            // The tapped row is disabled for a second, and the extras carry every DrItem field
            // that drManageClinic is given.
            itemView.setOnClickListener(v -> {
                AppUtils.disableBriefly(v);
                Intent intent = new Intent(context, drManageClinic.class);
                intent.putExtra("drId", item.getDrId());
                intent.putExtra("ClinicSeq", item.getClinicSeq());
                intent.putExtra("drPrefix", item.getDrPrefix());
                intent.putExtra("Name", item.getName());
                intent.putExtra("Family", item.getFamily());
                intent.putExtra("ClinicName", item.getClinicName());
                ((Activity) context).startActivityForResult(intent, 1);
            });
        }
    }
}
