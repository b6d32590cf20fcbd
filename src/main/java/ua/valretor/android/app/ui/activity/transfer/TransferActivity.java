/*
 * Money-transfer menu shown as a popup with five buttons. Three open card-transfer web pages by
 * passing a TransferURL constant to WebViewTransferActivity; the other two open native info
 * screens for postal and international transfers. Every tap also sends its own named analytics
 * event.
 */
package ua.valretor.android.app.ui.activity.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.ui.activity.PopupActivity;

public class TransferActivity extends PopupActivity {
    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transfer);
        // Back closes the menu directly with finish instead of going through onBackPressed.
        findViewById(R.id.back_button).setOnClickListener(view -> TransferActivity.this.finish());
        findViewById(R.id.card_to_home_button).setOnClickListener(view -> {
            // Each button starts its target screen first and logs its action event afterwards.
            WebViewTransferActivity.Companion.start(this, TransferURL.CARD_TO_HOME);
            ThisApp.logEvent(this,"Перек_гроші_карта_дім_Action");
        });
        findViewById(R.id.card_to_post_office_button).setOnClickListener(view -> {
            WebViewTransferActivity.Companion.start(this, TransferURL.CARD_TO_POST);
            ThisApp.logEvent(this,"Перек_гроші_карта_відділ_Action");
        });
        findViewById(R.id.card_to_card_button).setOnClickListener(view -> {
            WebViewTransferActivity.Companion.start(this, TransferURL.CARD_TO_CARD);
            ThisApp.logEvent(this,"Перек_гроші_карта_карта_Action");
        });
        findViewById(R.id.post_transfer_button).setOnClickListener(view -> {
            PostTransferActivity.start(this);
            ThisApp.logEvent(this,"Перек_гроші_поштові_перек_Action");
        });
        findViewById(R.id.international_transfer_button).setOnClickListener(view -> {
            InternationalTransferActivity.start(this);
            ThisApp.logEvent(this,"Перек_гроші_міжнар_перек_Action");
        });
        // Screen-view event for the menu, sent each time implementCreateContent runs rather than
        // on any tap.
        ThisApp.logEvent(this,"Перек_гроші_1");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TransferActivity.class);
        context.startActivity(intent);
    }
}
