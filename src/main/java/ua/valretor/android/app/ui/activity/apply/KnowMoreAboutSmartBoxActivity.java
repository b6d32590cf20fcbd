/*
 * Shows a fixed information screen from the activity_apply_know_more_about_smartbox layout, whose
 * title-bar back button closes the keyboard and then goes back; start opens it from any context.
 */
package ua.valretor.android.app.ui.activity.apply;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ua.valretor.android.app.R;

/**
 * Класс KnowMoreAboutSmartBoxActivity.
 *
 *
 */

public class KnowMoreAboutSmartBoxActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_know_more_about_smartbox);

        //back_button in title bar
        findViewById(R.id.back_button).setOnClickListener(v -> {
            // The keyboard is hidden first, then the back action runs.
            hideKeyboard();
            onBackPressed();
        });
    }

    /**
     * Passes no extras, so the screen needs no input.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, KnowMoreAboutSmartBoxActivity.class);
        context.startActivity(intent);
    }
}
