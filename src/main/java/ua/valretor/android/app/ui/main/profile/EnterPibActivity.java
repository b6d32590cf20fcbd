/*
 * Shows a popup form for editing a Pib value and choosing whether the profile is an individual,
 * then saves both through Profile.setPib on a background thread. Callers launch it with start,
 * which packs the Pib as a bundle and may add a profile type id. implementCreateContent reads
 * these back from the intent. The submit button's state is shared across the steps: the input
 * layout's error listener toggles it between disabled and enabled, a click sets it to waiting, and
 * the worker thread's finally block enables it again on the UI thread.
 */
package ua.valretor.android.app.ui.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

import throwables.HttpException;
import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Pib;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class EnterPibActivity extends PopupActivity {

    private static final String EXTRA_PIB = "pib";
    private static final String EXTRA_PROFILE_TYPE = "profileType";

    @Override
    protected void implementCreateContent(Bundle state) {
        Intent intent = getIntent();
        // When start was called with a null profileType the extra is absent, so INDIVIDUAL's id is
        // used as the default and the list below preselects individualTrue.
        ProfileType profileType = ProfileType.fromId(intent.getByteExtra(EXTRA_PROFILE_TYPE, ProfileType.INDIVIDUAL.toId()));
        Pib pib = Pib.fromBundle(intent.getBundleExtra(EXTRA_PIB));

        setContentView(R.layout.activity_profile_enter_pib);

        findViewById(R.id.back_button).setOnClickListener((view) -> {
            hideKeyboard();
            onBackPressed();
        });

        ExpandableListView individualListView = (ExpandableListView) findViewById(R.id.individual_listview);
        String individualTrue = getString(R.string.individual_true);
        String individualFalse = getString(R.string.individual_false);
        // The list holds exactly these two strings. On submit the selected value is compared with
        // individualTrue by equals, so anything other than that string maps to PE.
        individualListView.setItems(new String[]{individualTrue, individualFalse});
        individualListView.setValue(profileType == ProfileType.INDIVIDUAL ? individualTrue : individualFalse);

        ua.valretor.android.app.ui.layout.PibInputLayout pibInputLayout = (ua.valretor.android.app.ui.layout.PibInputLayout) findViewById(R.id.pib_input_layout);
        SubmitButton submitButton = (SubmitButton) findViewById(R.id.submit_button);

        pibInputLayout.setValue(pib);
        // Each change in the layout's error state flips the button: with an error it is disabled,
        // without one it is enabled.
        pibInputLayout.addErrorStateChangedListener(hasError -> {
            submitButton.setState(hasError ?
                    SubmitButton.STATE_DISABLED :
                    SubmitButton.STATE_ENABLED);
        });

        submitButton.setText(R.string.save);

        submitButton.setOnClickListener((View view) -> {
            // The button goes into waiting before the input is read. If getValue throws
            // InvalidValue, the click returns before any thread is started.
            submitButton.setState(SubmitButton.STATE_WAITING);

            final Pib pib2;
            // The other choice is PE, as ProfileActivity maps a profile with company info.
            final ProfileType type = individualTrue.equals(individualListView.getValue()) ? ProfileType.INDIVIDUAL : ProfileType.PE;

            try {
                pib2 = pibInputLayout.getValue();
            } catch (InvalidValue ignored) {
                return;
            }

            // Profile.setPib can throw IOException and HttpException, so it runs off the UI
            // thread. Every view change from here is posted back with runOnUiThread.
            new Thread() {

                @Override
                public void run() {
                    try {
                        // Only when setPib returns without an exception is finish posted to close
                        // the popup.
                        Profile.setPib(pib2, type, EnterPibActivity.this);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } catch (HttpException e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showWarningPopup(e.errorMessage);
                            }
                        });
                    } catch (UnknownHostException e) {
                        // UnknownHostException is a subclass of IOException, so it must be caught
                        // first. Java rejects the reverse order, and this order gives a lost host
                        // the no-connection popup instead of a generic warning.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showNoConnectionPopup();
                            }
                        });
                    } catch (IOException e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showWarningPopup(e.getMessage());
                            }
                        });
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showWarningPopup(e.getMessage());
                            }
                        });
                    } finally {
                        // The finally block runs after success and after each caught error. On
                        // success it is queued after finish, so the button is re-enabled on an
                        // activity that is already finishing.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                submitButton.setState(SubmitButton.STATE_ENABLED);
                            }
                        });
                    }
                }
            }.start();
        });
    }

    /**
     * The Pib is always stored as a bundle extra. The type is put only when it is non-null, and
     * otherwise the reader falls back to INDIVIDUAL.
     */
    public static void start(Context context, Pib pib, ProfileType profileType) {
        Intent intent = new Intent(context, EnterPibActivity.class);
        intent.putExtra(EXTRA_PIB, Pib.toBundle(pib));

        if (profileType != null) {
            intent.putExtra(EXTRA_PROFILE_TYPE, profileType.toId());
        }

        context.startActivity(intent);
    }
}
