/*
 * Shows one clinic's weekly appointment grid of seven days by nine two-hour slots, next to a map
 * and the clinic's board and address fields, and lets the user pick or drop their own slots before
 * saving. onCreate fills placeholder arrays, attaches TableAdapter and calls loadWeek. loadWeek's
 * reply resets and refills five parallel arrays (tableData, prgData, reservedData, myReservedData,
 * tarikhData) and redraws the grid. TableAdapter draws tableData, the cell listeners change
 * tableData and myReservedCount in place, and saveweek posts every array back to the server. The
 * static context and activity fields are set in onCreate and read by the listeners and response
 * callbacks.
 */
package ir.belvotra.madadjoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map callback: onCreate passes this to getMapAsync, and onMapReady later
 * receives the map.
 */
public class drManageClinic extends AppCompatActivity implements OnMapReadyCallback  {
    /**
     * Set in onCreate; the response callbacks use it as the Toast context.
     */
    public static Activity activity;

    /**
     * Holds the map handed to onMapReady.
     */
    public static GoogleMap googleMap;

    EditText boardEdit, addressEdit;
    TextView headerLine1, headerLine2;

    /**
     * buttonLeftClick and buttonRightClick each show one of these cards and hide the other.
     */
    public CardView leftCard,rightCard;
    /**
     * The clinic marker placed from loadWeek's reply. While it is non-null, the last-location
     * callback leaves the camera on the clinic.
     */
    public Marker marker=null;
    /**
     * Read from the launching Intent in onCreate and sent in both the load and the save request
     * body.
     */
    public static String drId, clinicSeq;
    /**
     * Filled from the reply's "now" field in loadWeek.
     */
    public String serverTime;
    /**
     * Display codes for the grid. Each row is a day, index 0 holds the date label and indices 1 to
     * 9 hold the nine slots. A slot holds "0", a program count, "-1" for reserved or "-2" for the
     * user's own. buildDataCell colors these gray, green (only for exactly "1"), red and blue.
     * These 7 x 10 allocations are replaced in onCreate and again in each loadWeek reply.
     */
    public String[][] tableData = new String[7][10];
    /**
     * Program count per slot from the reply's Program list; the cell listeners read it when they
     * restore a cell.
     */
    public String[][] prgData = new String[7][10];
    /**
     * Number of entries per slot in the reply's Reserved list; a positive value makes a restored
     * cell red.
     */
    public String[][] reservedData = new String[7][10];
    /**
     * Number of entries per slot in the reply's myReserved list; a positive value makes a tap on
     * that cell ask for confirmation.
     */
    public String[][] myReservedData = new String[7][10];
    /**
     * Per day, the five fields of the matching weekTarikh entry. Index 0 is compared with the slot
     * dates and index 2 becomes the row label.
     */
    public String[][] tarikhData = new String[7][5];
    /**
     * Own slots in the shown week. loadWeek counts them, the cell listeners raise and lower the
     * count, and CellClickListener caps it at two.
     */
    public int myReservedCount=0;

    TableFixHeaders tableView;
    /**
     * Kept so loadWeek can call notifyDataSetChanged after the arrays are replaced.
     */
    BaseTableAdapter adapter;

