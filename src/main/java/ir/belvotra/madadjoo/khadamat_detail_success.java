/*
 * Confirmation screen shown after a service request. The OK button just closes it. The other
 * button opens Cb_health_services for a new request with type 1 and ParastarId "-999", then closes
 * this screen so it does not stay in the back stack.
 */
package ir.belvotra.madadjoo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class khadamat_detail_success extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khadamat_success);
		
		// The soft keyboard starts hidden, and the window pans rather than resizes when the
		// keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ImageView btn_ok = (ImageView)findViewById(R.id.btn_ok);
        ImageView btn_new = (ImageView)findViewById(R.id.btn_new);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.disableBriefly(v);
                finish();
            }
        });
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.disableBriefly(v);
                Intent i = new Intent(khadamat_detail_success.this, Cb_health_services.class);
                i.putExtra("type", 1);
                // "-999" is the value khadamat_subset treats as no ParastarId.
                i.putExtra("ParastarId", "-999");
                startActivity(i);
                finish();
            }
        });
    }


}
