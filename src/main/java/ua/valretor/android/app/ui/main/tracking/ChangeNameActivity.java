/*
 * Shows a dialog-styled screen for editing a shipment's custom name. startForResult passes the
 * barcode and the current name, which appear as the title line and the prefilled text. Save stores
 * the edited name through Shipment and returns it. Cancel returns the original name without
 * storing anything. Either way the caller receives a name under EXTRA_NEW_NAME.
 */
package ua.valretor.android.app.ui.main.tracking;

import android.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.view.EditText;

public class ChangeNameActivity extends Activity {

    private static final String EXTRA_BARCODE = "barcode";
    private static final String EXTRA_CUSTOM_NAME = "custom-name";
    /**
     * Public so the caller can read the resulting name, which may be null, from the returned
     * intent.
     */
    public static final String EXTRA_NEW_NAME = "new-name";

    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String barcode = intent.getStringExtra(EXTRA_BARCODE);
        String customName = intent.getStringExtra(EXTRA_CUSTOM_NAME);
        setContentView(R.layout.dialog_change_name);
        ((TextView) findViewById(R.id.title_textview))
                .setText(getString(R.string.dialog_title_change_name) + "\n" + barcode);
        EditText nameEditText = findViewById(R.id.name_edittext);
        if (customName != null) {
            nameEditText.setText(customName);
            // Puts the cursor after the existing name so typing appends to it.
            nameEditText.setSelection(customName.length());
        }
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancel returns the name that came in, so the caller can apply the result the
                // same way on either button.
                intent.putExtra(EXTRA_NEW_NAME, customName);
                returnResult(intent);
            }
        });
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newCustomName = nameEditText.getValue();
                // An empty field clears the custom name: null is both stored and returned.
                if (newCustomName.isEmpty()) {
                    newCustomName = null;
                }
                Shipment.setCustomName(ChangeNameActivity.this, barcode, newCustomName);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_NEW_NAME, newCustomName);
                returnResult(intent);
            }
        });
    }

    public static void startForResult(Activity context, String barcode, String customName, ResultCallback callback) {
        Intent intent = new Intent(context, ChangeNameActivity.class);
        intent.putExtra(EXTRA_BARCODE, barcode);
        intent.putExtra(EXTRA_CUSTOM_NAME, customName);
        context.startActivityForResult(intent, callback);
    }
}