    /**
     * Static so CellClickListener can start the message screen and build its dialog, and so
     * getView can load the font.
     */
    static Context context;

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap=map;
        // Starts with no marker reference; the callback in loadWeek sets it again when it places
        // the clinic marker.
        marker =null;
        if (ContextCompat.checkSelfPermission(drManageClinic.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(drManageClinic.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(drManageClinic.this);
        // getLastLocation needs the same permission, so the check is repeated before the call.
        if (ContextCompat.checkSelfPermission(drManageClinic.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(drManageClinic.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The lookup is asynchronous and may deliver null when there is no last fix; in that case
        // the camera is not moved.
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(final Location location) {
                // Once the clinic marker exists, the camera stays on the clinic instead of jumping
                // to the device.
                if (marker !=null)
                    return;
                if (location != null) {
                    double currentLatitude = location.getLatitude();
                    double currentLongitude = location.getLongitude();
                    LatLng latLng = new LatLng(currentLatitude, currentLongitude);
                    CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                    googleMap.moveCamera(yourLocation);
                }
            }
        });

    }


    /**
     * Supplies the TableFixHeaders grid: rows 0 to 6 are days, columns 0 to 8 are slots, and index
     * -1 stands for the header row and the date column. As an inner class it reads the activity's
     * current arrays on every call, so when loadWeek replaces them only notifyDataSetChanged is
     * needed.
     */
    public class TableAdapter extends BaseTableAdapter {

        // Lets the cell click listeners reach the activity that owns this adapter
        final drManageClinic outer = drManageClinic.this;

        /**
         * Column widths in dp, indexed by column + 1: 118 for the date column and 46 for each
         * slot.
         */
        private final int[] widths = new int[] {118, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46};
        /**
         * Pixels per dp, read once in the constructor and used to turn widths and heights into
         * pixels.
         */
        private final float density;

        public TableAdapter(Context context) {
            super();
            density = context.getResources().getDisplayMetrics().density;
        }

        @Override
        public int getColumnCount() {
            // Nine slot columns; the date column at -1 is not counted.
            return 9;
        }

        @Override
        public int getRowCount() {

            // One row per day, matching the seven rows of every data array.
            return 7;
        }

        private boolean isSpecialRow(int row) {

            return false;

        }

        @Override
        public int getViewTypeCount() {
            // Matches the five codes 0 to 4 that getItemViewType returns, so recycled views are
            // kept apart by kind.
            return 5;
        }

        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1 && column == -1) {
                return 0;
            } else if (row == -1) {
                return 1;
            } else if (isSpecialRow(row)) {
                return 4;
            } else if (column == -1) {
                return 2;
            } else {
                return 3;
            }
        }

        /**
         * Index 0 labels the corner and indices 1 to 9 label the slots, read as
         * headerColumns[column + 1]. The order matches the slot strings "6-8" to "22-24" that
         * loadWeek maps to data columns 1 to 9.
         */
        final String[] headerColumns = new String[] {
                "روز و تاریخ",
                "۶ تا ۸",
                "۸ تا ۱۰",
                "۱۰ تا ۱۲",
                "۱۲ تا ۱۴",
                "۱۴ تا ۱۶",
                "۱۶ تا ۱۸",
                "۱۸ تا ۲۰",
                "۲۰ تا ۲۲",
                "۲۲ تا ۲۴"
        };

        /**
         * Builds the view shown at the given coordinates.
         */
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view;
            int itemViewType = getItemViewType(row, column);
            // Each kind has its own builder and layout; the type number also decides which
            // recycled view the table passes in.
            switch (itemViewType) {
                case 0:
                    view = buildCornerCell(row, column, convertView, parent);
                    break;
                case 1:
                    view = buildHeaderCell(row, column, convertView, parent);
                    break;
                case 2:
                    view = buildFirstColumnCell(row, column, convertView, parent);
                    break;
                case 3:
                    view = buildDataCell(row, column, convertView, parent);
                    break;
                case 4:
                    view = buildFamilyCell(row, column, convertView, parent);
                    break;
                default:
                    // Reached only for a type outside 0 to 4.
                    throw new RuntimeException("wtf?");
            }
            try {
                // The font asset is loaded again on each getView call. If loading fails or the
                // view has no text1, the exception is swallowed and the cell keeps its default
                // font.
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BYekan+.ttf");
                ((TextView) view.findViewById(android.R.id.text1)).setTypeface(font);
            }
            catch(Exception e){
                // Do nothing
            }

            return view;

        }

        private View buildDataCell(int row, int column, View convertView, ViewGroup parent) {

            // A recycled view of the same type is reused; only a fresh cell is inflated.
            if (convertView == null) {
                LayoutInflater l = getLayoutInflater();
                convertView = l.inflate(R.layout.item_table, parent, false);
            }
            // The color is chosen in three steps: green for exactly "1", else gray; then red for
            // "-1"; then blue for "-2". Example: "-2" ends blue, while a count such as "3" stays
            // gray.
            int colorId1 = getCellValue(row,column).equals("1") ? R.drawable.bg_table_color_green : R.drawable.bg_table_color_gray;
            int colorId = (getCellValue(row,column).equals("-1")) ? R.drawable.bg_table_color_red :colorId1;
            colorId = (getCellValue(row,column).equals("-2")) ? R.drawable.bg_table_color_blue :colorId;
            convertView.setBackgroundResource(colorId);
            // A new listener is set on each bind because a recycled view may now show a different
            // cell.
            convertView.setOnClickListener(new CellClickListener(this,row,column));
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getCellValue(row,column));
            return convertView;
        }




