// Stand-in for the FancyButton library (not served by any registry here): a plain Button, so
// setText, android:text, android:background and click listeners work as on any button.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Unlike the library's FancyButton, this one ignores fb_ attributes such as fb_text and fb_radius.
 */
public class FancyButton extends Button {
    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
