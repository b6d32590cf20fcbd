/*
 * Builds the settings screen: a dark-mode switch stored in Settings and applied through
 * AppCompatDelegate, a font-size label, buttons to other screens, external pages, a call and an
 * email, and account actions shown only when Profile has a user id. Logout clears messaging,
 * Firebase, Facebook and Google sessions, the address file and profile preferences, then restarts
 * the main screen. Account removal runs the same logout and then sends a DELETE for the captured
 * id on a background thread.
 */
package ua.valretor.android.app.ui.main.profile.settings;

import android.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Bundles;
import android.util.Streams;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Settings;
import ua.valretor.android.app.model.useraddress.ParseUserAddressesFromResponseKt;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.main.profile.FontSizeActivity;
import ua.valretor.android.app.util.Simplicity;

public class SettingsActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);

        //Button back
        findViewById(R.id.back_button).setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });

        //Dark mode
        SwitchCompat darkModeSwitch = findViewById(R.id.darkMode);
        // The switch starts checked when the stored preference is on or the current configuration
        // is in night mode; for example, a stored false with the system in night mode still shows
        // it checked.
        if (Settings.getDayNightMode(this.getApplicationContext()) || currentPhoneColorTheme() == Configuration.UI_MODE_NIGHT_YES) {
            darkModeSwitch.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the state does not
        // write the preference; each toggle saves the choice, then sets the default night mode,
        // which applies across the app's activities.
        darkModeSwitch.setOnCheckedChangeListener((button, ignored) -> {
            if (button.isChecked()) {
                Settings.setDayNightMode(this.getApplicationContext(), true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                Settings.setDayNightMode(this.getApplicationContext(), false);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        });

        //Font size
        TextView fontSizeTextView = findViewById(R.id.font_size_textview);
        // Stored as FONT_SIZE_STANDARD, FONT_SIZE_LARGE or FONT_SIZE_HUGE. Any other value throws AssertionError and this
        // screen fails to open.
        byte fontSize = Settings.getFontSize(this);
        if (fontSize == Settings.FONT_SIZE_STANDARD) {
            fontSizeTextView.setText(R.string.font_size_standard);
        } else if (fontSize == Settings.FONT_SIZE_LARGE) {
            fontSizeTextView.setText(R.string.font_size_large);
        } else if (fontSize == Settings.FONT_SIZE_HUGE) {
            fontSizeTextView.setText(R.string.font_size_huge);
        } else {
            throw new AssertionError("fontSize == " + fontSize);
        }
        findViewById(R.id.font_size_button).setOnClickListener(view -> {
            FontSizeActivity.start(this);
        });

        //FAQ
        findViewById(R.id.faq_button).setOnClickListener(view -> {
            // FaqActivity has no start helper, so it is opened with an explicit intent built here.
            Intent intent = new Intent(this, FaqActivity.class);
            startActivity(intent);
        });

        //Call
        findViewById(R.id.call_button).setOnClickListener(view ->
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, new PermissionsRequestCallback() {
                    @Override
                    public void onGranted() {
                        // ACTION_CALL dials at once and needs CALL_PHONE, so the intent is built
                        // only after the permission is granted; a denial does nothing.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0 800 000 000"));
                        startActivity(callIntent);
                    }

                    @Override
                    public void onDenied() {

                    }
                })
        );

        //Write
        findViewById(R.id.write_button).setOnClickListener(view -> {
            // ACTION_SENDTO with a mailto URI keeps the chooser to apps that handle email
            // addresses; subject and body are fixed literal texts.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@post.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            intent.putExtra(Intent.EXTRA_TEXT, "Body");
            startActivity(Intent.createChooser(intent, "Send email..."));
        });

        //Privacy policy
        findViewById(R.id.privacy_policy_button).setOnClickListener(view ->
            PrivacyPolicyActivity.start(this)
        );

        //Post site
        findViewById(R.id.ukrpost_site_button).setOnClickListener(view -> {
            // Opens the page in whatever app handles ACTION_VIEW for web links; the query adds the
            // standard utm campaign parameters.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.post.example/?utm_source=up_app&utm_medium=profile_button"));
            startActivity(intent);
        });

        //Facebook
        findViewById(R.id.facebook_button).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.facebook.com/postservice"));
            startActivity(intent);
        });

        //Instagram
        findViewById(R.id.instagram_button).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.instagram.com/postservice/"));
            startActivity(intent);
        });

        //About app
        findViewById(R.id.about_app_button).setOnClickListener(view -> {
            AboutAppActivity.start(this);
        });

        //About us
        findViewById(R.id.about_us_button).setOnClickListener(view -> {
            AboutUsActivity.start(this);
        });

        //Remove account
        View removeAccountButton = findViewById(R.id.remove_account_button);
        // The id is read once and captured by the click listener, so the dialog acts on the
        // account that was signed in when this screen was built.
        String userId = Profile.getUserId(this);
        // A null id means no signed-in user, so removal is hidden; a GONE view gets no clicks even
        // though the listener is set.
        if (userId == null) {
            removeAccountButton.setVisibility(View.GONE);
        } else {
            removeAccountButton.setVisibility(View.VISIBLE);
        }
        removeAccountButton.setOnClickListener(view -> buildAlertDialogRemoveAccount(this, userId));

        //Logout
        View logoutButton = findViewById(R.id.logout_button);
        // Uses the same null-id rule as the remove button, so both buttons show or hide together.
        if (Profile.getUserId(this) == null) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
        logoutButton.setOnClickListener(v -> logOutAction());
    }

    /**
     * Masks uiMode down to its night bits so the result can be compared directly with
     * UI_MODE_NIGHT_YES; without the mask, the UI-type bits would make that equality fail.
     */
    private int currentPhoneColorTheme() {
        return this.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * The topic name and the address file both read Profile.getUserId, so those steps stay ahead
     * of Profile.logout; the main screen is started last, after all local state is cleared.
     */
    private void logOutAction() {
        // discard firebase id
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Unsubscribes from the per-user topic, e.g. id 42 gives the topic android_42.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("android_" + Profile.getUserId(this));

        // log out google & facebook
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();

        // Google sign out
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .requestId()
                    .build());
            mGoogleSignInClient.signOut();
        }

        ParseUserAddressesFromResponseKt.deleteUserAddressFile(Profile.getUserId(this), this);

        Profile.logout(this);
        Profile.removePrefIsFirebaseIdSent(this);
        Profile.removeIsSubscribedToPersonalNotifications(this);

        Bundles.stringDestroySharedPreferences("messageData", this);
        MainActivity.startAfterLogout(this);
    }

    /**
     * Shows a cancellable confirm dialog: accept logs out locally and then sends the DELETE on a
     * new thread, while reject only cancels. The context argument serves the network call and the
     * toast, and the builder uses this activity.
     */
    private void buildAlertDialogRemoveAccount(final Context context, String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remove_account_dialog_title);

        builder.setMessage(R.string.remove_account_dialog_message)
                .setCancelable(true)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logOutAction();
                        // Network I/O on the main thread throws NetworkOnMainThreadException, so
                        // the request runs on its own thread. A failure is reported with a toast;
                        // the local logout has already happened either way.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // The path carries the captured user id, and both the query
                                    // token and the Authorization header come from
                                    // Simplicity.coolLocDoc; the request skips the cache, uses
                                    // DELETE and sends no body.
                                    Streams.getString("https://www.post.example/ecom/0.0.1/clients/" + userId + "?token="
                                                    + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                                            context, Streams.MODE_NO_CACHE, "DELETE", null, new String[]{
                                            "Content-Type", "application/json",
                                            "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                                } catch (IOException | HttpException e) {
                                    e.printStackTrace();
                                    // An HttpException maps to the server-error text and an
                                    // IOException to the no-connection text; the toast goes
                                    // through runOnUiThread because this thread has no Looper to
                                    // show it.
                                    runOnUiThread(() -> Toast.makeText(context.getApplicationContext(),
                                            e instanceof HttpException ? R.string.server_error_we_work : R.string.no_connection,
                                            Toast.LENGTH_LONG).show());
                                }
                            }
                        };
                        thread.start();
                    }
                })
                .setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Launches settings with an explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

}
