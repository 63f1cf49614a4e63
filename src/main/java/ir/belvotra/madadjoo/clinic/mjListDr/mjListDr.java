/*
 * Shows a clinic's doctor list, or a search or favorites variant of it, in a single-column
 * RecyclerView. The four string fields come from the launching intent's extras on first creation,
 * or from the saved-instance bundle after recreation, and they choose the title and header icon.
 * Every load goes through DrListFetcher.fetchDrList with code "0" for the first load, "1" for
 * search and alphabetical order, or "2" for distance, and each result callback installs a fresh
 * DrListAdapter. sortMode gates the alphabet and distance buttons so they only act after the
 * combined sort button has set it to 1.
 */
package ir.belvotra.madadjoo.clinic.mjListDr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.belvotra.madadjoo.R;

public class mjListDr extends AppCompatActivity {
    /**
     * Defaults used when no extras arrive, where ClinicSeq "0" and the empty strings mean no
     * clinic, no search and no favorites mode; onCreate tests isSearch and isFavorite for
     * emptiness to pick the screen mode.
     */
    public String ClinicSeq = "0", ClinicName = "", isSearch = "", isFavorite = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from request code 1 that comes back as RESULT_OK is passed up to this
        // screen's caller, and then this list closes too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the getSerializable reads in onCreate, including the "is_Search"
        // and "is_favorite" spellings, or a recreated screen reads null for that field.
        outState.putSerializable("ClinicSeq", ClinicSeq);
        outState.putSerializable("ClinicName", ClinicName);
        outState.putSerializable("is_Search", isSearch);
        outState.putSerializable("is_favorite", isFavorite);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clinic_mj_listdr_activity);
        try {
            // A null bundle means a fresh launch, so values come from the intent; otherwise the
            // activity is being recreated and the saved values are used instead of the intent.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    ClinicSeq = extras.getString("ClinicSeq");
                    ClinicName = extras.getString("ClinicName");
                    isSearch = extras.getString("is_Search");
                    isFavorite = extras.getString("is_favorite");
                } else {
                    ClinicSeq = "0";
                    ClinicName = "";
                    isSearch = "";
                    isFavorite = "";
                }
            } else {
                ClinicSeq = (String) savedInstanceState.getSerializable("ClinicSeq");
                ClinicName = (String) savedInstanceState.getSerializable("ClinicName");
                isSearch = (String) savedInstanceState.getSerializable("is_Search");
                isFavorite = (String) savedInstanceState.getSerializable("is_favorite");
            }
        } catch (Exception e) {
            // Any failure, such as a saved value that is not a String failing the cast, resets all
            // four fields to the same defaults as a launch without extras.
            ClinicSeq = "0";
            ClinicName = "";
            isSearch = "";
            isFavorite = "";
        }

        TextView title = (TextView) findViewById(R.id.title);
        ImageView icon_header = (ImageView) findViewById(R.id.icon_header);

        btnSearch = (Button) findViewById(R.id.btn_search);
        btnAlphabet = (Button) findViewById(R.id.btn_alphabet);
        btnDistance = (Button) findViewById(R.id.btn_distance);
        btnAlphabetOrDistance = (Button) findViewById(R.id.btn_alphabet_or_distance);
        editSearch = (EditText) findViewById(R.id.edit_search);

        int iconId = 0;
        try {
            // Search mode wins: if both isSearch and isFavorite are non-empty, only the search
            // title, icon and visible search card apply; otherwise favorites, otherwise the
            // clinic's own name and icon.
            if (!isSearch.equals("")) {
                title.setText("جستجوی سریع");
                iconId = getResources().getIdentifier("search_icon", "drawable", getPackageName());
                ((CardView) findViewById(R.id.search_layout)).setVisibility(View.VISIBLE);
            } else if (!isFavorite.equals("")) {
                editSearch.setText("");
                title.setText("علاقه مندی ها");
                iconId = getResources().getIdentifier("ic_star_red", "drawable", getPackageName());
            } else {
                editSearch.setText("");
                title.setText(ClinicName);
                // The drawable name is built from the clinic number, e.g. ClinicSeq "7" looks up
                // clinic7model; getIdentifier returns 0 when no drawable has that name.
                iconId = getResources().getIdentifier("clinic" + ClinicSeq + "model", "drawable", getPackageName());
            }
            // Errors in this block are swallowed, so a missing view or resource leaves the
            // layout's default header instead of aborting onCreate.
            icon_header.setImageResource(iconId);
        } catch (Exception e) {
        }

        recycler = (RecyclerView) findViewById(R.id.recycler);
        // One fetcher serves every load, and it must exist before the listeners below and the
        // initial load call it.
        loader = new DrListFetcher(this);

        // Button Click Actions
        btnSearch.setOnClickListener(v -> {
            // The search button always reloads with code "1" and resets sortMode, which also drops
            // any pending sort choice armed by the combined button.
            sortMode = 0;
            loader.fetchDrList(ClinicSeq, "1",
                    isFavorite, editSearch.getText().toString(),
                    list -> {
                        // Each result gets a new adapter; its third argument is isSearch and
                        // isFavorite joined, e.g. "" and "x" give "x".
                        adapter = new DrListAdapter(this, list,
                                isSearch + isFavorite);
                        recycler.setLayoutManager(
                                new GridLayoutManager(this, 1,
                                        RecyclerView.VERTICAL, false)
                        );
                        recycler.setAdapter(adapter);
                    });
            try {
                // The plain header drawable is set back after each reload, replacing the variant
                // shown by the combined sort button.
                int id = getResources().getIdentifier("clinic_mjlistdr_header", "drawable", getPackageName());
                ImageView header_vector = (ImageView) findViewById(R.id.header_vector);
                header_vector.setImageResource(id);
            } catch (Exception e) {
            }
        });

        btnAlphabet.setOnClickListener(v -> {
            // Ignored unless the combined sort button set sortMode to 1 first; the click then
            // resets it, so each sort choice needs a fresh press of that button.
            if (sortMode == 0) return;
            sortMode = 0;
            loader.fetchDrList(ClinicSeq, "1", isFavorite, editSearch.getText().toString(),
                    list -> {
                        adapter = new DrListAdapter(this, list, isSearch + isFavorite);
                        recycler.setLayoutManager(
                                new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
                        );
                        recycler.setAdapter(adapter);
                    });
            try {
                int id = getResources().getIdentifier("clinic_mjlistdr_header", "drawable", getPackageName());
                ImageView header_vector = (ImageView) findViewById(R.id.header_vector);
                header_vector.setImageResource(id);
            } catch (Exception e) {
            }
        });

        btnDistance.setOnClickListener(v -> {
            if (sortMode == 0) return;
            sortMode = 0;
            // Same as the alphabet path except the sort code is "2".
            loader.fetchDrList(ClinicSeq, "2", isFavorite, editSearch.getText().toString(),
                    list -> {
                        adapter = new DrListAdapter(this, list, isSearch + isFavorite);
                        recycler.setLayoutManager(
                                new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
                        );
                        recycler.setAdapter(adapter);
                    });
            try {
                int id = getResources().getIdentifier("clinic_mjlistdr_header", "drawable", getPackageName());
                ImageView header_vector = (ImageView) findViewById(R.id.header_vector);
                header_vector.setImageResource(id);
            } catch (Exception e) {
            }
        });

        btnAlphabetOrDistance.setOnClickListener(v -> {
            // Only arms the two sort buttons and swaps the header image; it loads no data itself.
            sortMode = 1;
            // Switch header image to "with alphabet distance" version
            try {
                int id = getResources().getIdentifier(
                        "clinic_mjlistdr_header_with_alphabet_distance", "drawable", getPackageName());
                ImageView header_vector = (ImageView) findViewById(R.id.header_vector);
                header_vector.setImageResource(id);
            } catch (Exception e) {
            }
        });

        // Initial data load
        loader.fetchDrList(
                ClinicSeq, "0", isFavorite, editSearch.getText().toString(),
                list -> {
                    // The first load uses code "0" and the search field's current text, which the
                    // setText("") calls above clear in favorites and clinic modes.
                    adapter = new DrListAdapter(this, list, isSearch + isFavorite);
                    recycler.setLayoutManager(
                            new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
                    );
                    recycler.setAdapter(adapter);
                });
    }

    public Button btnSearch, btnAlphabet, btnDistance, btnAlphabetOrDistance;
    public EditText editSearch;
    public RecyclerView recycler;
    public DrListAdapter adapter;
    public DrListFetcher loader;
    /**
     * 0 means the alphabet and distance buttons do nothing; 1 means the combined sort button was
     * pressed and the next alphabet or distance click reloads. It is not saved in
     * onSaveInstanceState, so recreation resets it to 0.
     */
    public int sortMode = 0;
}
