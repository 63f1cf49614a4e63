package ir.belvotra.madadjoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the texts of the extras top_message and bottom_message; the button closes it.
 */
public class message extends AppCompatActivity {

    /** Opens this screen with the two texts. */
    public static void show(Context context, String top, String bottom) {
        Intent intent = new Intent(context, message.class);
        intent.putExtra("top_message", top);
        intent.putExtra("bottom_message", bottom);
        context.startActivity(intent);
    }

    /** A request that failed: the no-internet text when the device is offline, else the plain "." message. */
    public static void showRequestError(Context context) {
        // Only when online does the top show "."; the bottom text is "." either way.
        show(context, NetworkChecker.isOnline(context) ? "." : "ارتباط شما با اینترنت برقرار نیست!", ".");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        TextView topText = (TextView) findViewById(R.id.message_top_txt);
        TextView bottomText = (TextView) findViewById(R.id.message_bottom_txt);
        Button okButton = (Button) findViewById(R.id.message_ok_btn);
        // A missing extra shows as empty text.
        topText.setText(getIntent().getStringExtra("top_message"));
        bottomText.setText(getIntent().getStringExtra("bottom_message"));
        // The texts are set before this, so if the font asset fails they still show, in the
        // default typeface.
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
            topText.setTypeface(font);
            bottomText.setTypeface(font);
            okButton.setTypeface(font);
        } catch (Exception e) {}

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only returns to the screen below; no result is sent back.
                finish();
            }
        });
    }
}
