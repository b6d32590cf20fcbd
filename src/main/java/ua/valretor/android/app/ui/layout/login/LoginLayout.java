/*
 * Builds the login tab: a FrameLayout that inflates the login form and wires up email and password
 * sign-in, Facebook and Google sign-in, password reset and a skip link. All three sign-in routes
 * produce a Firebase Authentication task, and each task reports to the shared resultAuth listener.
 * On success, that listener looks up the app's own user id from the Firebase uid over HTTP on a
 * background thread. It stores the id with Profile and opens MainActivity. Failures become popups
 * or dialogs on the hosting LoginActivity. The host forwards Facebook activity results through
 * getCallbackManager and calls the keyboard methods to show or hide the skip link.
 */
package ua.valretor.android.app.ui.layout.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.util.Streams;
import android.view.Tab;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.useraddress.BasicResponse;
import ua.valretor.android.app.model.useraddress.ForgotPasswordKt;
import ua.valretor.android.app.ui.activity.login.LoginActivity;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.view.RubikEditText;
import ua.valretor.android.app.util.Constants;
import ua.valretor.android.app.util.MSHelperKt;
import ua.valretor.android.app.util.Simplicity;
import ua.valretor.android.app.util.ViewExtensionKt;

/**
 * Implements Tab, whose only shown member is getTitle. The four constructors build the same widget
 * tree with the same listeners, so any change to the form has to be made in all four of them.
 */
public class LoginLayout extends FrameLayout implements Tab {
    /**
     * Simple class name, used as the log tag in getUserData and in the token clipboard helper.
     */
    private static final String TAG = LoginLayout.class.getSimpleName();

    /**
     * Created in each constructor and registered with the SDK LoginButton. The Facebook SDK
     * delivers the login result to the registered callback only when the host activity passes its
     * onActivityResult data to this manager.
     */
    private CallbackManager callbackManager;
    /**
     * Field initializers run right after the super constructor returns, so getContext() already
     * holds the context passed in. That context must be a LoginActivity, or this cast throws
     * ClassCastException during construction. Every listener uses this field for popups, analytics
     * events and starting activities.
     */
    private LoginActivity activity=(LoginActivity) getContext();
    /**
     * Set to the default FirebaseAuth instance in every constructor. resultAuth reads the
     * signed-in user from it after a successful task.
     */
    private FirebaseAuth auth;
    /**
     * Assigned during construction; onKeyboardHidden and onKeyboardShown toggle it, so they must
     * not run before a constructor has finished.
     */
    TextView skipTextView;


    /**
     * Programmatic constructor; the three other constructors repeat this body step for step.
     */
    public LoginLayout(@NonNull Context context) {
        super(context);
        // Inflates with this layout as the parent but without attaching, so the root's XML layout
        // params are resolved for a FrameLayout. The tree is added only at the end, after every
        // listener is wired.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_login, this, false);
        auth = FirebaseAuth.getInstance();
        View facebookButton= view.findViewById(R.id.bFacebookN);
        LoginButton facebookLoginButton = view.findViewById(R.id.bFacebook);
        // The visible styled button forwards its click to the SDK LoginButton, which starts the
        // Facebook login flow. The analytics event is logged before the flow starts.
        facebookButton.setOnClickListener((View v)->{
            ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
            facebookLoginButton.performClick();
        });
        // Requests the email permission in addition to the public profile. getUserData later reads
        // the email field, which is only returned when that permission was granted.
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // On success, the Graph profile request is started asynchronously and is not awaited. The
        // same access token is then exchanged for a Firebase credential, whose sign-in task goes
        // to resultAuth.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Timber.d("Token received");
                getUserData(accessToken);
                AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                auth.signInWithCredential(credential).addOnCompleteListener(resultAuth);
            }

