/*
 * Shows the unit choice and the night switch and writes every change straight into the "UserInfo"
 * preferences. Each unit has its own boolean key, and night has one more. On open, the screen
 * checks the button whose key is stored true. After that, each change rewrites all five unit keys,
 * so one unit stays true.
 */
package com.norsadex.argus.gpsdistancemeterpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

// PODESAVANJA: the unit and night mode, saved at once in "UserInfo" and applied by MainActivity on resume.
public class podesavanja extends AppCompatActivity {
    /**
     * These are static, so they outlive this screen. They are written outside this class: the
     * tests reset them and read UNITST after MainActivity resumes.
     */
    public static float unt = 1f;
    public static String UNITST = "meters";

    /**
     * KEYS and IDS are parallel arrays, so index i pairs a preference key with its radio button.
     * Both arrays must keep the same order and length.
     */
    static final String[] KEYS = {"yards", "meters", "miles", "kilometers", "feets"};
    static final int[] IDS = {R.id.yards, R.id.meters, R.id.miles, R.id.kilometers, R.id.feets};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podesavanja);
        final SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);

        RadioGroup units = findViewById(R.id.units);
        for (int i = 0; i < KEYS.length; i++) {
            // If several keys are true, each check replaces the one before, so the last in KEYS
            // order shows. With yards and miles both true, miles is checked. With none true,
            // nothing is checked.
            if (settings.getBoolean(KEYS[i], false)) units.check(IDS[i]);
        }
        // The listener is attached only after the loop, so the checks made while loading do not
        // write the preferences back.
        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = settings.edit();
                for (int i = 0; i < KEYS.length; i++) {
                    // Writing every key makes the chosen one true and the other four false. A
                    // cleared group, checkedId -1, sets all five false.
                    editor.putBoolean(KEYS[i], IDS[i] == checkedId);
                }
                editor.apply();
            }
        });

        Switch night = findViewById(R.id.night);
        night.setChecked(settings.getBoolean("night", false));
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.edit().putBoolean("night", isChecked).apply();
            }
        });
    }
}
