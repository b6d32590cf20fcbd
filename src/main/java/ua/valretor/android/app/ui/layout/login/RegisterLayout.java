/*
 * Builds the registration tab of the login screen. It inflates the registration form into this
 * FrameLayout, checks the email, the password, the repeated password and the consent checkbox, and
 * passes valid input to RegisterActivity. It also finishes a Google sign-in: the account's ID
 * token becomes a Firebase credential, and once Firebase signs in, a background thread looks up
 * the client bound to the Firebase user ID over HTTP. If found, it stores that client's uuid and
 * opens MainActivity; if the lookup answers 404, it falls back to registration. Every constructor
 * repeats the same setup and needs the context to be a LoginActivity, whose fragment manager,
 * dialogs and UI thread the handlers use.
 */
package ua.valretor.android.app.ui.layout.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Streams;
import android.view.Tab;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.login.LoginActivity;
import ua.valretor.android.app.ui.activity.login.RegisterActivity;
import ua.valretor.android.app.ui.fragment.registration.PoliticFragment;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.LoginButton;
import ua.valretor.android.app.ui.view.RubikEditText;
import ua.valretor.android.app.util.Simplicity;
import ua.valretor.android.app.util.ViewExtensionKt;

public class RegisterLayout extends FrameLayout implements Tab {

    /**
     * Hosting activity, taken from getContext() by every constructor; the cast throws
     * ClassCastException when this view is created under any other kind of context.
     */
    private LoginActivity activity;
    private RubikEditText emailEditText;
    private final RubikEditText passwordEditText;
    private final RubikEditText repeatPasswordEditText;
    CheckBox cbIAgree;
    TextView skipTextView;
    private LoginButton registerButton;
    /**
     * Shared FirebaseAuth instance: handleSignInGoogle signs in through it, and resultAuth reads
     * the signed-in user's UID from it.
     */
    private FirebaseAuth auth;
    /**
     * Eye icons beside the two password fields; each one toggles masking of its own field and
     * swaps its image to match.
     */
    private final ImageView showPassButton, showPassRepeatButton;
    private CallbackManager callbackManager;
    TextView tvPolitic;

