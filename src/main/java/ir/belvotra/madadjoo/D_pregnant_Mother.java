/*
 * Inflates activity_d_pregnant__mother and does nothing else; there is no logic or state beyond
 * that layout.
 */
package ir.belvotra.madadjoo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class D_pregnant_Mother extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_pregnant__mother);
    }
}
