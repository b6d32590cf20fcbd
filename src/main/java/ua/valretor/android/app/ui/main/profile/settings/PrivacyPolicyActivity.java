/*
 * Shows a screen that renders the privacy policy HTML from a string resource in a WebView, with a
 * back button; the settings screen opens it through the static start helper.
 */
package ua.valretor.android.app.ui.main.profile.settings;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import ua.valretor.android.app.R;

public class PrivacyPolicyActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_privacy_policy);

        //Button back
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> {
            hideKeyboard();
            onBackPressed();
        });

        //WebView
        WebView webView = findViewById(R.id.webview);
        String html = getString(R.string.privacy_policy_content);
        // The policy markup is handed over inline rather than as a URL, with the MIME type and the
        // encoding both set to UTF-8.
        webView.loadData(html, "text/html; charset=utf-8", "utf-8");
    }


    /**
     * Opens this screen with an explicit intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }

}
