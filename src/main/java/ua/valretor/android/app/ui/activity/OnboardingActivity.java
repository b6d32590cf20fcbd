/*
 * Shows a first-run walkthrough as pages inside a SwitchView with a linked page indicator, and
 * stores completion in private shared preferences so toShow reports false from then on. The Next
 * button advances one page at a time. On the last page, Next and the Skip button both go through
 * onPassed, which stores the flag, logs the end event, opens LoginActivity and finishes this
 * screen.
 */
package ua.valretor.android.app.ui.activity;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SwitchIndicator;
import android.view.SwitchView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.ui.activity.login.LoginActivity;
import ua.valretor.android.app.ui.creator.unboarding.OnboardingItem;
import ua.valretor.android.app.ui.view.TextView;

/**
 * Exists for new users. Holds a list of features.
 */
public class OnboardingActivity extends Activity {
    /**
     * Preference file and key for the completion flag; toShow and onPassed must use the same pair.
     */
    public static final String PREFS_UNBOARDING = "UNBOARDING";
    public static final String PREF_PASSED = "PASSED";

    /**
     * Returns true until onPassed has stored the flag; a missing file or key reads as false, so a
     * fresh install shows onboarding.
     */
    public static boolean toShow(Context context) {
        return !context.getSharedPreferences(PREFS_UNBOARDING, Context.MODE_PRIVATE)
                .getBoolean(PREF_PASSED, false);
    }

    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unboarding);
        findViewById(R.id.skip_button).setOnClickListener(view -> {
            onPassed();
        });

        TextView nextButton = (TextView) findViewById(R.id.next_button);
        SwitchView switchView = (SwitchView) findViewById(R.id.switch_view_container);
        // Fires on each page change; with four visible pages the button text changes when index 3
        // is reached.
        switchView.addOnSwitchListener(childIndex -> {
            // If last screen, we'd rather see a button with a different text
            if (childIndex == switchView.getVisibleChildCount() - 1) {
                nextButton.setText(getString(R.string.unboard_button_text_4));
            }
        });
        // Text for the first page, set before any page switch has happened.
        nextButton.setText(getString(R.string.unboard_button_text_1));
        // With four visible pages, clicks at indexes 0 to 2 move forward and a click at index 3
        // finishes onboarding.
        nextButton.setOnClickListener(view -> {
            // If not the last screen, switch to the next one and otherwise open the LoginActivity
            if (switchView.getSelectedChildIndex() < switchView.getVisibleChildCount() - 1) {
                switchView.switchForward();
            } else {
                onPassed();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        // Pages are added after the listeners, one per entry in UNBOARDING_ITEMS, in list order.
        for (OnboardingItem onboardingItem : OnboardingItem.UNBOARDING_ITEMS) {
            switchView.addView(onboardingItem.createView(inflater, switchView, this));
        }

        // Attached last, once every page has been added to the switch view.
        SwitchIndicator indicator = (SwitchIndicator) findViewById(R.id.switch_indicator);
        indicator.attachToSwitchView(switchView);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, OnboardingActivity.class));
        ThisApp.logEvent(context, "Старт_екран_start");
    }

    private void onPassed() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_UNBOARDING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_PASSED, true);
        // commit writes synchronously, so the flag is stored before LoginActivity starts; finish
        // then removes this screen so Back does not return to it.
        editor.commit();
        ThisApp.logEvent(this, "Старт_екран_end");
        LoginActivity.start(this);
        finish();
    }
}// end of class
