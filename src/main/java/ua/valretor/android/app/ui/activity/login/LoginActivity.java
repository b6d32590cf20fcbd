/*
 * Combined login and registration screen. A SwitchView, driven by TabsView, holds LoginLayout at
 * index 0 and RegisterLayout, and each switch logs an analytics event. onActivityResult sends
 * Facebook results to the callback manager of the selected layout, and Google sign-in results by
 * request code to the matching layout. Keyboard show and hide toggle the logo and are forwarded to
 * both layouts, the eye button toggles password masking, and showErrorLoginPopup shows a message
 * popup with a close button.
 */
package ua.valretor.android.app.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Units;
import android.view.SwitchView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.databinding.PopupForgotPasswordBinding;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.registration.PoliticFragment;
import ua.valretor.android.app.ui.layout.login.LoginLayout;
import ua.valretor.android.app.ui.layout.login.RegisterLayout;
import ua.valretor.android.app.ui.view.RubikEditText;
import ua.valretor.android.app.ui.view.TabsView;
import ua.valretor.android.app.util.Constants;

/**
 * Активити авторизации и регистрации.
 *
 *
 */

public class LoginActivity extends PopupActivity implements PoliticFragment.OnPoliticListener {
    /**
     * Its selected index decides which layout gets Facebook results: 0 means loginLayout, any
     * other index registerLayout.
     */
    private SwitchView switchView;

    LoginLayout loginLayout;
    RegisterLayout registerLayout;

    ImageView logo, showPassButton;
    RubikEditText passwordEditText;

    /**
     * Starts null and is changed only through setInfo.
     */
    private PersonalInfo pInfo = null;

    /**
     * Метод запускает Активити Авторизации. Использовать для совершения перехода между активити в общих чертах
     *
     * @param context       контекст предыдущей активити
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_register);

        switchView = findViewById(R.id.switchview);
        showPassButton = findViewById(R.id.show_pass_btn);
        passwordEditText = findViewById(R.id.password_edit_text);

        ((TabsView) findViewById(R.id.tabsview)).attachToSwitchView(switchView);

        logo = findViewById(R.id.logo);
        loginLayout = findViewById(R.id.login_layout);
        registerLayout = findViewById(R.id.register_layout);
        // Index 0 logs the login event and any other index the registration event; the trailing
        // true is passed to addOnSwitchListener as is.
        switchView.addOnSwitchListener((int index) ->
                ThisApp.logEvent(LoginActivity.this, index == 0 ? "Старт_екран_вхід" : "Старт_екран_реєстр")
                , true);

        showPassButton.setOnClickListener(v -> showHidePassLoginLayout());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The try covers only the Facebook routing, so an exception there is printed and the super
        // call and Google handling below still run.
        try {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                if (switchView.getSelectedChildIndex() == 0) {
                    // A null callback manager means the Facebook result is not forwarded anywhere.
                    if (loginLayout.getCallbackManager() != null) {
                        loginLayout.getCallbackManager().onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    if (registerLayout.getCallbackManager() != null) {
                        registerLayout.getCallbackManager().onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        // The base class gets every result, after the Facebook routing and before the Google
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results: 211 for login, 212 for registration
        if (requestCode == Constants.RC_SIGN_IN) {
            // The Task carries either the signed-in account or the failure, and the layout handles
            // both outcomes.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            loginLayout.handleSignInGoogle(task);
        } else if (requestCode == Constants.RC_SIGN_UP) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            registerLayout.handleSignInGoogle(task);
        }
    }

    @Override
    protected void onKeyboardShown() {
        // Both layouts are notified, not only the one on the selected tab.
        logo.setVisibility(View.GONE);
        loginLayout.onKeyboardShown();
        registerLayout.onKeyboardShown();
    }

    @Override
    protected void onKeyboardHidden() {
        logo.setVisibility(View.VISIBLE);
        loginLayout.onKeyboardHidden();
        registerLayout.onKeyboardHidden();
    }

    /**
     * Установить персональную информацию
     *
     * @param info Персональная информация
     */
    public void setInfo(PersonalInfo info) {
        // Only stores the reference; nothing else happens on the call.
        pInfo = info;
    }

    /**
     * Вызов ошибки авторизации при помощи идентификатора строки
     *
     * @param stringId идентификатор строки
     */
    public void showErrorLoginPopup(int stringId) {
        // Resolves the string resource and delegates to the String overload.
        showErrorLoginPopup(getString(stringId));
    }

    /**
     * Вызов ошибки авторизации
     *
     * @param message сообщение об ошибке
     */
    public void showErrorLoginPopup(String message) {
        // The lambda builds the popup view when showPopup asks for it. The close button calls
        // hidePopup. The 70 dp value is converted to pixels for the screen density before it is
        // passed, so at density 2.0 it becomes 140 px.
        showPopup(((inflater, contentContainer) -> {
            PopupForgotPasswordBinding binding = PopupForgotPasswordBinding.inflate(inflater);

            binding.btnClose.setOnClickListener(v -> hidePopup());
            binding.tvMessage.setText(message);

            return binding.getRoot();
        }), Units.dpToPx(70, this));
    }

    private void showHidePassLoginLayout() {
        // getInstance returns the shared masking instance, so this equality check tells whether
        // the text is currently masked. If it is, the text is revealed and the icon becomes
        // show_pass; otherwise masking is restored and the icon becomes hide_pass.
        if (passwordEditText.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            showPassButton.setImageResource(R.drawable.show_pass);
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            showPassButton.setImageResource(R.drawable.hide_pass);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