    /**
     * Builds the whole form in code. It inflates layout_register without attaching it, wires every
     * listener while that child is detached, and only then adds it as this FrameLayout's single
     * child. The other three constructors run the same steps after passing their extra arguments
     * to FrameLayout.
     */
    public RegisterLayout(Context context) {
        super(context);
        activity = (LoginActivity) getContext();
        auth = FirebaseAuth.getInstance();

        // attachToRoot is false, so the inflated root is returned and added by addView at the end;
        // passing this as parent still lets the root's layout params resolve against a
        // FrameLayout.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_register, this, false);

        emailEditText = view.findViewById(R.id.email);
        ViewExtensionKt.filterWhiteSpaces(emailEditText);
        passwordEditText = view.findViewById(R.id.password_edit_text);
        repeatPasswordEditText = view.findViewById(R.id.repeat_password_edit_text);
        showPassButton = view.findViewById(R.id.show_pass_btn);
        showPassButton.setOnClickListener(v -> showHidePassRegisterLayout());
        showPassRepeatButton = view.findViewById(R.id.show_repeat_pass_btn);
        showPassRepeatButton.setOnClickListener(v -> showHideRepeatPassRegisterLayout());
        // The okay action on the email field moves focus to the password field, and from there to
        // the repeat field, so the keyboard walks through the form in order.
        emailEditText.addOnOkayListener(value -> passwordEditText.requestFocusFromTouch());
        passwordEditText.addOnOkayListener(value -> repeatPasswordEditText.requestFocusFromTouch());
        tvPolitic = view.findViewById(R.id.tvPolitic);
        cbIAgree = view.findViewById(R.id.i_agree);
        // The three spans below cover characters 42 up to but not including 68 of the i_agree
        // string. That string must be at least 68 characters long or setSpan throws
        // IndexOutOfBoundsException, so changing the text means updating all three ranges
        // together.
        SpannableString newspartme = new SpannableString(getContext().getString(R.string.i_agree));
        newspartme.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // add, not replace, places PoliticFragment over whatever llReg already shows, and
                // with no addToBackStack call the back key does not remove it.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.llReg, PoliticFragment.newInstance())
                        .commit();
            }
        }, 42, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Underline and the header color mark the same range as the clickable span, so that range
        // looks like a link.
        newspartme.setSpan(new UnderlineSpan(), 42, 68, 0);
        newspartme.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headerTextColor)), 42, 68, 0);
        tvPolitic.setText(newspartme);
        // Without LinkMovementMethod the TextView ignores taps on a ClickableSpan, and the
        // fragment would never open.
        tvPolitic.setMovementMethod(LinkMovementMethod.getInstance());

        skipTextView = view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules closing, so the activity is still usable as the context
                // for the analytics event logged next.
                activity.finish();
                ThisApp.logEvent(activity, "Старт_екран_пропуст");
            }
        });

        registerButton = view.findViewById(R.id.register_button);
        registerButton.setText(R.string.to_register_text);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and only the first failure is reported: consent first, then
                // a non-empty email and password with a matching repeat, then password length.
                if (!cbIAgree.isChecked()) {
                    Toast.makeText(activity, R.string.you_must_agree, Toast.LENGTH_LONG).show();
                } else {
                    // All comparisons use trimmed text, so leading and trailing spaces neither
                    // count toward length nor break the match; for example " abcdef" and "abcdef "
                    // match and give length 6.
                    if (!emailEditText.getText().toString().trim().isEmpty() && !passwordEditText.getText().toString().trim().isEmpty() &&
                            passwordEditText.getText().toString().trim().equals(repeatPasswordEditText.getText().toString().trim())) {
                        // Reached only when both passwords match. With "abc12" in both fields the
                        // trimmed length is 5, so this toast (at least 6 characters) is shown
                        // instead of the combined one below.
                        if (passwordEditText.getText().toString().trim().length() < 6) {
                            Toast.makeText(activity, "Пароль має містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                        } else {
                            ThisApp.logEvent(activity, "Старт_екран_реєстр_Action");
                            // The trimmed email and password are handed straight to
                            // RegisterActivity; this layout keeps no copy of them in its fields.
                            RegisterActivity.start(activity, emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                        }
                    } else {
                        // Covers an empty email, an empty password, or two password fields that
                        // differ after trimming, e.g. "abcdef" and "abcdeg".
                        Toast.makeText(activity, "Паролі мають співпадати та містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The button is left disabled here; a disabled view does not deliver clicks, so the
        // listener above runs only while the button is enabled.
        registerButton.setEnabled(false);

        // Attached last, after every listener is wired.
        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML
     * attributes.
     */
    public RegisterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (LoginActivity) getContext();
        auth = FirebaseAuth.getInstance();

        View view = activity.getLayoutInflater().inflate(R.layout.layout_register, this, false);

        emailEditText = view.findViewById(R.id.email);
        ViewExtensionKt.filterWhiteSpaces(emailEditText);
        passwordEditText = view.findViewById(R.id.password_edit_text);
        repeatPasswordEditText = view.findViewById(R.id.repeat_password_edit_text);
        showPassButton = view.findViewById(R.id.show_pass_btn);
        showPassButton.setOnClickListener(v -> showHidePassRegisterLayout());
        showPassRepeatButton = view.findViewById(R.id.show_repeat_pass_btn);
        showPassRepeatButton.setOnClickListener(v -> showHideRepeatPassRegisterLayout());
        emailEditText.addOnOkayListener(value -> passwordEditText.requestFocusFromTouch());
        passwordEditText.addOnOkayListener(value -> repeatPasswordEditText.requestFocusFromTouch());
        tvPolitic = view.findViewById(R.id.tvPolitic);
        cbIAgree = view.findViewById(R.id.i_agree);
        SpannableString newspartme = new SpannableString(getContext().getString(R.string.i_agree));
        newspartme.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.llReg, PoliticFragment.newInstance())
                        .commit();
            }
        }, 42, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newspartme.setSpan(new UnderlineSpan(), 42, 68, 0);
        newspartme.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headerTextColor)), 42, 68, 0);
        tvPolitic.setText(newspartme);
        tvPolitic.setMovementMethod(LinkMovementMethod.getInstance());
        skipTextView = view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                ThisApp.logEvent(activity, "Старт_екран_пропуст");
            }
        });

        registerButton = view.findViewById(R.id.register_button);
        registerButton.setText(R.string.to_register_text);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbIAgree.isChecked()) {
                    Toast.makeText(activity, R.string.you_must_agree, Toast.LENGTH_LONG).show();
                } else {
                    if (!emailEditText.getText().toString().trim().isEmpty() && !passwordEditText.getText().toString().trim().isEmpty() &&
                            passwordEditText.getText().toString().trim().equals(repeatPasswordEditText.getText().toString().trim())) {
                        if (passwordEditText.getText().toString().trim().length() < 6) {
                            Toast.makeText(activity, "Пароль має містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                        } else {
                            ThisApp.logEvent(activity, "Старт_екран_реєстр_Action");
                            RegisterActivity.start(activity, emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(activity, "Паролі мають співпадати та містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        registerButton.setEnabled(false);

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with a default style attribute passed on to
     * FrameLayout.
     */
    public RegisterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (LoginActivity) getContext();
        auth = FirebaseAuth.getInstance();

        View view = activity.getLayoutInflater().inflate(R.layout.layout_register, this, false);

        emailEditText = view.findViewById(R.id.email);
        ViewExtensionKt.filterWhiteSpaces(emailEditText);
        passwordEditText = view.findViewById(R.id.password_edit_text);
        repeatPasswordEditText = view.findViewById(R.id.repeat_password_edit_text);
        showPassButton = view.findViewById(R.id.show_pass_btn);
        showPassButton.setOnClickListener(v -> showHidePassRegisterLayout());
        showPassRepeatButton = view.findViewById(R.id.show_repeat_pass_btn);
        showPassRepeatButton.setOnClickListener(v -> showHideRepeatPassRegisterLayout());
        emailEditText.addOnOkayListener(value -> passwordEditText.requestFocusFromTouch());
        passwordEditText.addOnOkayListener(value -> repeatPasswordEditText.requestFocusFromTouch());
        tvPolitic = view.findViewById(R.id.tvPolitic);
        cbIAgree = view.findViewById(R.id.i_agree);
        SpannableString newspartme = new SpannableString(getContext().getString(R.string.i_agree));
        newspartme.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.llReg, PoliticFragment.newInstance())
                        .commit();
            }
        }, 42, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newspartme.setSpan(new UnderlineSpan(), 42, 68, 0);
        newspartme.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headerTextColor)), 42, 68, 0);
        tvPolitic.setText(newspartme);
        tvPolitic.setMovementMethod(LinkMovementMethod.getInstance());

        skipTextView = view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                ThisApp.logEvent(activity, "Старт_екран_пропуст");
            }
        });

        registerButton = view.findViewById(R.id.register_button);
        registerButton.setText(R.string.to_register_text);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbIAgree.isChecked()) {
                    Toast.makeText(activity, R.string.you_must_agree, Toast.LENGTH_LONG).show();
                } else {
                    if (!emailEditText.getText().toString().trim().isEmpty() && !passwordEditText.getText().toString().trim().isEmpty() &&
                            passwordEditText.getText().toString().trim().equals(repeatPasswordEditText.getText().toString().trim())) {
                        if (passwordEditText.getText().toString().trim().length() < 6) {
                            Toast.makeText(activity, "Пароль має містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                        } else {
                            ThisApp.logEvent(activity, "Старт_екран_реєстр_Action");
                            RegisterActivity.start(activity, emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(activity, "Паролі мають співпадати та містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        registerButton.setEnabled(false);

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with both a default style attribute and a
     * default style resource passed on to FrameLayout; this FrameLayout constructor exists from
     * API level 21.
     */
    public RegisterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        activity = (LoginActivity) getContext();
        auth = FirebaseAuth.getInstance();

        View view = activity.getLayoutInflater().inflate(R.layout.layout_register, this, false);

        emailEditText = view.findViewById(R.id.email);
        ViewExtensionKt.filterWhiteSpaces(emailEditText);
        passwordEditText = view.findViewById(R.id.password_edit_text);
        repeatPasswordEditText = view.findViewById(R.id.repeat_password_edit_text);
        showPassButton = view.findViewById(R.id.show_pass_btn);
        showPassButton.setOnClickListener(v -> showHidePassRegisterLayout());
        showPassRepeatButton = view.findViewById(R.id.show_repeat_pass_btn);
        showPassRepeatButton.setOnClickListener(v -> showHideRepeatPassRegisterLayout());
        emailEditText.addOnOkayListener(value -> passwordEditText.requestFocusFromTouch());
        passwordEditText.addOnOkayListener(value -> repeatPasswordEditText.requestFocusFromTouch());
        tvPolitic = view.findViewById(R.id.tvPolitic);
        cbIAgree = view.findViewById(R.id.i_agree);
        SpannableString newspartme = new SpannableString(getContext().getString(R.string.i_agree));
        newspartme.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.llReg, PoliticFragment.newInstance())
                        .commit();
            }
        }, 42, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newspartme.setSpan(new UnderlineSpan(), 42, 68, 0);
        newspartme.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headerTextColor)), 42, 68, 0);
        tvPolitic.setText(newspartme);
        tvPolitic.setMovementMethod(LinkMovementMethod.getInstance());
        skipTextView = view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                ThisApp.logEvent(activity, "Старт_екран_пропуст");
            }
        });

        registerButton = view.findViewById(R.id.register_button);
        registerButton.setText(R.string.to_register_text);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbIAgree.isChecked()) {
                    Toast.makeText(activity, R.string.you_must_agree, Toast.LENGTH_LONG).show();
                } else {
                    if (!emailEditText.getText().toString().trim().isEmpty() && !passwordEditText.getText().toString().trim().isEmpty() &&
                            passwordEditText.getText().toString().trim().equals(repeatPasswordEditText.getText().toString().trim())) {
                        if (passwordEditText.getText().toString().trim().length() < 6) {
                            Toast.makeText(activity, "Пароль має містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                        } else {
                            ThisApp.logEvent(activity, "Старт_екран_реєстр_Action");
                            RegisterActivity.start(activity, emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(activity, "Паролі мають співпадати та містити принаймні 6 символів", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        registerButton.setEnabled(false);

        addView(view);
    }

    /**
     * Tab label for this page, read from resources on each call.
     */
    @Override
    public String getTitle() {
        return getContext().getString(R.string.tab_title_register);
    }

    /**
     * Hides the skip link while the soft keyboard is up, and onKeyboardHidden restores it; GONE
     * also removes it from layout, so the form gets that space.
     */
    public void onKeyboardShown() {
        skipTextView.setVisibility(View.GONE);
    }

    public void onKeyboardHidden() {
        skipTextView.setVisibility(View.VISIBLE);
    }

    /**
     * FrameLayout draws later children over earlier ones, so the name layout covers the
     * registration form while the form stays attached underneath.
     */
    private void toName() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_register_name, this, false);
        addView(view);
    }


    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * getResult with ApiException.class rethrows a failed sign-in as that checked exception, which
     * is logged and ends the call. On success, the account's ID token becomes a Google credential
     * for Firebase, and the sign-in result goes to resultAuth.
     */
    public void handleSignInGoogle(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // The access-token argument is null; the ID token alone identifies the Google account
            // to Firebase.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

            auth.signInWithCredential(credential).addOnCompleteListener(resultAuth);

        } catch (ApiException e) {
            Timber.w(e, "handleSignInGoogle");
        }
    }

    /**
     * Field initializers run before constructor bodies, so this listener exists before
     * handleSignInGoogle can be called. Play services calls a listener added without an executor
     * on the main thread. The success branch therefore moves the network lookup to a new thread
     * and posts each UI step back with runOnUiThread, while the failure branch shows its dialogs
     * directly.
     */
    private OnCompleteListener<AuthResult> resultAuth = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(final Task<AuthResult> task) {
            if (task.isSuccessful()) {
                // After a successful sign-in a current user is set, and its UID becomes a path
                // segment of the lookup URL.
                final String fireId = auth.getCurrentUser().getUid();
                Timber.d("Firebase ID: %s", fireId);
                new Thread(() -> {
                    try {
                        // The token query parameter and the Authorization header below carry
                        // values that Simplicity.coolLocDoc returns for the literal arguments.
                        String curl = "https://www.postal-api.example/ecom/0.0.1/clients/firebase-id/" + fireId + "?token="
                                + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
                        // A blocking GET with caching off; the response body is parsed as a JSON
                        // object whose uuid field becomes the stored user ID.
                        JSONObject object = Streams.getJsonObject(curl, activity, Streams.MODE_NO_CACHE, "GET", null, new String[]{
                                "Content-Type", "application/json",
                                "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                        // The uuid is stored through Profile before MainActivity starts, so the
                        // main screen opens with the ID already saved.
                        Profile.setUserId((String) object.get("uuid"), activity);
                        activity.runOnUiThread(() -> MainActivity.startAfterLogin(activity));
                    } catch (IOException | JSONException e) {
                        Timber.w(e);
                        activity.runOnUiThread(() -> activity.showErrorLoginPopup(R.string.txt_error_login));
                    } catch (HttpException e) {
                        // No client is bound to this Firebase account yet: continue with registration
                        if (e.responseCode == 404) {
                            // The email comes from the signed-in Firebase user. RegisterActivity
                            // gets an empty password, since this path signed in with a Google
                            // credential and has no password to pass.
                            final String email = task.getResult().getUser().getEmail();
                            activity.runOnUiThread(() -> RegisterActivity.start(activity, email, ""));
                        } else {
                            activity.runOnUiThread(() -> activity.showErrorLoginPopup(R.string.txt_error_login));
                        }
                    }
                }).start();
            } else {
                // A collision means the email already belongs to a Firebase account with a
                // different sign-in method, and is shown in a dialog whose only button dismisses
                // it; any other failure gets the unknown-error popup.
                if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    Timber.w((FirebaseAuthUserCollisionException) task.getException());

                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.error))
                            .setMessage(activity.getString(R.string.error_firebase_collision)).setPositiveButton(activity.getString(R.string.btn_ok),
                                    (dialog1, which) -> dialog1.dismiss()).create();
                    dialog.show();
                } else {
                    activity.showErrorLoginPopup(R.string.txt_error_unknown);
                }
            }
        }
    };

    /**
     * Leaves an empty field editable. Otherwise it makes the field read-only by removing
     * focusability, enabled state, cursor and key listener, and clears the background so the field
     * reads as plain text.
     */
    private void disableEditText(EditText editText) {
        if (TextUtils.isEmpty(editText.getEditableText().toString())) {
            return;
        }
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Asks the Graph API, asynchronously, for the token owner's id, name, email and a
     * 200-pixel-wide picture. The callback reads name and email, falls back to empty strings when
     * a key is absent, and logs the email.
     */
    private void getUserData(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
            try {
                String name = "";
                if (object.has("name")) {
                    name = object.getString("name");
                }
                String email = "";
                if (object.has("email")) {
                    email = object.getString("email");
                }
                Timber.d("Email: %s", email);
            } catch (JSONException e) {
                Timber.w(e, "getUserData");
            }
        });
        Bundle parameters = new Bundle();
        // The fields parameter limits the response to the listed values.
        parameters.putString("fields", "id,name,email,picture.width(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Decides by comparing with the shared PasswordTransformationMethod instance. Masked text
     * becomes visible and the icon becomes show_pass; any other method is replaced by masking,
     * with the hide_pass icon. Two taps return a masked field to its masked state.
     */
    private void showHidePassRegisterLayout() {
        if (passwordEditText.getTransformationMethod().equals((PasswordTransformationMethod.getInstance()))) {
            showPassButton.setImageResource(R.drawable.show_pass);
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            showPassButton.setImageResource(R.drawable.hide_pass);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Same toggle as showHidePassRegisterLayout, for the repeat field and its own icon, so the two
     * fields switch independently.
     */
    private void showHideRepeatPassRegisterLayout() {
        if (repeatPasswordEditText.getTransformationMethod().equals((PasswordTransformationMethod.getInstance()))) {
            showPassRepeatButton.setImageResource(R.drawable.show_pass);
            repeatPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            showPassRepeatButton.setImageResource(R.drawable.hide_pass);
            repeatPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
