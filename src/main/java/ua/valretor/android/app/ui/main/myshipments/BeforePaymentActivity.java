package ua.valretor.android.app.ui.main.myshipments;

import android.os.Bundle;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;

/**
 * Static screen opened by the pay buttons: it tells that a shipment is paid by card on the
 * service's payment page. It takes no extras and pays nothing itself.
 */
public class BeforePaymentActivity extends PopupActivity {

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_before_payment);
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
    }
}
