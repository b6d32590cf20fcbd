/*
 * Shows the static international-transfer information layout. Its only behavior is a back button
 * that hides the keyboard and then runs normal back handling; start opens it from any Context.
 */
package ua.valretor.android.app.ui.activity.transfer;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ua.valretor.android.app.R;

public class InternationalTransferActivity extends Activity {

    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transfer_international);
        findViewById(R.id.back_button).setOnClickListener(view -> {
            hideKeyboard();
            onBackPressed();
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InternationalTransferActivity.class);
        context.startActivity(intent);
    }

}
