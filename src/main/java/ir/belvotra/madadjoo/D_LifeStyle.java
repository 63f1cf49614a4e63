/*
 * Inflates activity_d__life_style and does nothing else; there is no logic or state beyond the
 * layout.
 */
package ir.belvotra.madadjoo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class D_LifeStyle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d__life_style);
    }
}
