/*
 * Activity that shows health services in a three-column grid, with a title and images chosen by
 * the service type. The type and ParastarId go into static fields, taken from intent extras or
 * saved state; they fall back to type 1 and "-999" when extras are absent or when reading throws.
 * ServiceFetcher then loads the items asynchronously, and its callback binds them to a
 * ServiceAdapter. A child activity started with request code 1 that returns RESULT_OK makes this
 * screen report RESULT_OK and close.
 */
package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.service.ServiceAdapter;
import ir.belvotra.madadjoo.service.ServiceFetcher;
import ir.belvotra.madadjoo.service.ServiceItem;

import java.util.List;

public class Cb_health_services extends AppCompatActivity {

    TextView titleView;
    ImageView headerImage;
    ImageView parastarIcon;
    /**
     * Static and public; 0 until onCreate runs. Only types 1 and 2 change the title and images, so
     * any other value keeps the layout defaults.
     */
    public static int serviceType;
    /**
     * Public static ParastarId from the launcher; "-999" is used when no extras arrive.
     */
    public static String parastarId;

    static {
        serviceType = 0;
        parastarId = "-999";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK closes this screen and passes RESULT_OK to its own caller,
        // so a finished flow unwinds back through it.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cb_health_services);

        // A missing type extra gives 0 from getInt, while any exception thrown while reading
        // resets the values to type 1 and "-999".
        try {
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    serviceType = 1;
                    parastarId = "-999";
                } else {
                    serviceType = extras.getInt("type");
                    parastarId = extras.getString("ParastarId");
                }
            } else {
                // The type was saved with putSerializable, so the boxed Integer is unboxed here; a
                // null would throw and fall into the catch below.
                serviceType = (int) savedInstanceState.getSerializable("type");
                parastarId = (String) savedInstanceState.getSerializable("ParastarId");

            }

        } catch (Exception ex) {
            serviceType = 1;
            parastarId = "-999";
        }

        titleView = findViewById(R.id.title_khadamat);
        // The font asset is optional; if loading fails, the title keeps its default typeface.
        try {
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            titleView.setTypeface(typeFace);
        } catch (Exception e) {
        }

        headerImage = findViewById(R.id.header_vector);
        parastarIcon = findViewById(R.id.icon_parastar);

        if (serviceType == 1) {//خدمات در منزل
            titleView.setText("خدمات در منزل");
            try {
                headerImage.setImageResource(R.drawable.khadamat_dar_manzel);
                parastarIcon.setImageResource(R.drawable.ic_khadamat_dar_manzel);
            } catch (Exception ex) {
            }
        } else if (serviceType == 2) {//مشاوره و آموزش
            titleView.setText("مشاوره و آموزش");
            try {
                headerImage.setImageResource(R.drawable.khadamat_dar_manzel);
                parastarIcon.setImageResource(R.drawable.ic_moshavere);

                // Only type 2 shows these two layouts above and below the list.
                LinearLayout lay_up = findViewById(R.id.layout_up_recyceler);
                LinearLayout lay_down = findViewById(R.id.layout_down_recyceler);

                lay_up.setVisibility(View.VISIBLE);
                lay_down.setVisibility(View.VISIBLE);


            } catch (Exception ex) {
            }
        }


        //get services:

        ServiceFetcher fetcher = new ServiceFetcher(this);
        // The grid is built only inside this callback, after the fetch completes.
        fetcher.fetchServices(new ServiceFetcher.ServiceCallback() {
            @Override
            public void onServicesLoaded(List<ServiceItem> services) {
                RecyclerView recyclerView = findViewById(R.id.recycler_view_khadamat);

                ServiceAdapter adapter = new ServiceAdapter(Cb_health_services.this, services);

                GridLayoutManager gridLayoutManager;
                // Both branches build the same three-column vertical grid, so the type does not
                // change the layout.
                if (serviceType == 2) {
                     gridLayoutManager = new GridLayoutManager(Cb_health_services.this,3, RecyclerView.VERTICAL, false);
                } else {
                     gridLayoutManager = new GridLayoutManager(Cb_health_services.this,3, RecyclerView.VERTICAL, false);
                }
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putSerializable("type", serviceType);
        outState.putSerializable("ParastarId", parastarId);
    }
}
