/*
 * Activity that lists the user's service requests, either the reserved ones or the history,
 * depending on the NewOld extra. The mode lives in a static field, survives recreation through
 * saved state, and selects the header text. RequestFetcher then loads the list asynchronously, and
 * its callback binds it to a vertical RecyclerView. A child returning RESULT_OK for request code 1
 * closes this screen with RESULT_OK.
 */
package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.lastkhadamat2.KhadamatRequest;
import ir.belvotra.madadjoo.lastkhadamat2.LastKhadamatAdapter;
import ir.belvotra.madadjoo.lastkhadamat2.RequestFetcher;

import java.util.List;

public class LastKhadamat extends AppCompatActivity {

    /**
     * Any value other than "New" shows the history header. Because the field is static, it keeps
     * the last mode after this activity closes.
     */
    public static String listMode;
    Context context;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK closes this screen and forwards RESULT_OK to its caller.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written with putSerializable under the same key that onCreate reads back.
        outState.putSerializable("NewOld", listMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lastkhadamat);

        context = LastKhadamat.this;

        // This default applies before the extras are read, so a launch without extras shows the
        // reserved list.
        listMode = "New";


        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                listMode = extras.getString("NewOld");

            }
        } else {
            // The mode was saved as a String with putSerializable, so the cast holds.
            listMode = (String) savedInstanceState.getSerializable("NewOld");
        }

        TextView headerLabel = findViewById(R.id.lastkhadamat_header_Label_txt);
        try {
            // The font asset is optional; if loading fails, the header keeps its default typeface.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan+.ttf");
            headerLabel.setTypeface(typeFace);
        } catch (Exception e) {
        }

        if (listMode.equals("New")) {//خدمات درخواستی رزرو شده
            headerLabel.setText("خدمات درخواستی رزرو شده");
        } else {//تاریخچه خدمات
            headerLabel.setText("تاریخچه خدمات");
        }


        // get services:
        RequestFetcher fetcher = new RequestFetcher(this);
        // Binding happens in this callback after the fetch finishes; until then the RecyclerView
        // has no adapter and shows nothing.
        fetcher.fetchRequests(new RequestFetcher.RequestCallback() {
            @Override
            public void onRequestsLoaded(List<KhadamatRequest> requests) {

                RecyclerView recyclerView = findViewById(R.id.recyceler_LastKhadamat);

                LastKhadamatAdapter adapter = new LastKhadamatAdapter(LastKhadamat.this, requests);

                recyclerView.setLayoutManager(new LinearLayoutManager(LastKhadamat.this, RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(adapter);

            }
        });


        // Keeps the soft keyboard hidden on entry, and pans the window instead of resizing it when
        // the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }
}