            @Override
            public void onCancel() {
                // Cancel and error only log; no popup is shown and the form stays as it was.
                Timber.d("Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.d(exception, "Error: %s", exception.getMessage());
            }
        });

        RubikEditText loginEditText = view.findViewById(R.id.phone_postid_edit_text);
        RubikEditText passwordEditText = view.findViewById(R.id.password_edit_text);
        // Pressing the keyboard's confirm action in the login field moves focus to the password
        // field.
        loginEditText.addOnOkayListener(s -> passwordEditText.requestFocusFromTouch());
        // Only the login field passes through filterWhiteSpaces; the password field keeps whatever
        // the user types until it is trimmed on submit.
        ViewExtensionKt.filterWhiteSpaces(loginEditText);
        TextView forgotPassword=view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password reset reuses the login field. The trimmed text must be non-empty and
                // match Patterns.EMAIL_ADDRESS, so input without an @ shows the hint popup instead
                // of making a request.
                String sEmail = loginEditText.getText().toString().trim();
                if (!sEmail.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
                    // The reset request is a blocking call, so it runs on a new thread. Each valid
                    // click starts its own thread.
                    Thread forgotPasswordThread=new Thread() {
                        @Override
                        public void run() {
                            try {
                                BasicResponse response= ForgotPasswordKt.forgotPassword(activity,sEmail);
                                // A non-null response with a non-empty message has that message
                                // shown verbatim. A null response or an empty message falls back
                                // to the generic unknown-error text.
                                if(response!=null && !TextUtils.isEmpty(response.getMassage())){
                                    activity.showErrorLoginPopup(response.getMassage());
                                }else {
                                    activity.showErrorLoginPopup(R.string.txt_error_unknown);
                                }

                            }catch (Exception ex){
                                // Any exception from the request or from showing the popup is
                                // passed to the activity's handleExErrors.
                                activity.handleExErrors(ex);
                            }
                        }
                    };
                    forgotPasswordThread.start();
                } else {
                    activity.showErrorLoginPopup(R.string.txt_forgot_password_hint);
                }

            }
        });
        skipTextView= view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules the activity to close, so the activity is still usable
                // as the context for the analytics call that follows.
                activity.finish();
                ThisApp.logEvent(activity,"Старт_екран_пропуст");
            }
        });
        ua.valretor.android.app.ui.view.LoginButton enterButton = view.findViewById(R.id.enter_button);
        enterButton.setText(R.string.enter_text);
        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first and returns early, so at most one popup appears per
                // click. For example, with both fields empty, only login_not_empty is shown.
                String login = loginEditText.getText().toString().trim();
                if(login.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.login_not_empty);
                    return;
                }
                // Trimming the password means leading or trailing spaces are removed before it is
                // sent to Firebase.
                String password = passwordEditText.getText().toString().trim();
                if(password.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.password_not_empty);
                    return;
                }
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                // The login text is passed to Firebase as an email; Firebase's own validation
                // message is mapped to a popup in resultAuth.
                auth.signInWithEmailAndPassword(login, password)
                        .addOnCompleteListener(resultAuth);
            }
        });
        View googleButton = view.findViewById(R.id.bGoogleN);
        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for an ID token issued for the web client id, because handleSignInGoogle
                // builds the Firebase credential from that token. Email and account id are
                // requested as well.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .requestId()
                        .build();
                // A new client is built on every click from the freshly built options.
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                GoogleSignIn.getLastSignedInAccount(activity);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                // The host activity must route results with request code RC_SIGN_IN into
                // handleSignInGoogle. Otherwise a Google sign-in never reaches Firebase.
                activity.startActivityForResult(signInIntent, Constants.RC_SIGN_IN);

            }
        });
        // When Google Play services are unavailable, the Google button is made INVISIBLE, which
        // keeps its space in the layout so the other controls do not shift.
        if (!MSHelperKt.isGmsAvailable(activity)) {
            googleButton.setVisibility(INVISIBLE);
        }


        // Attaches the fully wired tree as this FrameLayout's only child.
        addView(view);
    }

    /**
     * Constructor used when the layout is inflated from XML. The body repeats the one-argument
     * constructor, so the notes there apply here too.
     */
    public LoginLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_login, this, false);
        auth = FirebaseAuth.getInstance();
        View facebookButton= view.findViewById(R.id.bFacebookN);
        LoginButton facebookLoginButton = view.findViewById(R.id.bFacebook);
        facebookButton.setOnClickListener((View v)->{
            ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
            facebookLoginButton.performClick();
        });




        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Timber.d("Token received");
               getUserData(accessToken);
                AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                auth.signInWithCredential(credential).addOnCompleteListener(resultAuth);
            }

            @Override
            public void onCancel() {
                Timber.d("Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.d(exception, "Error: %s", exception.getMessage());
            }
        });

        RubikEditText loginEditText = view.findViewById(R.id.phone_postid_edit_text);
        RubikEditText passwordEditText = view.findViewById(R.id.password_edit_text);
        loginEditText.addOnOkayListener(s -> passwordEditText.requestFocusFromTouch());
        ViewExtensionKt.filterWhiteSpaces(loginEditText);
        TextView forgotPassword=view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sEmail = loginEditText.getText().toString().trim();
                if (!sEmail.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
                    Thread forgotPasswordThread=new Thread() {
                        @Override
                        public void run() {
                            try {
                                BasicResponse response= ForgotPasswordKt.forgotPassword(activity,sEmail);
                                if(response!=null && !TextUtils.isEmpty(response.getMassage())){
                                    activity.showErrorLoginPopup(response.getMassage());
                                }else {
                                    activity.showErrorLoginPopup(R.string.txt_error_unknown);
                                }

                            }catch (Exception ex){
                                activity.handleExErrors(ex);
                            }
                        }
                    };
                    forgotPasswordThread.start();
                } else {
                    activity.showErrorLoginPopup(R.string.txt_forgot_password_hint);
                }

            }
        });
        skipTextView= view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                ThisApp.logEvent(activity,"Старт_екран_пропуст");
            }
        });
        ua.valretor.android.app.ui.view.LoginButton enterButton = view.findViewById(R.id.enter_button);
        enterButton.setText(R.string.enter_text);
        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String login = loginEditText.getText().toString().trim();
                if(login.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.login_not_empty);
                    return;
                }
                String password = passwordEditText.getText().toString().trim();
                if(password.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.password_not_empty);
                    return;
                }
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                auth.signInWithEmailAndPassword(login, password)
                        .addOnCompleteListener(resultAuth);
            }
        });
        View googleButton = view.findViewById(R.id.bGoogleN);
        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .requestId()
                        .build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                GoogleSignIn.getLastSignedInAccount(activity);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                activity.startActivityForResult(signInIntent, Constants.RC_SIGN_IN);

            }
        });
        if (!MSHelperKt.isGmsAvailable(activity)) {
            googleButton.setVisibility(INVISIBLE);
        }




        addView(view);
    }

    /**
     * Constructor with a default style attribute. The body repeats the one-argument constructor
     * exactly.
     */
    public LoginLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_login, this, false);
        auth = FirebaseAuth.getInstance();
        View facebookButton= view.findViewById(R.id.bFacebookN);
        LoginButton facebookLoginButton = view.findViewById(R.id.bFacebook);
        facebookButton.setOnClickListener((View v)->{
            ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
            facebookLoginButton.performClick();
        });
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Timber.d("Token received");
                getUserData(accessToken);
                AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                auth.signInWithCredential(credential).addOnCompleteListener(resultAuth);
            }

            @Override
            public void onCancel() {
                Timber.d("Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.d(exception, "Error: %s", exception.getMessage());
            }
        });

        RubikEditText loginEditText = view.findViewById(R.id.phone_postid_edit_text);
        RubikEditText passwordEditText = view.findViewById(R.id.password_edit_text);
        loginEditText.addOnOkayListener(s -> passwordEditText.requestFocusFromTouch());
        ViewExtensionKt.filterWhiteSpaces(loginEditText);
        TextView forgotPassword=view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sEmail = loginEditText.getText().toString().trim();
                if (!sEmail.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
                    Thread forgotPasswordThread=new Thread() {
                        @Override
                        public void run() {
                            try {
                                BasicResponse response= ForgotPasswordKt.forgotPassword(activity,sEmail);
                                if(response!=null && !TextUtils.isEmpty(response.getMassage())){
                                    activity.showErrorLoginPopup(response.getMassage());
                                }else {
                                    activity.showErrorLoginPopup(R.string.txt_error_unknown);
                                }

                            }catch (Exception ex){
                                activity.handleExErrors(ex);
                            }
                        }
                    };
                    forgotPasswordThread.start();
                } else {
                    activity.showErrorLoginPopup(R.string.txt_forgot_password_hint);
                }

            }
        });
        skipTextView= view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                ThisApp.logEvent(activity,"Старт_екран_пропуст");
            }
        });
        ua.valretor.android.app.ui.view.LoginButton enterButton = view.findViewById(R.id.enter_button);
        enterButton.setText(R.string.enter_text);
        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String login = loginEditText.getText().toString().trim();
                if(login.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.login_not_empty);
                    return;
                }
                String password = passwordEditText.getText().toString().trim();
                if(password.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.password_not_empty);
                    return;
                }
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                auth.signInWithEmailAndPassword(login, password)
                        .addOnCompleteListener(resultAuth);
            }
        });
        View googleButton = view.findViewById(R.id.bGoogleN);
        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .requestId()
                        .build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                GoogleSignIn.getLastSignedInAccount(activity);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                activity.startActivityForResult(signInIntent, Constants.RC_SIGN_IN);

            }
        });
        if (!MSHelperKt.isGmsAvailable(activity)) {
            googleButton.setVisibility(INVISIBLE);
        }





        addView(view);
    }

    /**
     * Four-argument constructor that also takes a default style resource. The body is the same as
     * the other constructors.
     */
    public LoginLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_login, this, false);
        auth = FirebaseAuth.getInstance();
        View facebookButton= view.findViewById(R.id.bFacebookN);
        LoginButton facebookLoginButton = view.findViewById(R.id.bFacebook);
        facebookButton.setOnClickListener((View v)->{
            ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
            facebookLoginButton.performClick();
        });
        facebookLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Timber.d("Token received");
                getUserData(accessToken);
                AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                auth.signInWithCredential(credential).addOnCompleteListener(resultAuth);
            }

            @Override
            public void onCancel() {
                Timber.d("Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.d(exception, "Error: %s", exception.getMessage());
            }
        });

        RubikEditText loginEditText = view.findViewById(R.id.phone_postid_edit_text);
        RubikEditText passwordEditText = view.findViewById(R.id.password_edit_text);
        loginEditText.addOnOkayListener(s -> passwordEditText.requestFocusFromTouch());
        ViewExtensionKt.filterWhiteSpaces(loginEditText);
        TextView forgotPassword=view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sEmail = loginEditText.getText().toString().trim();
                if (!sEmail.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
                    Thread forgotPasswordThread=new Thread() {
                        @Override
                        public void run() {
                            try {
                                BasicResponse response= ForgotPasswordKt.forgotPassword(activity,sEmail);
                                if(response!=null && !TextUtils.isEmpty(response.getMassage())){
                                    activity.showErrorLoginPopup(response.getMassage());
                                }else {
                                    activity.showErrorLoginPopup(R.string.txt_error_unknown);
                                }

                            }catch (Exception ex){
                                activity.handleExErrors(ex);
                            }
                        }
                    };
                    forgotPasswordThread.start();
                } else {
                    activity.showErrorLoginPopup(R.string.txt_forgot_password_hint);
                }

            }
        });
        skipTextView= view.findViewById(R.id.skip_text_view);
        skipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                ThisApp.logEvent(activity,"Старт_екран_пропуст");
            }
        });
        ua.valretor.android.app.ui.view.LoginButton enterButton = view.findViewById(R.id.enter_button);
        enterButton.setText(R.string.enter_text);
        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String login = loginEditText.getText().toString().trim();
                if(login.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.login_not_empty);
                    return;
                }
                String password = passwordEditText.getText().toString().trim();
                if(password.isEmpty()) {
                    activity.showErrorLoginPopup(R.string.password_not_empty);
                    return;
                }
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                auth.signInWithEmailAndPassword(login, password)
                        .addOnCompleteListener(resultAuth);
            }
        });
        View googleButton = view.findViewById(R.id.bGoogleN);
        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .requestId()
                        .build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                GoogleSignIn.getLastSignedInAccount(activity);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                ThisApp.logEvent(activity,"Старт_екран_вхід_Action");
                activity.startActivityForResult(signInIntent, Constants.RC_SIGN_IN);

            }
        });
        if (!MSHelperKt.isGmsAvailable(activity)) {
            googleButton.setVisibility(INVISIBLE);
        }


        addView(view);

    }
    /**
     * Supplies the localized tab title for the Tab interface, read from resources each time it is
     * called.
     */
    @Override
    public String getTitle() {
        return getContext().getString(R.string.tab_title_login);
    }

    /**
     * Shows the skip link again once the keyboard is gone.
     */
    public void onKeyboardHidden() {
        skipTextView.setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the skip link stops taking space while the keyboard is open.
     */
    public void onKeyboardShown() {
        skipTextView.setVisibility(GONE);
    }

    /**
     * Exposed so the host activity can forward Facebook activity results into the callback
     * registered in the constructor.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    
    }
    /**
     * Starts an asynchronous Graph "me" request with the Facebook token. The callback only reads
     * the name and email and logs the email; nothing is stored. getString throws JSONException
     * when a field is absent, for example when no email was granted, and that is only logged as a
     * warning.
     */
    private void getUserData(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,  (object,  response) -> {
            // Get facebook data from login
            try {
                object.getString("name");
                String email = object.getString("email");
                Timber.tag(TAG).i("Email: %s", email);
            } catch (JSONException e) {
                Timber.w(e);
            }
        });
        Bundle parameters = new Bundle();
        // Asks for the id, name, email and a 200-pixel-wide picture; the callback reads only name
        // and email.
        parameters.putString("fields", "id,name,email,picture.width(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /**
     * Shared completion listener for the email, Facebook and Google sign-in tasks. As a field
     * initializer, it is assigned before any constructor body runs, so the listeners wired there
     * never see it as null. It reads auth only when a task completes.
     */
    private OnCompleteListener<AuthResult> resultAuth=new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {

            // On success, the Firebase uid must be resolved to the app's own user id before the
            // main screen can open. That lookup is a blocking HTTP call, so it moves off the main
            // thread.
            if (task.isSuccessful()) {
                String userId=auth.getCurrentUser().getUid();
                Timber.d("Firebase ID:%s",userId);
                // Runs the lookup and the steps that depend on its result in order. Only
                // IOException, JSONException and HttpException are caught here.
                Thread t = new Thread(()-> {
                    try {

                            // Blocking GET with no caching. The Firebase uid goes into the request
                            // path, and the token query value and the Authorization header both
                            // come from Simplicity.coolLocDoc. The header array alternates header
                            // names and values.
                            JSONObject json=Streams
                                    .getJsonObject("https://www.postal.example/ecom/0.0.1/clients/firebase-id/"+userId+"?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"), activity, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I") });
                            // The uuid field of the response becomes the app user id.
                            // JSONObject.get throws JSONException if the field is missing, which
                            // leads to the unknown-error popup.
                            String u=(String) json.get("uuid");
                            // The id is stored before MainActivity starts, so the main screen can
                            // read it on launch.
                            Profile.setUserId(u,activity);
                            putFirebaseTokenToDatabase(activity,userId);
                            // Starting the next screen is posted to the UI thread. The push
                            // subscription call below then runs on this background thread with the
                            // same id, without waiting for the screen change.
                            activity.runOnUiThread(()-> MainActivity.startAfterLogin(activity));
                            activity.addPushAvailabilityStatusAndSubscribeToTopics(u);

                    } catch (IOException e) {
                        // IO and JSON failures are logged and the user gets an error popup on the
                        // login screen.
                        Timber.w(e,"resultAuth");
                        activity.runOnUiThread(()-> activity.showErrorLoginPopup(R.string.txt_error_login));

                    } catch (JSONException e) {
                        Timber.w(e,"resultAuth");
                        activity.runOnUiThread(()-> activity.showErrorLoginPopup(R.string.txt_error_unknown));
                    } catch (HttpException e) {
                        // HTTP failures are split by status: 404, where the server has no client
                        // for this uid, shows txt_login_failed; any other code, such as 500, shows
                        // txt_error_login.
                        if(e.responseCode==404){
                            activity.runOnUiThread(()-> activity.showErrorLoginPopup(R.string.txt_login_failed));

                        }else {
                            activity.runOnUiThread(()-> activity.showErrorLoginPopup(R.string.txt_error_login));
                        }
                    }
                });
                t.start();

            }  else  if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                // Duplicate email exception.
                FirebaseAuthUserCollisionException e = (FirebaseAuthUserCollisionException) task.getException();
                Timber.w( e);
                // Shows a dialog on the login activity whose only action, OK, dismisses it; no
                // popup is shown and no other sign-in is attempted.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.error))
                        .setMessage(activity.getString(R.string.error_firebase_collision))
                        .setPositiveButton(activity.getString(R.string.btn_ok), (dialog, which) -> {
                            dialog.dismiss();
                        });
                builder.create().show();

            }else {
                // Every other failure is first reported to CrashReportingTree at ERROR priority,
                // then mapped to a popup.
                new ThisApp.CrashReportingTree().log(Log.ERROR,task.getException());
                String errorText=task.getException().getMessage();
                // Maps failures by searching Firebase's exception message for known substrings,
                // checked in order. For example, "The password is invalid or the user does not
                // have a password." fails the first check and matches the second, giving
                // password_error. A null message or unmatched text gives the unknown-error popup.
                if(errorText!=null && task.getException().getMessage().contains("The email address is badly formatted.")) {
                    activity.showErrorLoginPopup(R.string.email_error);
                }else if(errorText!=null && task.getException().getMessage().contains("The password is invalid or the user does not have a password.")) {
                    activity.showErrorLoginPopup(R.string.password_error);
                }else if(errorText!=null && task.getException().getMessage().contains("There is no user record corresponding")) {
                    activity.showErrorLoginPopup(R.string.user_error);
                }else {
                    activity.showErrorLoginPopup(R.string.txt_error_unknown);
                }
            }
        }
    };
    /**
     * Called by the host with the result of the RC_SIGN_IN intent. It turns the Google
     * account into a Firebase credential.
     */
    public void handleSignInGoogle(Task<GoogleSignInAccount> task) {

        // task.getResult(ApiException.class) rethrows the sign-in failure as ApiException,
        // including when the user cancels the account picker.
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // Only the ID token requested in the Google button's options is used; the access token
            // argument is null.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), /* accessToken */ null);
            auth.signInWithCredential(credential).addOnCompleteListener(resultAuth);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Timber.w(e,"handleSignInGoogle");

        }
    }
    public static void putFirebaseTokenToDatabase(Context context, String userId) {
    }
    /**
     * Fetches the current FCM registration token asynchronously and, if that succeeds, copies it
     * to the clipboard and confirms with a toast. The context must be able to provide the
     * clipboard service and show a toast.
     */
    public static void copyToClipBoardFirebaseToken(Context context){
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure, the error is logged and the method returns, so the clipboard
                        // is left unchanged and no toast appears.
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // Logs the full token at error level under the tag "token".
                        Log.e("token", "token" + token);
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        // Wraps the token as plain text with the clip label "label";
                        // setPrimaryClip replaces whatever the clipboard held.
                        ClipData clip = ClipData.newPlainText("label", token);

                        clipboard.setPrimaryClip(clip);
                        // A long toast confirms the copy; its text is fixed and not taken from
                        // resources.
                        Toast.makeText(context, "Токен скопійовано до буферу обміну", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
