/*
 * Edits an existing user address, or creates one when the address extra yields null, against the
 * profile's address list passed as a Bundle. Save validates the input on the UI thread, then a
 * worker thread calls setUserAddress with the old and new address; delete calls it with null as
 * the new one. On success the worker finishes the activity through runOnUiThread; HTTP and
 * unknown-host errors go to handleExErrors, while other I/O, JSON and Overflow errors show a
 * warning popup. The submit button is disabled while the input reports an error and shows a
 * waiting state during a save.
 */
package ua.valretor.android.app.ui.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

import throwables.HttpException;
import throwables.InvalidValue;
import throwables.Overflow;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.ActivityProfileEnterAddressBinding;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.useraddress.SetUserAddressKt;
import ua.valretor.android.app.model.useraddress.UserAddress;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.SubmitButton;

public class EnterAddressActivity extends PopupActivity {

    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_PROFILE = "profile";

    private ActivityProfileEnterAddressBinding layout;

    @Override
    protected void implementCreateContent(Bundle state) {
        Intent intent = getIntent();
        // The address can be null, which the code below treats as adding a new address.
        UserAddress address = UserAddress.Companion.fromBundle(intent.getBundleExtra(EXTRA_ADDRESS));
        Profile profile = new Profile(intent.getBundleExtra(EXTRA_PROFILE));

        layout = ActivityProfileEnterAddressBinding.inflate(getLayoutInflater());
        setContentView(layout.getRoot());

        layout.backButton.setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });

        // setUserAddress can throw HttpException and UnknownHostException, so the delete runs on
        // its own thread. A null replacement is passed for the current address.
        layout.deleteButton.setOnClickListener(v -> new Thread() {
            @Override
            public void run() {
                try {
                    SetUserAddressKt.setUserAddress(EnterAddressActivity.this, profile.addresses, address, null);
                    runOnUiThread(EnterAddressActivity.this::finish);
                } catch (HttpException | UnknownHostException exception) {
                    handleExErrors(exception);
                } catch (IOException exception) {
                    runOnUiThread(() -> showWarningPopup(exception.getMessage()));
                } catch (JSONException exception) {
                    runOnUiThread(() -> showWarningPopup(exception.getMessage()));
                } catch (Overflow exception) {
                    // An Overflow from setUserAddress shows the same too-many-addresses warning
                    // that the list screen uses.
                    runOnUiThread(() -> showWarningPopup(getString(R.string.overflow_address_warning)));
                }
            }
        }.start());

        layout.cbMain.setLabelText(R.string.address_is_main);

        // For an existing address the checkbox shows its main flag and the fields are prefilled. A
        // main address's checkbox is disabled, so its main flag cannot be cleared here; a new
        // address gets an enabled checkbox.
        if (address != null) {
            layout.cbMain.setSelected(address.getMain());

            layout.addressInputLayout.setValue(address.getAddress());
            layout.cbMain.setDisabled(address.getMain());
        }
        else {
            layout.cbMain.setDisabled(false);
        }

        // Keeps the submit button disabled while the input layout reports an error and enables it
        // once the input is valid.
        layout.addressInputLayout.addErrorStateChangedListener(errorState ->
                layout.submitButton.setState(errorState ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));

        layout.submitButton.setText(R.string.save);
        layout.submitButton.setOnClickListener(v -> {
            // getValue throws InvalidValue on bad input; the empty catch at the end then drops the
            // tap, so no save starts.
            try {
                Address newAddress = layout.addressInputLayout.getValue();
                boolean addressIsMain = layout.cbMain.isSelected();
                // A main address is stored as TYPE_HOME with the main label as its name. Any other
                // address gets TYPE_OFFICE, which the list shows with the office icon, and an
                // empty name.
                byte type = addressIsMain ? UserAddress.TYPE_HOME : UserAddress.TYPE_OFFICE;
                String name = addressIsMain ? getString(R.string.address_is_main) : "";
                // Waiting is set only after the input has passed validation.
                layout.submitButton.setState(SubmitButton.STATE_WAITING);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Sends the old address (null when adding) together with a new
                            // UserAddress built from the input, the chosen type and name, and the
                            // checkbox state.
                            SetUserAddressKt.setUserAddress(EnterAddressActivity.this, profile.addresses, address, new UserAddress(null, type, name, newAddress, layout.cbMain.isSelected(), null));

                            try {
                                // Waits 1000 ms before finishing. An interrupt only cuts the wait
                                // short; it does not stop the finish.
                                sleep(1000);
                            } catch (InterruptedException ignore) {
                            }

                            runOnUiThread(EnterAddressActivity.this::finish);
                        } catch (HttpException | UnknownHostException exception) {
                            handleExErrors(exception);
                        } catch (IOException exception) {
                            runOnUiThread(() -> showWarningPopup(exception.getMessage()));
                        } catch (JSONException exception) {
                            runOnUiThread(() -> showWarningPopup(exception.getMessage()));
                        } catch (Overflow exception) {
                            runOnUiThread(() -> showWarningPopup(getString(R.string.overflow_address_warning)));
                        } finally {
                            // Runs whether the save succeeded or failed, so the button leaves its
                            // waiting state either way.
                            runOnUiThread(() -> layout.submitButton.setState(SubmitButton.STATE_ENABLED));
                        }
                    }
                }.start();
            } catch (InvalidValue ignore) {
            }
        });

    }

    /**
     * Both extras travel as Bundles, and the address may be null to open the screen for a new
     * address.
     */
    public static void start(Context context, UserAddress address, Profile profile) {
        Intent intent = new Intent(context, EnterAddressActivity.class);
        intent.putExtra(EXTRA_ADDRESS, UserAddress.Companion.toBundle(address));
        intent.putExtra(EXTRA_PROFILE, profile.toBundle());
        context.startActivity(intent);
    }

}
