/*
 * Robolectric tests drive MainActivity through its real views and read back the shown BMI, its
 * category text and its colour. Each test launches a fresh activity through Start.launch, and
 * units are picked through Start.choose so that posted listener calls have run before the next
 * step. The helpers choose a unit before typing its value, because choosing a height unit clears
 * the height fields. restart tears the activity down and launches it again to check what the saved
 * preferences restore.
 */
package com.caltania.bmicalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Spinner positions in the order the first test asserts: height is cm, m, ft and in, ft;
     * weight is lb, kg.
     */
    private static final int CM = 0, M = 1, FEET_AND_INCH = 2, FEET = 3, LB = 0, KG = 1;
    /**
     * The overweight colour as opaque ARGB, compared as an int with the views' current text
     * colour.
     */
    private static final int ORANGE = Color.parseColor("#FFFFA500");

    /**
     * Kept so restart can pause, stop and destroy this same instance before a new launch replaces
     * it.
     */
    private ActivityController<? extends Activity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        controller = Start.launch();
        activity = (MainActivity) controller.get();
    }

    @Test
    public void opensOnCmAndLbWithTheUnitsInOrderAndEmptyFields() {
        assertEquals(Arrays.asList("cm", "m", "ft and in", "ft"), items(activity.spinnerHeight));
        assertEquals(Arrays.asList("lb", "kg"), items(activity.spinnerWeight));
        assertEquals("cm", activity.spinnerHeight.getSelectedItem());
        assertEquals("lb", activity.spinnerWeight.getSelectedItem());
        assertEquals("", activity.editTextHeight.getText().toString());
        assertEquals("", activity.editTextWeight.getText().toString());
        assertFalse(activity.textViewBmiExplained.isShown());
    }

    @Test
    public void choosingAHeightUnitSwapsAndClearsTheHeightFields() {
        activity.editTextHeight.setText("175");
        Start.choose(activity.spinnerHeight, FEET_AND_INCH);
        assertTrue(activity.editTextFeet.isShown());
        assertTrue(activity.editTextInch.isShown());
        assertFalse(activity.editTextHeight.isShown());
        // Feet are typed before switching to m, so the return to ft and in below shows that the
        // feet field was cleared too.
        activity.editTextFeet.setText("5");

        Start.choose(activity.spinnerHeight, M);
        assertTrue(activity.editTextHeight.isShown());
        assertFalse(activity.layoutFeetInch.isShown());
        assertEquals("", activity.editTextHeight.getText().toString());

        Start.choose(activity.spinnerHeight, FEET_AND_INCH);
        assertEquals("", activity.editTextFeet.getText().toString());
    }

    @Test
    public void showsTheBmiWithItsCategoryColourAndExplanation() {
        enter(CM, "175", KG, "70");
        // 70 kg / 1.75 m² = 22.857, shown rounded as 22.9.
        assertBmi("22.9", R.string.bmiNormal, activity.getColor(R.color.normal_bmi_text_color));
        assertTrue(activity.textViewBmiExplained.isShown());
    }

    @Test
    @Config(qualifiers = "de")
    public void showsTheBmiWhereTheLocaleWritesADecimalComma() {
        enter(CM, "175", KG, "70");
        // Under a German locale the BMI still shows a point, "22.9", not "22,9".
        assertEquals("22.9", activity.textViewBmi.getText().toString());
    }

    @Test
    public void classifiesTheRoundedBmiIntoItsBand() {
        // A 1 m height makes the BMI equal the weight in kg, so each weight lands on a band edge:
        // 18 is underweight, 24.93 shows 24.9 normal, 29.93 shows 29.9 overweight, and 30 is
        // obese.
        enter(M, "1", KG, "18");
        assertBmi("18.0", R.string.bmiUnderweight, Color.MAGENTA);
        activity.editTextWeight.setText("24.93");
        assertBmi("24.9", R.string.bmiNormal, activity.getColor(R.color.normal_bmi_text_color));
        activity.editTextWeight.setText("29.93");
        assertBmi("29.9", R.string.bmiOverweight, ORANGE);
        activity.editTextWeight.setText("30");
        assertBmi("30.0", R.string.bmiObese, Color.RED);
    }

    @Test
    public void convertsEachUnit() {
        // 81 / 1.8² = 25.0; then 6 ft = 1.8288 m gives 24.2, and 5 ft 9 in = 1.7526 m gives 26.4.
        enter(M, "1.8", KG, "81");
        assertEquals("25.0", activity.textViewBmi.getText().toString());
        Start.choose(activity.spinnerHeight, FEET);
        activity.editTextHeight.setText("6");
        assertEquals("24.2", activity.textViewBmi.getText().toString());
        Start.choose(activity.spinnerHeight, FEET_AND_INCH);
        activity.editTextFeet.setText("5");
        activity.editTextInch.setText("9");
        assertEquals("26.4", activity.textViewBmi.getText().toString());
        // 180 lb = 81.65 kg, and 81.65 / 1.8² = 25.2. Switching to kg keeps the number 180 and
        // reads it as kg: 180 / 3.24 = 55.6.
        enter(CM, "180", LB, "180");
        assertEquals("25.2", activity.textViewBmi.getText().toString());
        Start.choose(activity.spinnerWeight, KG);
        assertEquals("55.6", activity.textViewBmi.getText().toString());
    }

    @Test
    public void anEmptiedFieldOrALonePointLeavesNoNewBmi() {
        enter(CM, "175", KG, "70");
        // While the weight is empty, a changed height leaves the last BMI, 22.9, on screen. A lone
        // "." in either field does the same, even after a valid weight is typed.
        activity.editTextWeight.setText("");
        activity.editTextHeight.setText("150");
        assertEquals("22.9", activity.textViewBmi.getText().toString());
        activity.editTextWeight.setText(".");
        activity.editTextHeight.setText(".");
        activity.editTextWeight.setText("60");
        assertEquals("22.9", activity.textViewBmi.getText().toString());
    }

    @Test
    public void enterOnTheWeightFieldIsConsumed() {
        // View has no getter for its key listener, so the test reads it from the view's listener
        // info by reflection.
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity.editTextWeight, "mListenerInfo"), "mOnKeyListener");
        // Only the Enter key-down is consumed; the key-up and other keys return false and pass on.
        assertTrue(listener.onKey(activity.editTextWeight, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(listener.onKey(activity.editTextWeight, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        assertFalse(listener.onKey(activity.editTextWeight, KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)));
    }

    @Test
    public void menuItemsViewTheirAddresses() {
        assertMenuViews(R.id.review, R.string.app_url);
        assertMenuViews(R.id.privacy, R.string.privacy_url);
        // The home item starts no activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewStartRestoresTheUnitsAndTheHeight() throws Exception {
        // Only the units and the height come back after a restart; the weight field starts empty.
        enter(CM, "180", KG, "75");
        restart();
        assertEquals("cm", activity.spinnerHeight.getSelectedItem());
        assertEquals("kg", activity.spinnerWeight.getSelectedItem());
        assertEquals("180", activity.editTextHeight.getText().toString());
        assertEquals("", activity.editTextWeight.getText().toString());
        activity.editTextWeight.setText("81");
        // 81 / 1.8² = 25.0 with the restored 180 cm.
        assertEquals("25.0", activity.textViewBmi.getText().toString());

        Start.choose(activity.spinnerHeight, FEET_AND_INCH);
        activity.editTextFeet.setText("5");
        activity.editTextInch.setText("9");
        // The weight is typed last, so the BMI that follows is computed with feet and inch already
        // set.
        enterWeight(LB, "180");
        restart();
        assertEquals("ft and in", activity.spinnerHeight.getSelectedItem());
        assertEquals("lb", activity.spinnerWeight.getSelectedItem());
        assertEquals("5", activity.editTextFeet.getText().toString());
        assertEquals("9", activity.editTextInch.getText().toString());
        assertTrue(activity.editTextFeet.isShown());
        activity.editTextWeight.setText("180");
        // 180 lb = 81.65 kg and 5 ft 9 in = 1.7526 m, giving 26.58, shown as 26.6.
        assertEquals("26.6", activity.textViewBmi.getText().toString());
    }

    private void restart() throws Exception {
        // The full teardown runs before the relaunch, so the new activity reads only what the old
        // one saved.
        controller.pause().stop().destroy();
        launch();
    }

    /**
     * The unit comes first, because choosing it afterwards would clear the height just typed.
     */
    private void enter(int heightUnit, String height, int weightUnit, String weight) {
        Start.choose(activity.spinnerHeight, heightUnit);
        activity.editTextHeight.setText(height);
        enterWeight(weightUnit, weight);
    }

    private void enterWeight(int weightUnit, String weight) {
        Start.choose(activity.spinnerWeight, weightUnit);
        activity.editTextWeight.setText(weight);
    }

    /**
     * The BMI and its category text must share the band's colour.
     */
    private void assertBmi(String bmi, int category, int colour) {
        assertEquals(bmi, activity.textViewBmi.getText().toString());
        assertEquals(activity.getString(category), activity.textViewBmiDetail.getText().toString());
        assertEquals(colour, activity.textViewBmi.getCurrentTextColor());
        assertEquals(colour, activity.textViewBmiDetail.getCurrentTextColor());
    }

    /**
     * The clicked item must start an ACTION_VIEW intent whose data is the given string resource.
     */
    private void assertMenuViews(int item, int address) {
        shadowOf(activity).clickMenuItem(item);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(activity.getString(address), started.getDataString());
    }

    /**
     * Collects the adapter's items in position order, so their order is asserted too.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }
}
