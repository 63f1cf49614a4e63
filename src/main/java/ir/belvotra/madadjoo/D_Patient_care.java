/*
 * Inflates activity_d__patient_care and does nothing else; there is no logic or state beyond that
 * layout.
 */
package ir.belvotra.madadjoo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class D_Patient_care extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d__patient_care);
    }
}
