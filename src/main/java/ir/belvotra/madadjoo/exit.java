/*
 * Confirmation screen for leaving the app; each button only ends activities, and no state is
 * saved.
 */
package ir.belvotra.madadjoo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks whether to leave the app: yes closes every screen of the app, no returns.
 */
public class exit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        Button yesButton = (Button) findViewById(R.id.exit_yes_btn);
        Button noButton = (Button) findViewById(R.id.exit_no_btn);
        // A missing font asset leaves the default typeface, and the buttons still work.
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            ((TextView) findViewById(R.id.exit_question_txt)).setTypeface(font);
            yesButton.setTypeface(font);
            noButton.setTypeface(font);
        } catch (Exception e) {}

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and every one below it in the current task
                // that shares its affinity.
                finishAffinity();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen and returns to the one that opened it.
                finish();
            }
        });
    }
}
