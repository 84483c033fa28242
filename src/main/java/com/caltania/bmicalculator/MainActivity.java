/*
 * Calculates body mass index from a height and a weight that the user types in selectable units,
 * and shows the value in a color that marks its category. Text watchers on the input fields
 * convert each entry into the shared fields heightMeters and weightKilograms, then call
 * calculateBmi. The height and weight converters read the spinner positions at call time. The
 * spinner listeners switch between one height field and a feet-and-inch pair, clearing old input.
 * Each completed calculation also writes the unit positions and raw entries to the default
 * SharedPreferences, and RestoreUnitsAndHeightTask is posted from onCreate.
 */
package com.caltania.bmicalculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MainActivity extends AppCompatActivity {

    /**
     * Index of the first item in each spinner: centimeters for height and pounds for weight, given
     * the array order set in onCreate.
     */
    public static final int DEFAULT_POSITION = 0;

    /**
     * Shared between the text watchers and calculateBmi. Height and weight hold meters and
     * kilograms, and zero in either means that input is missing, which makes calculateBmi skip.
     * bmiValue keeps the last result rounded to one decimal.
     */
    public double heightMeters, weightKilograms, bmiValue;
    public double heightFeet, heightInches;

    public TextView textViewBmi, textViewBmiDetail, textViewBmiExplained;
    public LinearLayoutCompat layoutFeetInch;
    public EditText editTextHeight, editTextWeight, editTextInch, editTextFeet;

    public Spinner spinnerHeight;
    public Spinner spinnerWeight;
    public String[] heightMeasuresArray;
    public String[] weightMeasuresArray;


    // Converts the entered height to meters according to the selected unit and recalculates
    public static final void updateHeight(MainActivity activity, double height) {
        // check Cm
        if (activity.spinnerHeight.getSelectedItemPosition() == DEFAULT_POSITION) {
            // Example: 180 cm gives 1.8 m.
            activity.heightMeters = height / 100;
        }
        // check meter
        else if (activity.spinnerHeight.getSelectedItemPosition() == 1) {
            activity.heightMeters = height;
        }
        // check feet
        else if (activity.spinnerHeight.getSelectedItemPosition() == 3) {
            // Dividing by feet per meter, 6 ft gives about 1.829 m. Position 2 has no branch here
            // because feet-and-inch entry goes through its own watchers while this field is
            // hidden.
            activity.heightMeters = height / 3.281;
        }
        activity.calculateBmi();
    }

    // Converts the entered weight to kilograms according to the selected unit and recalculates
    public static final void updateWeight(MainActivity activity, double weight) {
        // check pound
        if (activity.spinnerWeight.getSelectedItemPosition() == DEFAULT_POSITION) {
            // Dividing by pounds per kilogram, 154 lb gives about 69.84 kg.
            activity.weightKilograms = weight / 2.205;
        }
        // check Kg
        else if (activity.spinnerWeight.getSelectedItemPosition() == 1) {
            activity.weightKilograms = weight;
        }
        activity.calculateBmi();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The order of these entries fixes every position compared below: height 0 cm, 1 m, 2 feet
        // and inch, 3 feet; weight 0 pound, 1 kg.
        heightMeasuresArray = new String[]{getString(R.string.centimeter), getString(R.string.meter), getString(R.string.footandinch), getString(R.string.foot)};
        weightMeasuresArray = new String[]{getString(R.string.pound), getString(R.string.kilogram)};

        spinnerHeight = findViewById(R.id.spinnerHeight);
        spinnerWeight = findViewById(R.id.spinnerWeight);
        layoutFeetInch = findViewById(R.id.layoutFeetInch);
        editTextHeight = findViewById(R.id.editTextHeight);
        editTextWeight = findViewById(R.id.editTextWeight);
        editTextInch = findViewById(R.id.editTextInch);
        editTextFeet = findViewById(R.id.editTextFeet);
        textViewBmi = findViewById(R.id.textViewBmi);
        textViewBmiDetail = findViewById(R.id.textViewBmiDetail);
        textViewBmiExplained = findViewById(R.id.textViewBmiExplained);


        ArrayAdapter<String> heightMeasuresAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, heightMeasuresArray);
        spinnerHeight.setAdapter(heightMeasuresAdapter);

        ArrayAdapter<String> weightMeasuresAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, weightMeasuresArray);
        spinnerWeight.setAdapter(weightMeasuresAdapter);


        spinnerHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // check Cm
                if (position == DEFAULT_POSITION) {
                    // Clearing the field fires its watcher with empty text, which zeroes
                    // heightMeters, so a number typed in the previous unit is not read again in
                    // the new one.
                    editTextHeight.setText(null);
                    layoutFeetInch.setVisibility(View.GONE);
                    LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams)
                            editTextHeight.getLayoutParams();
                    // Restores the layout weight of the single height field, which shares its row
                    // with the feet-and-inch pair.
                    params.weight = 2;
                    editTextHeight.setLayoutParams(params);
                    editTextHeight.setVisibility(View.VISIBLE);
                    editTextHeight.requestFocus();
                }
                // check meter
                else if (position == 1) {
                    layoutFeetInch.setVisibility(View.GONE);
                    editTextHeight.setText(null);
                    LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams)
                            editTextHeight.getLayoutParams();
                    params.weight = 2;
                    editTextHeight.setLayoutParams(params);
                    editTextHeight.setVisibility(View.VISIBLE);
                    editTextHeight.requestFocus();
                }
                // check feet and inch
                else if (position == 2) {
                    // Both fields are cleared so their watchers zero heightMeters before the pair
                    // appears.
                    editTextFeet.setText(null);
                    editTextInch.setText(null);
                    layoutFeetInch.setVisibility(View.VISIBLE);
                    editTextHeight.setVisibility(View.GONE);
                    editTextFeet.requestFocus();
                }
                // check feet
                else if (position == 3) {
                    layoutFeetInch.setVisibility(View.GONE);
                    editTextHeight.setText(null);
                    LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams)
                            editTextHeight.getLayoutParams();
                    params.weight = 2;
                    editTextHeight.setLayoutParams(params);
                    editTextHeight.setVisibility(View.VISIBLE);
                    editTextHeight.requestFocus();
                }

                spinnerHeight.setSelection(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The task runs on the main looper, so it cannot start before onCreate returns; by then
        // every listener and watcher below is attached.
        new Handler(Looper.getMainLooper()).postDelayed(new RestoreUnitsAndHeightTask(this), 200);


        spinnerWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                spinnerWeight.setSelection(position);
                // Setting the same text again fires the weight watcher, which converts the entered
                // weight from the new unit.
                editTextWeight.setText(editTextWeight.getText());
                editTextWeight.setSelection(editTextWeight.length());
                editTextWeight.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        editTextHeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An emptied field zeroes the height and still recalculates, but calculateBmi then
                // does nothing because one input is zero.
                if (charSequence.length() == 0) {
                    heightMeters = 0.0;
                    calculateBmi();
                } else {
                    try {
                        // The spinner position is read inside updateHeight at this moment, so the
                        // same text yields different meters after a unit change.
                        updateHeight(MainActivity.this, Double.parseDouble(charSequence.toString()));
                    } catch (NumberFormatException e) {
                        // A lone decimal point is no number yet, so it counts as an empty field.
                        heightMeters = 0.0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextWeight.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Consumes only the press of Enter, returning true so the key does not reach the
                // field; every other key gets normal handling.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    editTextWeight.setFocusableInTouchMode(true);
                    return true;
                }
                return false;
            }
        });

        editTextWeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    weightKilograms = 0.0;
                    calculateBmi();
                } else {
                    try {
                        updateWeight(MainActivity.this, Double.parseDouble(charSequence.toString()));
                    } catch (NumberFormatException e) {
                        // A lone decimal point is no number yet, so it counts as an empty field.
                        weightKilograms = 0.0;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextFeet.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    heightMeters = 0.0;
                    calculateBmi();
                } else {
                    double feet = Double.parseDouble(charSequence.toString());
                    // Inches are parsed as a whole number from the other field, and an empty inch
                    // field counts as zero. Example: 5 ft and 10 in give 152.4 + 25.4 = 177.8 cm,
                    // so heightMeters is 1.778.
                    int inch = editTextInch.getText().length() > 0? Integer.parseInt(editTextInch.getText().toString()) : 0;

                    double cmFeet = feet * 30.48;
                    double cmInch = inch * 2.54;
                    heightMeters = (cmFeet + cmInch) / 100;
                    calculateBmi();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextInch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Emptying the inch field zeroes the whole height, even while feet are still
                // filled in.
                if (charSequence.length() == 0) {
                    heightMeters = 0.0;
                    calculateBmi();
                } else {
                    int inch = Integer.parseInt(charSequence.toString());
                    // This mirrors the feet watcher with the roles swapped: feet may carry
                    // decimals, inches are parsed as integers.
                    double feet = editTextFeet.getText().length() > 0 ? Double.parseDouble(editTextFeet.getText().toString()) : 0;

                    double cmFeet = feet * 30.48;
                    double cmInch = inch * 2.54;
                    heightMeters = (cmFeet + cmInch) / 100;
                    calculateBmi();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Each input watcher calls this after any change. It computes weight over height squared,
     * shows it with a category, then saves units and entries.
     */
    public final void calculateBmi() {

            // While either value is zero, nothing is computed, shown or saved, so the last result
            // stays on screen.
            if (heightMeters != 0.0 && weightKilograms != 0.0) {
                bmiValue = weightKilograms / (heightMeters * heightMeters);
                // The format's decimal point is fixed, so parsing it back works in every locale.
                DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
                df.setRoundingMode(RoundingMode.HALF_UP);
                // Rounding to one decimal happens before the category checks, so every value lands
                // in exactly one branch below. For example, 70 kg at 1.75 m gives 22.857, which is
                // shown as 22.9 and classed normal, while 24.96 rounds to 25.0 and counts as
                // overweight.
                bmiValue = Double.parseDouble(df.format(bmiValue));
                textViewBmi.setText(String.valueOf(bmiValue));

                // Becomes visible with the first computed value and is not hidden again here.
                textViewBmiExplained.setVisibility(View.VISIBLE);


                // Bands: under 18.5, 18.5 to 24.9, above 24.9 up to 29.9, and above 29.9, each
                // with its own text and color.
                if (bmiValue < 18.5) {

                    textViewBmiDetail.setText(getString(R.string.bmiUnderweight));
                    textViewBmi.setTextColor(Color.MAGENTA);
                    textViewBmiDetail.setTextColor(Color.MAGENTA);

                } else if (18.5 <= bmiValue && bmiValue <= 24.9) {

                    textViewBmiDetail.setText(getString(R.string.bmiNormal));
                    textViewBmi.setTextColor(getResources().getColor(R.color.normal_bmi_text_color));
                    textViewBmiDetail.setTextColor(getResources().getColor(R.color.normal_bmi_text_color));

                }else if (bmiValue > 24.9 && bmiValue <= 29.9) {

                    textViewBmiDetail.setText(getString(R.string.bmiOverweight));
                    // A fixed ARGB color string, parsed on every call.
                    textViewBmi.setTextColor(Color.parseColor("#FFFFA500"));
                    textViewBmiDetail.setTextColor(Color.parseColor("#FFFFA500"));


                } else if (bmiValue > 29.9) {

                    textViewBmiDetail.setText(getString(R.string.bmiObese));
                    textViewBmi.setTextColor(Color.RED);
                    textViewBmiDetail.setTextColor(Color.RED);

                }


try {
    // Unit positions are written only when a calculation completes, not when a spinner changes
    // alone; apply() queues the write without blocking the UI thread.
    SharedPreferences.Editor weightMeasurement = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
    weightMeasurement.putInt("getWeightMeasurement", spinnerWeight.getSelectedItemPosition());
    weightMeasurement.apply();
} catch (Exception e) {
}


try {
    SharedPreferences.Editor heightMeasurement = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
    heightMeasurement.putInt("getHeightMeasurement", spinnerHeight.getSelectedItemPosition());

    heightMeasurement.apply();
} catch (Exception ignored) {
}

    try {
        // Store value is in height edittext
        if (editTextHeight.getText().length() > 0) {
            // The height is stored as typed, in the selected unit, next to that unit's position
            // saved above.
            float heightValue = Float.parseFloat(editTextHeight.getText().toString());
            try {
                SharedPreferences.Editor heightDefaultValue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                heightDefaultValue.putFloat("getHeightValue", heightValue);
                heightDefaultValue.apply();
            } catch (Exception ignored) {
            }
        }

                 // Store value is in feet edittext
                if (editTextFeet.getText().length() > 0) {
                    // Any parse failure in this block lands in the outer catch and skips the saves
                    // after it. One example is a decimal feet value given to Integer.parseInt.
                    int feetValue = Integer.parseInt(editTextFeet.getText().toString());
                    try {
                        SharedPreferences.Editor feetDefaultValue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        feetDefaultValue.putInt("getFootValue", feetValue);
                        feetDefaultValue.apply();
                    } catch (Exception ignored) {
                    }
                }

                 // Store value is in inch edittext
                if (editTextInch.getText().length() > 0) {
                    int inchValue = Integer.parseInt(editTextInch.getText().toString());
                    SharedPreferences.Editor inchDefaultValue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    inchDefaultValue.putInt("getInchValue", inchValue);
                    inchDefaultValue.apply();
                }
            } catch (Exception ignored) {
            }
            }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true below makes the inflated menu appear.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.review:
                // Opens the link held in a string resource with whichever app handles ACTION_VIEW
                // for it.
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));
                startActivity(appIntent);
                return true;

            case R.id.privacy:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(privacyIntent);
                return true;
            default:
                // Items other than the two links fall back to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The lifecycle hooks only call the superclass. Preferences are written from calculateBmi
     * rather than on pause or destroy.
     */
    public final void onResume() {
        super.onResume();

    }

    public final void onPause() {
        super.onPause();

    }

    public final void onDestroy() {
        super.onDestroy();

    }


}