        /**
         * Column is -1 here, so getCellValue returns index 0 of the row. That is the day name from
         * onCreate, which is replaced by the short date after a load.
         */
        private View buildFirstColumnCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater l = getLayoutInflater();
                convertView = l.inflate(R.layout.item_table_first, parent, false);
            }
            convertView.setBackgroundResource(R.drawable.bg_table_first_column);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getCellValue(row,column));
            return convertView;
        }

        private View buildCornerCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater l = getLayoutInflater();
                convertView = l.inflate(R.layout.item_table_header_first, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(headerColumns[0]);
            return convertView;
        }

        /**
         * Header column c shows headerColumns[c + 1], so column 0 gets the first slot label.
         */
        private View buildHeaderCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater l = getLayoutInflater();
                convertView = l.inflate(R.layout.item_table_header, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(headerColumns[column + 1]);
            return convertView;
        }

        private View buildFamilyCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater l = getLayoutInflater();
                convertView = l.inflate(R.layout.item_table_family, parent, false);
            }
            // Only the date column gets a title here; other cells of this kind are cleared.
            String title = "";
            if( column == -1){
                title = "عنوان";
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
            return convertView;
        }

        /**
         * Example at density 2.0: column -1 gives round(118 × 2.0) = 236 px, and any slot column
         * gives round(46 × 2.0) = 92 px.
         */
        @Override
        public int getWidth(int column) {
            // Column -1 maps to widths[0]. The result is in pixels, rounded.
            return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            final int height;
            // Heights are in dp: 35 for the header row and 45 for day rows. Example at density
            // 1.5: a day row is round(45 × 1.5) = round(67.5) = 68 px.
            if (row == -1) {
                height = 35;
            } else if (isSpecialRow(row)) {
                height = 25;
            } else {
                height = 45;
            }
            return Math.round(height * density);
        }

         /**
          * Shifts the column by one because index 0 of each row is the date label, so column -1
          * returns that label. The row is used as given, 0 to 6. The cell listeners call this too,
          * so they see the same code the cell was drawn from.
          */
         public String getCellValue(int row, int column) {
            return tableData[row][column+1];
        }


    }



    /**
     * Shows the left card and hides the right one.
     */
    public void buttonLeftClick(View v) {
        leftCard.setVisibility(View.VISIBLE);
        rightCard.setVisibility(View.GONE);

     }

    /**
     * Mirror of buttonLeftClick: shows the right card and hides the left one.
     */
    public void buttonRightClick(View v) {
        rightCard.setVisibility(View.VISIBLE);
        leftCard.setVisibility(View.GONE);

     }

    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Looks up the header, board, address, card and button views and gives the text views the
     * asset font. It must run after setContentView, since findViewById searches the inflated
     * layout. If the font cannot be loaded or any view is null, the catch skips the remaining font
     * calls and those views keep the default font. The looked-up fields stay set either way.
     */
    public void initViews() {
        boardEdit = (EditText) findViewById(R.id.board);
        addressEdit = (EditText) findViewById(R.id.tabright_top_address);
        headerLine1 = (TextView) findViewById(R.id.header_text_line1);
        headerLine2 = (TextView) findViewById(R.id.header_text_line2);

        leftCard = (CardView) findViewById(R.id.cardViewLeft);
        rightCard = (CardView) findViewById(R.id.cardViewRight);

        Button buttonLeft  = (Button) findViewById(R.id.tabright_buttonLeft);
        Button buttonRight  = (Button) findViewById(R.id.tabright_buttonRight);

        Button buttonLeftLeft  = (Button) findViewById(R.id.tableft_buttonleft);
        Button buttonLeftRight  = (Button) findViewById(R.id.tableft_buttonRight);

        Button buttonSave = (Button) findViewById(R.id.btn_save);


        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            boardEdit.setTypeface(font);
            addressEdit.setTypeface(font);
            headerLine1.setTypeface(font);
            headerLine2.setTypeface(font);

            buttonLeft.setTypeface(font);
            buttonRight.setTypeface(font);

            buttonLeftLeft.setTypeface(font);
            buttonLeftRight.setTypeface(font);

            buttonSave.setTypeface(font);

        }
        catch(Exception e){
           // Do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_manage_clinic);
        context = this;
        activity = this;

        Intent i = getIntent();
        // Both ids are stored in static fields and go into every request body.
        drId = i.getStringExtra("drId");
        clinicSeq = i.getStringExtra("ClinicSeq");
        // Get references to UI elements
        initViews();

        // Set initial data
        headerLine1.setText(i.getStringExtra("drPrefix") + " " + i.getStringExtra("Name") + " " + i.getStringExtra("Family"));
        headerLine2.setText(i.getStringExtra("ClinicName"));
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SupportMapFragment supportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, and onMapReady runs later.
        supportMapFragment.getMapAsync(this);

         AppUtils.loadProfilePic(context,R.id.header_icon,drId);


        // Placeholder grid with every slot at "0", so the first draw is all gray until loadWeek's
        // reply replaces these arrays.
        tableData = new String[][] {
                {"شنبه","0","0","0","0","0","0","0","0","0"},
                {"1شنبه","0","0","0","0","0","0","0","0","0"},
                {"2شنبه","0","0","0","0","0","0","0","0","0"},
                {"3شنبه","0","0","0","0","0","0","0","0","0"},
                {"4شنبه","0","0","0","0","0","0","0","0","0"},
                {"5شنبه","0","0","0","0","0","0","0","0","0"},
                {"جمعه","0","0","0","0","0","0","0","0","0"}
        };
        prgData = new String[][] {
                {"شنبه","0","0","0","0","0","0","0","0","0"},
                {"1شنبه","0","0","0","0","0","0","0","0","0"},
                {"2شنبه","0","0","0","0","0","0","0","0","0"},
                {"3شنبه","0","0","0","0","0","0","0","0","0"},
                {"4شنبه","0","0","0","0","0","0","0","0","0"},
                {"5شنبه","0","0","0","0","0","0","0","0","0"},
                {"جمعه","0","0","0","0","0","00","0","0","0"}
        };
        reservedData = new String[][] {
                {"شنبه","0","0","0","0","0","0","0","0","0"},
                {"1شنبه","0","0","0","0","0","0","0","0","0"},
                {"2شنبه","0","0","0","0","0","0","0","0","0"},
                {"3شنبه","0","0","0","0","0","0","0","0","0"},
                {"4شنبه","0","0","0","0","0","0","0","0","0"},
                {"5شنبه","0","0","0","0","0","0","0","0","0"},
                {"جمعه","0","0","0","0","0","00","0","0","0"}
        };
        myReservedData = new String[][] {
                {"شنبه","0","0","0","0","0","0","0","0","0"},
                {"1شنبه","0","0","0","0","0","0","0","0","0"},
                {"2شنبه","0","0","0","0","0","0","0","0","0"},
                {"3شنبه","0","0","0","0","0","0","0","0","0"},
                {"4شنبه","0","0","0","0","0","0","0","0","0"},
                {"5شنبه","0","0","0","0","0","0","0","0","0"},
                {"جمعه","0","0","0","0","0","00","0","0","0"}
        };
        // Placeholder dates; every value stays "0" until weekTarikh fills them.
        tarikhData = new String[][] {
                {"0","0","0","0","0"},
                {"0","0","0","0","0"},
                {"0","0","0","0","0"},
                {"0","0","0","0","0"},
                {"0","0","0","0","0"},
                {"0","0","0","0","0"},
                {"0","0","0","0","0"},
        };

        tableView =  (TableFixHeaders) findViewById(R.id.table);

        // The adapter reads tableData through the activity, so it sees whatever array the field
        // holds at draw time.
        adapter =  new  TableAdapter(this);
        tableView.setAdapter(adapter);


        // Requests week "0"; the reply refills the arrays and redraws the grid.
        loadWeek("0");


        rightCard.requestFocus();
    }

    /**
     * Posts the token, doctor id, clinic sequence and week number, and rebuilds the grid data from
     * the reply. The reply handler resets every array and myReservedCount before reading, so
     * nothing from the previous week survives, and it ends with notifyDataSetChanged. A
     * server-reported error or a network failure opens the message screen and closes this
     * activity.
     */
    public void loadWeek(String wknumber){
        final SharedPreferences getPrefs = context.getSharedPreferences("MyPref",MODE_PRIVATE);
        // Sent as "0" when no token is stored.
        String token = "0";
        String tk = getPrefs.getString("token", null);
        if (tk!=null) {
            // The key exists at this point, so the stored token is returned rather than the
            // default text.
            token = getPrefs.getString("token", "No name defined");

        }
        String url = MainActivity.baseUrl + "/clinic/api/get-mj-drprg";
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("token", token);
        jsonParams.put("drId", drId);
        jsonParams.put("ClinicSeq", clinicSeq);
        // Passed through as given; onCreate uses "0".
        jsonParams.put("whichWeek", wknumber);

        RequestQueue requestQueue = AppUtils.requestQueue(this);
        // With a non-null JSON body, Volley's JsonObjectRequest sends a POST.
        Request<JSONObject> jsonObjReq = new JsonObjectRequest(url, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An "error" value of "true" shows the server's messages and ends the
                            // screen. A missing "error" key throws, which shows a Toast, and
                            // parsing still goes on below.
                            if(response.getString("error").equals("true")) {
                                Intent i = new Intent(drManageClinic.this, message.class);
                                i.putExtra("top_message", response.getString("messages"));
                                i.putExtra("bottom_message", "");
                                startActivity(i);
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            Toast.makeText(activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        {
                            // Fresh arrays replace the old ones before parsing, so any slot absent
                            // from this reply falls back to "0".
                            tableData = new String[][] {
                                    {"شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"1شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"2شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"3شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"4شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"5شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"جمعه","0","0","0","0","0","0","0","0","0"}
                            };
                            prgData = new String[][] {
                                    {"شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"1شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"2شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"3شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"4شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"5شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"جمعه","0","0","0","0","0","00","0","0","0"}
                            };
                            reservedData = new String[][] {
                                    {"شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"1شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"2شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"3شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"4شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"5شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"جمعه","0","0","0","0","0","00","0","0","0"}
                            };
                            myReservedData = new String[][] {
                                    {"شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"1شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"2شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"3شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"4شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"5شنبه","0","0","0","0","0","0","0","0","0"},
                                    {"جمعه","0","0","0","0","0","00","0","0","0"}
                            };

                            tarikhData = new String[][] {
                                    {"0","0","0","0","0"},
                                    {"0","0","0","0","0"},
                                    {"0","0","0","0","0"},
                                    {"0","0","0","0","0"},
                                    {"0","0","0","0","0"},
                                    {"0","0","0","0","0"},
                                    {"0","0","0","0","0"},
                            };
                            // Recounted from the myReserved list below.
                            myReservedCount=0;
                            try{

                                serverTime=response.getString("now");
                                // Each entry overwrites the board and address fields, so with
                                // several entries the last one wins. A JSON null is read as the
                                // text "null" and clears the field.
                                JSONArray clinicBoards = response.getJSONArray("ClinicBoard");
                                for (int i = 0; i < clinicBoards.length(); i++) {
                                    JSONObject jsonObject = clinicBoards.getJSONObject(i);
                                    EditText board = (EditText) findViewById(R.id.board);
                                    EditText boardAddress = (EditText) findViewById(R.id.tabright_top_address);
                                    board.setText(jsonObject.getString("ClinicBoard").equals("null") ? "" : jsonObject.getString("ClinicBoard"));
                                    boardAddress.setText(jsonObject.getString("ClinicAddress").equals("null") ? "" : jsonObject.getString("ClinicAddress"));
                                    // The longitude is parsed and a marker placed only when a
                                    // latitude is present.
                                    if (!jsonObject.getString("ClinicLat").equals("null")) {
                                        double currentLatitude = Double.parseDouble(jsonObject.getString("ClinicLat"));
                                        double currentLongitude = Double.parseDouble(jsonObject.getString("ClinicLon"));
                                        final LatLng clinicLatLng = new LatLng(currentLatitude, currentLongitude);
                                        // The marker is placed once this screen's map is ready,
                                        // so a reply that arrives before onMapReady waits for it.
                                        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public void onMapReady(GoogleMap map) {
                                                // Removes the marker from an earlier placement
                                                // before adding the new one.
                                                if (marker != null) {
                                                    marker.remove();
                                                }
                                                marker = map.addMarker(new MarkerOptions().position(clinicLatLng).title("موقعیت کلینیک").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
                                                marker.showInfoWindow();
                                                // Zoom 15, the same level that onMapReady uses for
                                                // the device position.
                                                CameraUpdate clinicLocation = CameraUpdateFactory.newLatLngZoom(clinicLatLng, 15);
                                                map.moveCamera(clinicLocation);
                                            }
                                        });
                                    }
                                }

                                // Entry w fills row w. Its date fields go into tarikhData[w], and
                                // its short date becomes the row label in prgData, tableData and
                                // reservedData.
                                JSONArray weekTarikh = response.getJSONArray("weekTarikh");
                                for (int w = 0; w < weekTarikh.length(); w++) {
                                    JSONObject jsonObject = weekTarikh.getJSONObject(w);
                                    tarikhData[w][0] = jsonObject.getString("Tarikh_Miladi");
                                    tarikhData[w][1] = jsonObject.getString("TarikhShamsiNumeric");
                                    tarikhData[w][2] = jsonObject.getString("TarikhShamsiShortFull");
                                    tarikhData[w][3] = jsonObject.getString("MonthName");
                                    tarikhData[w][4] = jsonObject.getString("DayName");

                                    prgData[w][0] = tarikhData[w][2];
                                    tableData[w][0] = tarikhData[w][2];
                                    reservedData[w][0] = tarikhData[w][2];

                                    try{
                                        // For each day the whole Program list is scanned again.
                                        // Entries are matched by comparing the first ten
                                        // characters of prgTarikh with that day's Tarikh_Miladi.
                                        JSONArray myProgram = response.getJSONArray("Program");
                                        for (int n = 0; n < myProgram.length(); n++) {
                                            JSONObject nobari = myProgram.getJSONObject(n);
                                            if (nobari.getString("prgTarikh").substring(0,10).equals(tarikhData[w][0])) {
                                                // Slot strings map to data columns in header order:
                                                // "6-8" to 1, "8-10" to 2, and so on to "22-24" at
                                                // 9; any other string is skipped. The count is
                                                // copied into both prgData and tableData.
                                                if (nobari.getString("prgSaat").equals("6-8")) {
                                                    prgData[w][1] = nobari.getString("prgCount");
                                                    tableData[w][1] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("8-10")) {
                                                    prgData[w][2] = nobari.getString("prgCount");
                                                    tableData[w][2] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("10-12")) {
                                                    prgData[w][3] = nobari.getString("prgCount");
                                                    tableData[w][3] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("12-14")) {
                                                    prgData[w][4] = nobari.getString("prgCount");
                                                    tableData[w][4] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("14-16")) {
                                                    prgData[w][5] = nobari.getString("prgCount");
                                                    tableData[w][5] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("16-18")) {
                                                    prgData[w][6] =nobari.getString("prgCount");
                                                    tableData[w][6] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("18-20")) {
                                                    prgData[w][7] = nobari.getString("prgCount");
                                                    tableData[w][7] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("20-22")) {
                                                    prgData[w][8] = nobari.getString("prgCount");
                                                    tableData[w][8] = nobari.getString("prgCount");
                                                }
                                                else if (nobari.getString("prgSaat").equals("22-24")) {
                                                    prgData[w][9] = nobari.getString("prgCount");
                                                    tableData[w][9] = nobari.getString("prgCount");
                                                }
                                            }
                                        }

                                    }
                                    catch(JSONException e)
                                    {
                                        // A missing key stops only this list for this day; the
                                        // other lists and days are still read.
                                        Toast.makeText(activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                    try{
                                        // Each matching Reserved entry adds one to the slot's
                                        // count and marks the cell "-1", overwriting the program
                                        // count. Example: two entries for "8-10" on row 3 leave
                                        // reservedData[3][2] = "2" and tableData[3][2] = "-1".
                                        JSONArray reserved = response.getJSONArray("Reserved");
                                        for (int n = 0; n < reserved.length(); n++) {
                                            JSONObject nobari = reserved.getJSONObject(n);
                                            if (nobari.getString("TarikhReq").substring(0,10).equals(tarikhData[w][0])) {
                                                if (nobari.getString("SaatReq").equals("6-8")) {
                                                    reservedData[w][1] = String.valueOf(Integer.valueOf(reservedData[w][1])+1);
                                                    tableData[w][1] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("8-10")) {
                                                    reservedData[w][2] = String.valueOf(Integer.valueOf(reservedData[w][2])+1);
                                                    tableData[w][2] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("10-12")) {
                                                    reservedData[w][3] = String.valueOf(Integer.valueOf(reservedData[w][3])+1);
                                                    tableData[w][3] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("12-14")) {
                                                    reservedData[w][4] = String.valueOf(Integer.valueOf(reservedData[w][4])+1);
                                                    tableData[w][4] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("14-16")) {
                                                    reservedData[w][5] = String.valueOf(Integer.valueOf(reservedData[w][5])+1);
                                                    tableData[w][5] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("16-18")) {
                                                    reservedData[w][6] = String.valueOf(Integer.valueOf(reservedData[w][6])+1);
                                                    tableData[w][6] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("18-20")) {
                                                    reservedData[w][7] = String.valueOf(Integer.valueOf(reservedData[w][7])+1);
                                                    tableData[w][7] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("20-22")) {
                                                    reservedData[w][8] = String.valueOf(Integer.valueOf(reservedData[w][8])+1);
                                                    tableData[w][8] = "-1";

                                                }
                                                else if (nobari.getString("SaatReq").equals("22-24")) {
                                                    reservedData[w][9] = String.valueOf(Integer.valueOf(reservedData[w][9])+1);
                                                    tableData[w][9] = "-1";

                                                }
                                            }

                                        }
                                    }
                                    catch(JSONException e)
                                    {
                                        Toast.makeText(activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                    try{
                                        // Read after Reserved, so a slot that is both reserved and
                                        // the user's own ends as "-2". myReservedCount rises for
                                        // every entry with a matching date, even when its slot
                                        // string matches no column.
                                        JSONArray myReserved = response.getJSONArray("myReserved");
                                        for (int n = 0; n < myReserved.length(); n++) {
                                            JSONObject nobari = myReserved.getJSONObject(n);
                                            if (nobari.getString("TarikhReq").substring(0,10).equals(tarikhData[w][0])) {
                                                myReservedCount++;
                                                if (nobari.getString("SaatReq").equals("6-8")) {
                                                    myReservedData[w][1] = String.valueOf(Integer.valueOf(myReservedData[w][1])+1);
                                                    tableData[w][1] = "-2";


                                                }
                                                else if (nobari.getString("SaatReq").equals("8-10")) {
                                                    myReservedData[w][2] = String.valueOf(Integer.valueOf(myReservedData[w][2])+1);
                                                    tableData[w][2] = "-2";

                                                }
                                                else if (nobari.getString("SaatReq").equals("10-12")) {
                                                    myReservedData[w][3] = String.valueOf(Integer.valueOf(myReservedData[w][3])+1);
                                                    tableData[w][3] = "-2";

                                                }
                                                else if (nobari.getString("SaatReq").equals("12-14")) {
                                                    myReservedData[w][4] = String.valueOf(Integer.valueOf(myReservedData[w][4])+1);
                                                    tableData[w][4] = "-2";

                                                }
                                                else if (nobari.getString("SaatReq").equals("14-16")) {
                                                    myReservedData[w][5] = String.valueOf(Integer.valueOf(myReservedData[w][5])+1);
                                                    tableData[w][5] = "-2";

                                                }
                                                else if (nobari.getString("SaatReq").equals("16-18")) {
                                                    myReservedData[w][6] = String.valueOf(Integer.valueOf(myReservedData[w][6])+1);
                                                    tableData[w][6] = "-2";

                                                }
                                                else if (nobari.getString("SaatReq").equals("18-20")) {
                                                    myReservedData[w][7] = String.valueOf(Integer.valueOf(myReservedData[w][7])+1);
                                                    tableData[w][7] = "-2";

                                                }
                                                else if (nobari.getString("SaatReq").equals("20-22")) {
                                                    myReservedData[w][8] = String.valueOf(Integer.valueOf(myReservedData[w][8])+1);
                                                    tableData[w][8] = "-2";

                                                }
                                                else if (nobari.getString("SaatReq").equals("22-24")) {
                                                    myReservedData[w][9] = String.valueOf(Integer.valueOf(myReservedData[w][9])+1);
                                                    tableData[w][9] = "-2";

                                                }
                                            }

                                        }
                                    }
                                    catch(JSONException e)
                                    {
                                        Toast.makeText(activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }



                                }
                            }
                            catch(JSONException e)
                            {
                                // A missing "now", ClinicBoard or weekTarikh stops the parse at
                                // that point. The reset arrays keep what was filled so far, and
                                // the grid is still redrawn below.
                                Toast.makeText(activity, "خطای خواندن اطلاعات برگشتی از وب سرویس:  " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        try{
                            // Tells the table that its data changed, so it redraws from the new
                            // arrays.
                            adapter.notifyDataSetChanged();}
                        catch (Exception e)
                        {
                            Toast.makeText(activity, "خطای نمایش اطلاعات برگشتی از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout, shows the message screen and closes
                // this activity.
                Intent i = new Intent(drManageClinic.this, message.class);
                i.putExtra("top_message", "اتصال با سرور برقرار نیست.");
                i.putExtra("bottom_message", "");
                startActivity(i);
                finish();

            }
        }) ;
        // Sets a 40000 ms timeout with one retry. Volley raises the timeout by timeout ×
        // multiplier, so the retry waits 40000 + 40000 × 1.0 = 80000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(40000,
                1,
                1.0F));
        // Adding request to request queue
        requestQueue.add(jsonObjReq);

    }
    /**
     * Posts the whole week back: the token, the ids, the device coordinates held in MainActivity
     * and all five arrays. A reply without an error shows the server's message and closes the
     * screen. A server-reported error shows the message but keeps the screen open.
     */
    public void saveweek(View view) {
        final SharedPreferences getPrefs = context.getSharedPreferences("MyPref",MODE_PRIVATE);
        // Same token lookup as loadWeek: "0" when nothing is stored.
        String token = "0";
        String tk = getPrefs.getString("token", null);
        if (tk!=null) {
            token = getPrefs.getString("token", "No name defined");

        }
        String url = MainActivity.baseUrl  + "/clinic/api/set-mj-drprg";
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("token", token);
        jsonParams.put("drId", drId);
        jsonParams.put("ClinicSeq", clinicSeq);
        // The device position is read from MainActivity's static fields and sent as text.
        jsonParams.put("BimarLat", String.valueOf(MainActivity.latitude));
        jsonParams.put("BimarLon", String.valueOf(MainActivity.longitude));

        try {
                // Each array is sent as the text form of a JSONArray inside the string map, so the
                // body carries strings, not nested JSON values.
                jsonParams.put("weekTarikh", new JSONArray(Arrays.asList(tarikhData)).toString());
                jsonParams.put("week", new JSONArray(Arrays.asList(tableData)).toString());
                jsonParams.put("weekPrg", new JSONArray(Arrays.asList(prgData)).toString());
                jsonParams.put("weekReserved", new JSONArray(Arrays.asList(reservedData)).toString());
                jsonParams.put("myReserved", new JSONArray(Arrays.asList(myReservedData)).toString());
        }
        catch (Exception es) {
            // If building the arrays fails, a Toast is shown and the request is still sent with
            // the keys added so far.
            Toast.makeText(activity, "خطای برگشت از وب سرویس: " + es.getMessage(), Toast.LENGTH_LONG).show();
        }
        RequestQueue requestQueue = AppUtils.requestQueue(this);
        Request<JSONObject> jsonObjReq = new JsonObjectRequest(url, new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On an error the message opens over this screen, leaving the edits in
                            // place for another save.
                            if(response.getString("error").equals("true")) {
                                Intent i = new Intent(drManageClinic.this, message.class);
                                i.putExtra("top_message", response.getString("messages"));
                                i.putExtra("bottom_message", "");
                                startActivity(i);
                                return;

                            }
                            // On success the server's message is shown and the screen closes.
                            Intent i = new Intent(drManageClinic.this, message.class);
                            i.putExtra("top_message", response.getString("messages"));
                            i.putExtra("bottom_message", "");
                            startActivity(i);
                            finish();

                        } catch (JSONException e) {
                            // A reply without "error" or "messages" only shows a Toast, and the
                            // screen stays open.
                            Toast.makeText(activity, "خطای برگشت از وب سرویس: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }



                    }
                }, new Response.ErrorListener() {
            // A network failure while saving opens the message screen, and this screen stays
            // open so the week can be saved again.
            @Override
            public void onErrorResponse(VolleyError error) {
                message.show(drManageClinic.this, "اتصال با سرور برقرار نیست.", "");
            }
        }) ;
        // Same timeout and retry policy as loadWeek.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(40000,
                1,
                1.0F));



        // Adding request to request queue
        requestQueue.add(jsonObjReq);


    }
}
