/*
 * Builds the payment screen in one pass: the barcode list is copied once and shared by two kinds
 * of background thread. The first requests each price in turn, posting a row per barcode to the UI
 * thread and then the total; the second, started by each tap on pay, posts the same list. Failures
 * in either go to handleExErrors.
 */
package ua.valretor.android.app.ui.main.myshipments;

import android.os.Bundle;
import android.util.Streams;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

/**
 * Card payment of the shipments in ShipInFolderAdapter.toPayBarcodesList, which the screen that
 * starts this one fills: each barcode with its price from the ecom API, and their sum. Pay asks
 * the card payment service to pay those barcodes; its answer shows in a popup.
 */
public class BeforePaymentActivity extends PopupActivity {

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_before_payment);
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        // Copies the shared list so that what is priced and what is paid stay the same even if the
        // list changes later.
        List<String> barcodes = new ArrayList<>(ShipInFolderAdapter.Companion.getToPayBarcodesList());
        String[] headers = {"Content-Type", "application/json",
                "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")};

        ViewGroup items = findViewById(R.id.items_container);
        TextView total = findViewById(R.id.total_price);
        // Network calls run off the main thread; view changes are posted back with runOnUiThread.
        new Thread(() -> {
            try {
                BigDecimal sum = BigDecimal.ZERO;
                for (String barcode : barcodes) {
                    String price = Streams.getJsonObject("https://www.valretor.ua/ecom/0.0.1/shipments/barcode/" + barcode + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                            this, Streams.MODE_NO_CACHE, "GET", null, headers).getString("deliveryPrice");
                    // BigDecimal keeps the sum exact: prices "10.50" and "25.25" give 35.75 with
                    // no binary rounding. A price that is not a number throws and ends the loop,
                    // leaving the rows shown so far and no total.
                    sum = sum.add(new BigDecimal(price));
                    runOnUiThread(() -> {
                        // The row is inflated against items only for its layout parameters and
                        // then added by addView, so each appears once.
                        View row = getLayoutInflater().inflate(R.layout.item_single_line, items, false);
                        ((TextView) row.findViewById(R.id.textview)).setText(barcode + "   " + price + getString(R.string.uah));
                        items.addView(row);
                    });
                }
                // toPlainString keeps exponent notation out of the shown amount.
                String amount = sum.toPlainString();
                runOnUiThread(() -> total.setText(getString(R.string.amount_of_payment, amount)));
            } catch (Exception e) {
                handleExErrors(e);
            }
        }).start();

        SubmitButton payButton = findViewById(R.id.submit_button);
        payButton.setText(R.string.pay);
        payButton.setOnClickListener(v -> {
            // With no barcodes no request is sent.
            if (barcodes.isEmpty()) {
                showWarningPopup(getString(R.string.no_result));
                return;
            }
            // The waiting state lasts for the request; finally restores the button whether payment
            // succeeded or failed.
            payButton.setState(SubmitButton.STATE_WAITING);
            new Thread(() -> {
                // The body is the barcode list, as for the payment status.
                try {
                    Streams.getString("https://pay.example/OkPay/payments?token=" + Simplicity.coolLocDoc("8;OK;pD0xvLZ;3A88A8;i1KEZyNw;15;Ho7WMu1oeqUXBtgcfOTURVHLB4BPzCkHuP/xqWcXzjzsagJ38gx9//0k4OBvMRYS"),
                            this, Streams.MODE_NO_CACHE, "POST", new JSONArray(barcodes).toString().getBytes(), headers);
                    // After the success popup, its callback closes the screen.
                    runOnUiThread(() -> showWarningPopup(getString(R.string.success_pay), c -> finish()));
                } catch (Exception e) {
                    handleExErrors(e);
                } finally {
                    runOnUiThread(() -> payButton.setState(SubmitButton.STATE_ENABLED));
                }
            }).start();
        });
    }
}
