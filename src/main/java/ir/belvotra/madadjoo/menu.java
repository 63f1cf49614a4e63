/*
 * Fills the menu_items layout at run time with one full-width button per entry of the parallel
 * arrays labels and screens, each starting its activity when tapped; the buttons use the BYekan+
 * font when that asset loads.
 */
package ir.belvotra.madadjoo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's menu: one button for each screen that no other screen opens.
 */
public class menu extends AppCompatActivity {

    /**
     * Index i of labels captions the button for screens[i], so both arrays must keep the same
     * order. The loop runs over screens.length (17), and a shorter labels array would throw
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] labels = {
            "پروفایل های من", "بستگان", "تاریخچه خدمات", "دعوت از دوستان", "ثبت نام و ورود",
            "موقعیت من روی نقشه", "فاکتور", "نظرسنجی",
            "پزشک در منزل", "پرستار", "مراقبت از بیمار", "فیزیوتراپی", "روانشناسی",
            "تغذیه", "سبک زندگی", "مادر باردار", "کودک"};
    static final Class<?>[] screens = {
            profiles_list.class, profiles.class, LastKhadamat.class, invite_freinds.class, B_register.class,
            E_map.class, F_factor.class, score.class,
            D_doctorInHome.class, D_parastar.class, D_Patient_care.class, D_Physiotherapist.class, D_Psychologist.class,
            D_Nutrition.class, D_LifeStyle.class, D_pregnant_Mother.class, D_child.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Stays null when the asset cannot be loaded; the buttons then keep the default typeface
        // and the screen still opens.
        Typeface font = null;
        try {
            font = Typeface.createFromAsset(getAssets(), "fonts/BYekan+.ttf");
        } catch (Exception e) {}

        LinearLayout items = (LinearLayout) findViewById(R.id.menu_items);
        for (int i = 0; i < screens.length; i++) {
            // Copied to a final local because the anonymous listener can only capture final
            // variables; each button thus keeps its own class.
            final Class<?> screen = screens[i];
            Button entry = new Button(this);
            entry.setText(labels[i]);
            entry.setTextColor(getResources().getColor(R.color.white));
            entry.setBackgroundResource(R.color.colorPrimary);
            if (font != null)
                entry.setTypeface(font);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // An 8-pixel gap below each button; setMargins takes pixels, not dp.
            params.setMargins(0, 0, 0, 8);
            items.addView(entry, params);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.disableBriefly(v);
                    Intent intent = new Intent(menu.this, screen);
                    // The history, not the reserved list the main screen's button opens.
                    if (screen == LastKhadamat.class)
                        intent.putExtra("NewOld", "Old");
                    startActivity(intent);
                }
            });
        }
    }
}
