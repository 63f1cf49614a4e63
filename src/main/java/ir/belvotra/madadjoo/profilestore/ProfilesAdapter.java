/*
 * Shows locally stored ProfileRecord rows, each as labelled text lines with an edit button and a
 * delete button. Both buttons act through static members of the profiles screen rather than
 * through callbacks. Edit copies the record into that screen's form and switches it to update
 * mode. Delete stores the record's key and asks the screen to show its delete dialog. Those static
 * widgets must therefore exist before any row is tapped.
 */
package ir.belvotra.madadjoo.profilestore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.R;
import ir.belvotra.madadjoo.profiles;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ProfilesAdapter extends RecyclerView.Adapter<ProfilesAdapter.ProfileRowHolder> {
    private List<ProfileRecord> items;
    private Context context;

    public ProfilesAdapter( Context context , List<ProfileRecord> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProfileRowHolder holder, int position) {
        final ProfileRecord record = items.get(position);

        // Each line is a label followed by the value. Java string concatenation writes null as
        // "null", so a null field shows that word after its label.
        holder.nameText.setText("نام: " + record.getName());
        holder.codeMelliText.setText( "کد ملی: "+ record.getCodeMelli());
        holder.cityText.setText("شهرستان: "+record.getCity());
        holder.addressText.setText("آدرس: "+record.getAddress());
        holder.birthdayText.setText("تاریخ تولد: "+record.getBirthday());
        holder.bloodTypeText.setText("گروه خونی: "+record.getBloodType());
        holder.genderText.setText("جنسیت: "+record.getGender());
        holder.phoneText.setText("شماره همراه: "+record.getPhone());
        // The relation is the only field shown without a label.
        holder.nesbatText.setText(record.getNesbat());
        holder.familyText.setText("نام خانوادگی: "+record.getFamily());

        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The form is expanded first so that the lines below fill visible inputs.
                profiles.expandableLayout.expand();
                profiles.nameInput.setText(record.getName());
                profiles.codeMelliInput.setText(record.getCodeMelli());
                profiles.nesbatInput.setText(record.getNesbat());
                profiles.shahrestanInput.setText(record.getCity());
                profiles.birthdayInput.setText(record.getBirthday());
                profiles.phoneInput.setText(record.getPhone());
                profiles.addressInput.setText(record.getAddress());
                profiles.familyInput.setText(record.getFamily());
                profiles.bloodType = record.getBloodType();

                // A null blood type leaves the spinner where it was. Otherwise the position is
                // found by matching the stored text against the spinner adapter's items.
                if (profiles.bloodType != null ) {
                    int spinnerPosition = profiles.bloodTypeAdapter.getPosition(profiles.bloodType );
                    profiles.bloodTypeSpinner.setSelection(spinnerPosition);
                }
                // The stored gender is checked on the form; the screen's own listener then keeps
                // gender in step with the user's choice.
                profiles.gender = record.getGender();

                // Only the two exact strings tested here select a radio button. Any other value,
                // including null, leaves the group's current check as it is.
                if("مرد".equals(profiles.gender)){
                    profiles.genderGroup.check(R.id.rd_men);
                }else if("خانوم".equals(profiles.gender)){
                    profiles.genderGroup.check(R.id.rv_famale);
                }

                // The button label and the mode are changed together, so the screen's label and
                // its mode agree that a record is being edited.
                profiles.addButton.setText("ویرایش");
                profiles.mode = "update";
                // The record's bimarSeq identifies it for update and delete.
                profiles.bimarSeq = record.getBimarSeq();


            }
        });


        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The key is stored before the dialog opens, so the static field already names
                // this row while the dialog is shown.
                profiles.bimarSeq = record.getBimarSeq();
                profiles.showDeleteDialog();

            }
        });

    }

    @Override
    public ProfileRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.model_recyceler_profile, parent, false);
        ProfileRowHolder mh = new ProfileRowHolder(view);
        return mh;
    }

    public class ProfileRowHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView codeMelliText;
        public TextView genderText;
        public TextView birthdayText;
        public TextView cityText;
        public TextView bloodTypeText;
        public TextView phoneText;
        public TextView addressText;
        public TextView nesbatText;
        public TextView familyText;
        public FancyButton updateButton;
        public FancyButton removeButton;

        public ProfileRowHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.model_profile_name);
            codeMelliText = (TextView) itemView.findViewById(R.id.model_profile_codemelli);
            genderText = (TextView) itemView.findViewById(R.id.model_profile_gender);
            birthdayText = (TextView) itemView.findViewById(R.id.model_profile_birthday);
            cityText= (TextView) itemView.findViewById(R.id.model_profile_shahrestan);
            bloodTypeText = (TextView) itemView.findViewById(R.id.model_profile_bloodtype);
            phoneText = (TextView) itemView.findViewById(R.id.model_profile_phone);
            addressText= (TextView) itemView.findViewById(R.id.model_profile_address);
            nesbatText= (TextView) itemView.findViewById(R.id.model_profile_nesbat);
            familyText= (TextView) itemView.findViewById(R.id.model_profile_family);
            updateButton = (FancyButton) itemView.findViewById(R.id.btn_update_user);

            removeButton = (FancyButton) itemView.findViewById(R.id.btn_remove_user);

        }


    }

}
