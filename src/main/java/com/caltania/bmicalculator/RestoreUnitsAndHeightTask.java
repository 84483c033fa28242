/*
 * Reads the default shared preferences and selects the saved weight and height unit positions on
 * the activity's spinners without animation. It then posts a second step to the height spinner
 * that fills the height fields from the saved values. That step fills the feet and inch fields
 * when the height position is the feet-and-inch one, and the single height field otherwise. A
 * field is written only when its key exists, so on a first start every field stays empty.
 */
package com.caltania.bmicalculator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.math.BigDecimal;

// Restores the units and the height that calculateBmi saved, so the next start shows them again.
public final class RestoreUnitsAndHeightTask implements Runnable {

    /**
     * Height spinner position whose height is saved as two integers, feet and inch, rather than as
     * one float.
     */
    private static final int FEET_AND_INCH_POSITION = 2;

    private final MainActivity activity;

    public RestoreUnitsAndHeightTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        final int heightPosition = preferences.getInt("getHeightMeasurement", MainActivity.DEFAULT_POSITION);
        // Without animation the spinners lay out at once and post their listeners' calls; the height
        // listener clears the height fields, so the height is posted after it.
        activity.spinnerWeight.setSelection(preferences.getInt("getWeightMeasurement", MainActivity.DEFAULT_POSITION), false);
        activity.spinnerHeight.setSelection(heightPosition, false);
        activity.spinnerHeight.post(new Runnable() {
            @Override
            public void run() {
                if (heightPosition != FEET_AND_INCH_POSITION) {
                    if (preferences.contains("getHeightValue")) {
                        // Float.toString gives the float's shortest decimal, and stripping zeros
                        // drops the trailing ".0": 180f becomes "180.0", then 1.8E+2, which prints
                        // plainly as "180".
                        activity.editTextHeight.setText(new BigDecimal(Float.toString(preferences.getFloat("getHeightValue", 0)))
                                .stripTrailingZeros().toPlainString());
                    }
                } else {
                    if (preferences.contains("getFootValue")) {
                        activity.editTextFeet.setText(String.valueOf(preferences.getInt("getFootValue", 0)));
                    }
                    if (preferences.contains("getInchValue")) {
                        activity.editTextInch.setText(String.valueOf(preferences.getInt("getInchValue", 0)));
                    }
                }
            }
        });
    }
}
