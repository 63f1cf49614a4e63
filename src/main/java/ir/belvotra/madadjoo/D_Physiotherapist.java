/*
 * Inflates activity_d__physiotherapist and does nothing else; there is no logic or state beyond
 * that layout.
 */
package ir.belvotra.madadjoo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class D_Physiotherapist extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d__physiotherapist);
    }
}
