/*
 * Activity that shows the detail rows of one service request, identified by ReqSeq and
 * ReqDetailSeq, together with a ShowFactorButton value. All three are public statics: they are set
 * to "-999" first and then overwritten from intent extras or saved state. The view
 * tv_lastkhadamat_Factor_Sum is also published through a static field. KhedmatDetailsLoader then
 * loads the rows asynchronously into a vertical RecyclerView. A child returning RESULT_OK for
 * request code 1 closes this screen with RESULT_OK.
 */
package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.lastkhadamat.KhedmatDetailsLoader;
import ir.belvotra.madadjoo.lastkhadamat.KhedmatRequestDetail;
import ir.belvotra.madadjoo.lastkhadamat.LastKhadamatAdapter;

import java.util.List;

public class LastKhadamat_details extends AppCompatActivity {


    /**
     * Being static, these fields outlive this instance and hold the values of the most recently
     * created details screen.
     */
    public static String reqSeq;
    public static String reqDetailSeq;
    public static String showFactorButton;
    /**
     * Public and static, so any class can reach this view once onCreate has run.
     */
    public static TextView factorSumView;
    public Context context;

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
        // The keys match the ones onCreate reads back after recreation.
        outState.putSerializable("ReqSeq", reqSeq);
        outState.putSerializable("ReqDetailSeq", reqDetailSeq);
        outState.putSerializable("ShowFactorButton", showFactorButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lastkhadamat_details);

        context = LastKhadamat_details.this;

        // These defaults stay only when no extras arrive; an extras bundle without one of the keys
        // sets that field to null.
        reqSeq = "-999";
        reqDetailSeq = "-999";
        showFactorButton = "-999";

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                reqSeq = extras.getString("ReqSeq");
                reqDetailSeq = extras.getString("ReqDetailSeq");
                showFactorButton = extras.getString("ShowFactorButton");
            }
        } else {
            // The values come back as the Strings saved with putSerializable.
            reqSeq = (String) savedInstanceState.getSerializable("ReqSeq");
            reqDetailSeq = (String) savedInstanceState.getSerializable("ReqDetailSeq");
            showFactorButton = (String) savedInstanceState.getSerializable("ShowFactorButton");
        }

        // Assigned after setContentView so the static field points at this instance's view.
        factorSumView = (TextView) findViewById(R.id.tv_lastkhadamat_Factor_Sum);


        // The loader receives this activity, and the rows are bound only when its callback fires.
        KhedmatDetailsLoader loader = new KhedmatDetailsLoader(this);
        loader.loadDetails(new KhedmatDetailsLoader.DetailsCallback() {
            @Override
            public void onLoaded(List<KhedmatRequestDetail> data) {
                RecyclerView recyclerView = findViewById(R.id.recyceler_LastKhadamat_Details);

                // This LastKhadamatAdapter comes from the lastkhadamat package, not from the
                // lastkhadamat2 package used by the request list.
                LastKhadamatAdapter adapter = new LastKhadamatAdapter(LastKhadamat_details.this, data);

                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(adapter);
            }
        });


        // Keeps the soft keyboard hidden on entry, and pans the window instead of resizing it when
        // the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }
}
