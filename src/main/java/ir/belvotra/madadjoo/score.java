/*
 * Shows a smile rating widget and gives each of its five faces, indices 0 through 4, a Persian
 * caption.
 */
package ir.belvotra.madadjoo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hsalf.smilerating.SmileRating;

public class score extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        // No rating listener is set, so this code never reads the chosen value.
        SmileRating smileRating = (SmileRating) findViewById(R.id.smile_rating);
        smileRating.setNameForSmile(0,"خیلی بد");
        smileRating.setNameForSmile(1,"بد");
        smileRating.setNameForSmile(2,"نظری ندارم");
        smileRating.setNameForSmile(3,"خوب");
        smileRating.setNameForSmile(4,"خیلی خوب");
    }
}
