/*
 * Edits the profile phone number, prefilled from the "phone" extra. Save reads and validates the
 * input, then calls Profile.setPhone on a worker thread. Success finishes the screen; an HTTP
 * error shows the exception's errorMessage, an unknown host shows the no-connection popup, and
 * other I/O or JSON errors show the exception message. Every outcome returns to the UI thread
 * through runOnUiThread, and a finally block enables the button again.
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
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.layout.PhoneInputLayout;
import ua.valretor.android.app.ui.view.SubmitButton;

public class EnterPhoneActivity extends PopupActivity {

    private static final String EXTRA_PHONE = "phone";

    @Override
    protected void implementCreateContent(Bundle state) {
        Intent intent = getIntent();
        // Whatever the extra holds, including null, is passed straight to setValue.
        String phone = intent.getStringExtra(EXTRA_PHONE);

        setContentView(R.layout.activity_profile_enter_phone);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });

        PhoneInputLayout phoneInputLayout = (PhoneInputLayout) findViewById(R.id.phone_input_layout);
        SubmitButton submitButton = (SubmitButton) findViewById(R.id.submit_button);

        phoneInputLayout.setValue(phone);

        // Keeps the submit button disabled while the phone input reports an error and enables it
        // once the input is valid.
        phoneInputLayout.addErrorStateChangedListener(errorState ->
                submitButton.setState(errorState ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));

        submitButton.setText(R.string.save);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setState(SubmitButton.STATE_WAITING);
                try {
                    // Invalid input throws InvalidValue, which the empty catch below swallows, so
                    // no request starts.
                    String newPhone = phoneInputLayout.getValue();

                    // Profile.setPhone can throw network exceptions, so it runs off the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Profile.setPhone(newPhone, EnterPhoneActivity.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            } catch(HttpException exception) {
                                // HttpException carries its own errorMessage, which the popup
                                // shows in place of getMessage().
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWarningPopup(exception.errorMessage);
                                    }
                                });
                            } catch(UnknownHostException exception) {
                                // An unresolvable host is reported as no connection, not as a
                                // generic warning.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoConnectionPopup();
                                    }
                                });
                            } catch(IOException exception) {
                                // Any other I/O failure shows its exception message.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWarningPopup(exception.getMessage());
                                    }
                                });
                            } catch(JSONException exception) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWarningPopup(exception.getMessage());
                                    }
                                });
                            } finally {
                                // Runs after success and after every caught error, so the button
                                // always leaves its waiting state.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitButton.setState(SubmitButton.STATE_ENABLED);
                                    }
                                });
                            }
                        }
                    }.start();
                } catch(InvalidValue exception) {}
            }
        });

    }

    /**
     * The phone goes in as a plain string extra under the "phone" key.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, EnterPhoneActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startActivity(intent);
    }
}
