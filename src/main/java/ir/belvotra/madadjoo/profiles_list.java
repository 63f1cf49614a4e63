/*
 * Shows profiles that ProfilesLoader loads asynchronously in a RecyclerView, and opens
 * profile_details from the add image. When that screen returns RESULT_OK for request 1, this
 * activity passes RESULT_OK to its own caller and closes.
 */
package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.profilelist.ProfileModel;
import ir.belvotra.madadjoo.profilelist.ProfilesListAdapter;
import ir.belvotra.madadjoo.profilelist.ProfilesLoader;

import java.util.List;

public class profiles_list extends AppCompatActivity{

    /**
     * Static so it can be read when the details screen is created; the add click sets it to "1"
     * and nothing here resets it.
     */
    public static String detailsMode="0";
    public Context activityContext;
    @Override
    protected void onActivityResult ( int requestCode , int resultCode , Intent data) {
        // Code 1 matches the startActivityForResult call in the add listener; any other result
        // only reaches super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles_list);
        activityContext = this;
        // A missing asset or label leaves the default typeface instead of stopping onCreate.
        try {
            TextView label = (TextView)findViewById(R.id.profiles_list_Label_txt);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            label.setTypeface(font);

        }
        catch (Exception e){

        }

        ImageView btnAdd = (ImageView) findViewById(R.id.profiles_list_button_add_iv);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, profile_details.class);
                // Set before the launch so the value is already in place when profile_details is
                // created.
                detailsMode= "1";
                (((Activity)activityContext)).
                        startActivityForResult(intent, 1, null);

            }
        });
        // The layout manager and adapter are attached only when the loader calls back, so the list
        // stays empty until then.
        new ProfilesLoader(this).loadProfiles(new ProfilesLoader.OnProfilesLoadedListener() {
            @Override
            public void onProfilesLoaded(List<ProfileModel> profileModels) {
                RecyclerView listRecycler  = (RecyclerView) findViewById(R.id.recycler_profiles_list);
                ProfilesListAdapter profilesAdapter = new ProfilesListAdapter(profiles_list.this, profileModels);
                listRecycler.setLayoutManager(new LinearLayoutManager(profiles_list.this, RecyclerView.VERTICAL, false));
                listRecycler.setAdapter(profilesAdapter);

            }
        });

    }
}
