/*
 * Shows the outcome of a created or edited shipment, using the values start puts into the intent.
 * implementCreateContent registers a receiver for the "finish_activity" broadcast, wires the
 * close, download, pay and share buttons and fills the barcode texts. onDestroy unregisters the
 * receiver. Download opens the abroad or the domestic label screen, and share loads the label PDF
 * and offers it to a send chooser through a FileProvider uri.
 */
package ua.valretor.android.app.ui.activity.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.PostLabel;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.main.myshipments.BeforePaymentActivity;
import ua.valretor.android.app.ui.view.SubmitButton;

public class ApplySuccessActivity extends PopupActivity {

    private static final String EXTRA_BARCODE = "barcode";
    private static final String EXTRA_BARCODE_DETAIL = "barcodeDetail";
    private static final String EXTRA_SHIPMENT_UUID = "shipmentUuid";
    private static final String EXTRA_FORMS = "forms";
    private static final String EXTRA_INTERNATIONAL = "international";
    private static final String EXTRA_PACKAGE_TYPE = "packageType";
    private static final String EXTRA_PAY_BY_CARD_ONLINE = "paidByCardOnline";
    private static final String EXTRA_IS_PARCEL_EDIT = "isParcelEdit";

    /**
     * Kept from the intent for the download and share handlers.
     */
    private String barcode;
    private String shipmentUuid;

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_success);

        // The registerReceiver overload with an export flag exists from Tiramisu on; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishActivityBroadcastReceiver, new IntentFilter("finish_activity")
                    , Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishActivityBroadcastReceiver, new IntentFilter("finish_activity"));
        }

        Intent intent = getIntent();
        barcode = intent.getStringExtra(EXTRA_BARCODE);

        shipmentUuid = intent.getStringExtra(EXTRA_SHIPMENT_UUID);
        boolean paidByCardOnline = intent.getBooleanExtra(EXTRA_PAY_BY_CARD_ONLINE, false);
        boolean isParcelEdit = intent.getBooleanExtra(EXTRA_IS_PARCEL_EDIT, false);
        boolean international = intent.getBooleanExtra(EXTRA_INTERNATIONAL, false);
        boolean forms = intent.getBooleanExtra(EXTRA_FORMS, false);
        PackageType packageType = PackageType.fromId(intent.getByteExtra(EXTRA_PACKAGE_TYPE,
                (byte) 0));
        findViewById(R.id.close_button).setOnClickListener((View view) -> {
            finish();
        });

        // The edit flow swaps the success headline, while creation keeps the layout's text.
        if (isParcelEdit) {
            ((TextView) findViewById(R.id.success_formed)).setText(R.string.success_edited);
        }

        ((ViewGroup) findViewById(R.id.download_button)).setOnClickListener((View view) -> {
            if (international) {
                PostalLabelAbroadPdfActivity.start(this, shipmentUuid, barcode);
            } else {
                PostalLabelPdfActivity.start(this, shipmentUuid, false, barcode);
            }
        });

        SubmitButton payButton = findViewById(R.id.submit_button);
        payButton.setText(R.string.pay_with_card);

        // The pay button is visible and enabled only for online card payment; otherwise it is
        // hidden and disabled.
        if (paidByCardOnline) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setState(SubmitButton.STATE_ENABLED);
        } else {
            payButton.setVisibility(View.GONE);
            payButton.setState(SubmitButton.STATE_DISABLED);
        }

        payButton.setOnClickListener((View view) -> {
            startActivity(new Intent(this, BeforePaymentActivity.class));
        });

        findViewById(R.id.share_button).setOnClickListener((View view) -> {
            // loadPdf delivers the file through the callback, and the uri and send intent are
            // built only then.
            PostLabel.loadPdf(barcode, shipmentUuid, this, international, (File file) -> {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // The authority must match a FileProvider that the app declares, or getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile(this,
                        getPackageName() + ".ui.GenericFileProvider", file);

                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "email" });
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shipment doc-s UA Post");
                startActivity(Intent.createChooser(emailIntent, "Sending email..."));
            });
        });

        TextView headerView = findViewById(R.id.package_barcode_header);
        TextView barcodeView = findViewById(R.id.package_barcode);
        TextView barcodeBelowView = findViewById(R.id.package_barcode_description);
        // The international text applies only to parcels sent abroad, and every other case gets
        // the Ukraine text. Without a barcode the header shows a support warning and the barcode
        // views keep their layout state.
        if (barcode != null) {
            barcodeView.setVisibility(View.VISIBLE);
            barcodeBelowView.setVisibility(View.VISIBLE);
            barcodeView.setText(barcode);
            if (packageType == PackageType.PARCEL && international) {
                barcodeBelowView.setText(getResources().getString(R.string.tracking_barcode_below_text_international));
            } else {
                barcodeBelowView.setText(getResources().getString(R.string.tracking_barcode_below_text_ukraine));
            }
        } else {
            headerView.setText(getString(R.string.warning_write_to_support));
        }

        TextView barcodeDetail = findViewById(R.id.barcode_detail);
        // Set only when start received a detail; ApplyActivity passes null, so the layout's text
        // stays.
        String detailText = getIntent().getStringExtra(EXTRA_BARCODE_DETAIL);
        if (detailText != null) {
            barcodeDetail.setText(detailText);
        }
    }

    public static void start(Context context, String barcode, String barcodeDetail, String shipmentUuid,
                             boolean international, boolean forms, PackageType packageType,
                             boolean paidByCardOnline, boolean isParcelEdit) {
        Intent intent = new Intent(context, ApplySuccessActivity.class);
        intent.putExtra(EXTRA_BARCODE, barcode);
        intent.putExtra(EXTRA_BARCODE_DETAIL, barcodeDetail);
        intent.putExtra(EXTRA_SHIPMENT_UUID, shipmentUuid);
        intent.putExtra(EXTRA_FORMS, forms);
        intent.putExtra(EXTRA_INTERNATIONAL, international);
        // The package type travels as its byte id and is read back with getByteExtra, default 0.
        intent.putExtra(EXTRA_PACKAGE_TYPE, PackageType.toId(packageType));
        intent.putExtra(EXTRA_PAY_BY_CARD_ONLINE, paidByCardOnline);
        intent.putExtra(EXTRA_IS_PARCEL_EDIT, isParcelEdit);
        context.startActivity(intent);
    }

    /**
     * Finishes this screen when a "finish_activity" broadcast arrives while the receiver is
     * registered.
     */
    BroadcastReceiver finishActivityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("finish_activity")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from unregistering, for example for a receiver that was never registered, are
        // ignored.
        try {
            unregisterReceiver(finishActivityBroadcastReceiver);
        } catch (Exception ignored) {
        }

    }
}
