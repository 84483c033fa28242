/*
 * launch finds the activity that the package's launcher intent names, builds it through setup, and
 * then settles the main looper. settle and choose let posted work, such as the restore task and
 * the spinners' selection listeners, finish before callers go on. MainActivityTest relies on these
 * helpers. run applies each input in turn through the real views, settles after every input, and
 * then prints the units, the fields, the BMI with its colour, and whether the explanation shows.
 */
package com.caltania.bmicalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): launches MainActivity under Robolectric as the manifest's launcher intent
 * names it, enters the comma-separated inputs of -Dinputs through the real views (a unit by its shown name,
 * field=number, menu=item) and prints what the screen then shows. Not named like a test, so only -Dtest=Start runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        // The package manager's launch intent carries the component of the manifest's launcher
        // activity, and its class name is loaded from there.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible; settle then runs
        // what those steps posted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launched, launcher).setup();
        settle();
        return controller;
    }

    // Runs the main looper past the task that onCreate posts and past the spinners' next layout.
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void choose(Spinner spinner, int position) {
        // The selection listener fires only after the next layout, so it has not run until settle
        // idles the looper.
        spinner.setSelection(position);
        settle();
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = (MainActivity) launch().get();
        for (String input : System.getProperty("inputs", "").split(",")) {
            // The limit of 2 keeps any further "=" in the value; a bare unit name yields a single
            // part.
            String[] parts = input.trim().split("=", 2);
            if (parts.length == 2) {
                boolean menu = parts[0].equals("menu");
                // For menu=item the item name is resolved; for field=number it is the field's id
                // name, as in "editTextWeight=81".
                int id = activity.getResources().getIdentifier(parts[menu ? 1 : 0], "id", activity.getPackageName());
                if (menu) {
                    shadowOf(activity).clickMenuItem(id);
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    System.out.println(parts[1] + " started: " + (started == null ? "nothing" : started.getAction() + " " + started.getData()));
                } else {
                    ((EditText) activity.findViewById(id)).setText(parts[1]);
                }
            } else if (!parts[0].isEmpty()) {
                // A name is looked up in both unit arrays, where indexOf gives -1 when absent. For
                // "kg" the height index is -1 and the weight index is 1, so the weight spinner is
                // chosen and max picks 1.
                int height = Arrays.asList(activity.heightMeasuresArray).indexOf(parts[0]);
                int weight = Arrays.asList(activity.weightMeasuresArray).indexOf(parts[0]);
                if (height < 0 && weight < 0) {
                    throw new IllegalArgumentException("no unit is shown as " + parts[0]);
                }
                (height >= 0 ? activity.spinnerHeight : activity.spinnerWeight).setSelection(Math.max(height, weight));
            }
            // Settling after each input lets a unit change clear its fields before the next value
            // is typed.
            settle();
        }
        System.out.println("units: " + activity.spinnerHeight.getSelectedItem() + ", " + activity.spinnerWeight.getSelectedItem());
        System.out.println("height: " + shown(activity.editTextHeight) + ", feet: " + shown(activity.editTextFeet)
                + ", inch: " + shown(activity.editTextInch) + ", weight: " + shown(activity.editTextWeight));
        // The colour prints as eight hex digits, alpha first.
        System.out.println("BMI: " + activity.textViewBmi.getText() + " " + activity.textViewBmiDetail.getText()
                + String.format(" (colour #%08X)", activity.textViewBmi.getCurrentTextColor()));
        System.out.println("explanation shown: " + activity.textViewBmiExplained.isShown());
    }

    private static String shown(EditText field) {
        // Hidden fields print "hidden", which tells the feet and inch pair apart from the single
        // height field.
        return field.isShown() ? "\"" + field.getText() + "\"" : "hidden";
    }
}
