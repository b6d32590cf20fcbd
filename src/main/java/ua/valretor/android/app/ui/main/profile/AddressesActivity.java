/*
 * Lists a profile's saved addresses, with the profile rebuilt from the Bundle that start puts in
 * the intent. Each row opens EnterAddressActivity for that address, and the add button opens it
 * with a null address; either way this screen then finishes. Adding is allowed only while the
 * profile holds at most four addresses; otherwise the button is dimmed and only shows the overflow
 * warning.
 */
package ua.valretor.android.app.ui.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.useraddress.UserAddress;
import ua.valretor.android.app.ui.activity.PopupActivity;

public class AddressesActivity extends PopupActivity {

    private static final String EXTRA_PROFILE = "profile";

    @Override
    protected void implementCreateContent(Bundle state) {
        Intent intent = getIntent();
        // The profile is rebuilt from the bundle extra on every create, not read from any shared
        // store.
        Profile profile = new Profile(intent.getBundleExtra(EXTRA_PROFILE));

        setContentView(R.layout.activity_profile_addresses);

        findViewById(R.id.back_button).setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });

        ViewGroup container = (ViewGroup) findViewById(R.id.addresses_container);

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < profile.addresses.size(); i++) {
            UserAddress address = profile.addresses.get(i);
            // Only the final index counts as last: with three addresses, only i = 2 hides its
            // separator.
            View addressView = new AddressItemViewCreator(address, i >= profile.addresses.size() - 1).createView(inflater, container);
            addressView.setOnClickListener(v -> {
                EnterAddressActivity.start(this, address, profile);
                finish();
            });
            container.addView(addressView);
        }

        View addButton = findViewById(R.id.add_button);
        // Sizes 0 to 4 enable adding. At 5 or more the button drops to half alpha and only shows
        // the warning popup.
        if (profile.addresses.size() <= 4) {
            addButton.setAlpha(1f);
            addButton.setOnClickListener(v -> {
                EnterAddressActivity.start(this, null, profile);
                finish();
            });
        } else {
            addButton.setAlpha(0.5f);
            addButton.setOnClickListener(v -> showWarningPopup(getString(R.string.overflow_address_warning)));
        }

    }

    /**
     * Passes the profile as a Bundle extra, which implementCreateContent turns back into a
     * Profile.
     */
    public static void start(Context context, Profile profile) {
        Intent intent = new Intent(context, AddressesActivity.class);
        intent.putExtra(EXTRA_PROFILE, profile.toBundle());
        context.startActivity(intent);
    }
}
