/*
 * Binds a list of ProfileModel objects into rows that show the full name and the relation, with
 * backgrounds alternating by row parity. Tapping a row's button opens the details screen for that
 * row. The adapter keeps the same list reference it was given. Before the launch it passes the
 * whole model as a serializable extra and sets a static mode flag on profiles_list. The context
 * must be an Activity because the launch asks for a result.
 */
package ir.belvotra.madadjoo.profilelist;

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

import ir.belvotra.madadjoo.AppUtils;
import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.profile_details;
import ir.belvotra.madadjoo.profiles_list;

import java.util.List;

public class ProfilesListAdapter extends RecyclerView.Adapter<ProfilesListAdapter.ProfilesListViewHolder> {
    private List<ProfileModel> items;
    private Context context;

    public ProfilesListAdapter(Context context, List<ProfileModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ProfilesListViewHolder holder, final int position) {
        final ProfileModel model = items.get(position);

        int imageId;
        try {
            // Parity picks the drawable: positions 0, 2 and 4 get the even background, and 1, 3
            // and 5 get the odd one. Drawables are looked up by name at runtime, and any failure
            // leaves the row's image unchanged.
            if (position % 2 == 0) {
                imageId = context.getResources().getIdentifier("profiles_list_model_even", "drawable", context.getPackageName());
                holder.backgroundImage.setImageResource(imageId);
            } else {
                imageId = context.getResources().getIdentifier("profiles_list_model_odd", "drawable", context.getPackageName());
                holder.backgroundImage.setImageResource(imageId);
            }
        } catch (Exception ignored) {

        }

        // fullName is rebuilt on every bind. With name "Ali" and family "" it becomes "Ali ",
        // which is shown as is. With both empty it is " ", which trims to empty, so the dash
        // placeholder is shown.
        holder.fullName = "";
        if (!model.getName().equals("null")) {
            holder.fullName = model.getName();
        }

        if (!model.getFamily().equals("null")) {
            holder.fullName += " " + model.getFamily();
        }

        if (!holder.fullName.trim().equals("")) {
            holder.nameText.setText(holder.fullName);
        } else {
            holder.nameText.setText("---------");
        }

        // ProfileModel turns a missing relation into "", so this empty check is what selects the
        // placeholder.
        if (!model.getNesbat().equals("")) {
            holder.relationText.setText(model.getNesbat());
        } else {
            holder.relationText.setText("---------");
        }

        try {
            // The font is read from assets on every bind. If loading fails, both texts keep their
            // default typeface.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan+.ttf");

            holder.nameText.setTypeface(font);
            holder.relationText.setTypeface(font);
        } catch (Exception ignored) {
        }

        holder.listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.disableBriefly(v);
                Intent intent = new Intent(context, profile_details.class);
                // ProfileModel being Serializable is what lets the whole model go into the Intent.
                intent.putExtra("getset", model);
                // The static flag is set before the launch, so it already holds "0" when the
                // details screen starts. Request code 1 is passed with the launch.
                profiles_list.detailsMode = "0";
                ((Activity) context).startActivityForResult(intent, 1, null);

            }
        });


        holder.userId = model.getUserId();
        holder.bimarSeq = model.getBimarSeq();
        // Marking the holder non-recyclable stops RecyclerView from reusing this row's views for
        // another position.
        holder.setIsRecyclable(false);

    }

    @Override
    public ProfilesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.model_profiles_list, parent, false);
        ProfilesListViewHolder mh = new ProfilesListViewHolder(view);
        return mh;
    }

    public class ProfilesListViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, relationText;
        ImageView backgroundImage;
        ImageView listButton;

        /**
         * These three values are filled from the model at bind time.
         */
        String fullName;
        String userId;
        String bimarSeq;

        public ProfilesListViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.profiles_list_NameFamily);
            relationText = (TextView) itemView.findViewById(R.id.profiles_list_Nesbat);
            backgroundImage = (ImageView) itemView.findViewById(R.id.profiles_list_background_image);
            listButton = (ImageView) itemView.findViewById(R.id.profiles_list_btn);
        }


    }
}
