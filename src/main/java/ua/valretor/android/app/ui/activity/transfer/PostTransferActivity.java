/*
 * Shows the static postal-transfer information layout. A back button hides the keyboard, then runs
 * normal back handling; start opens it from any Context.
 */
package ua.valretor.android.app.ui.activity.transfer;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ua.valretor.android.app.R;

public class PostTransferActivity extends Activity {

    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transfer_post);
        findViewById(R.id.back_button).setOnClickListener(view -> {
            hideKeyboard();
            onBackPressed();
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PostTransferActivity.class);
        context.startActivity(intent);
    }

}
