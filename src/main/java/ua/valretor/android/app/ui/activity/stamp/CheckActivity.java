/*
 * Shows an order summary for a custom stamp sheet, then sends the user to a payment page. The
 * static start method packs the order into Intent extras: the name and address go in as nested
 * bundles, the image as a URI string and the delivery type as an int id. implementOnCreate reads
 * them back under the same keys, fills the layout and computes the total price. On confirm it
 * opens the payment URL in an external viewer and finishes. Analytics events are sent when the
 * summary is shown and on confirm, but only for sheets of 8, 9 or 28 stamps.
 */
package ua.valretor.android.app.ui.activity.stamp;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.Pib;
import ua.valretor.android.app.model.Stamp;
import ua.valretor.android.app.model.StampDeliveryType;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.TextView;

public class CheckActivity extends Activity {
    /**
     * Extra keys shared by start and implementOnCreate. If a key changes on one side only, the
     * reader silently falls back to defaults such as 0.
     */
    private static final String EXTRA_PAYMENT_URL = "payment_url";
    private static final String EXTRA_BARCODE = "barcode";
    private static final String EXTRA_PIB = "pib";
    private static final String EXTRA_SHEET = "sheet";
    private static final String EXTRA_COST = "cost";
    private static final String EXTRA_QUANTITY_LISTS = "count";
    private static final String EXTRA_STAMP_IN_SHEET = "stampInSheet";
    private static final String EXTRA_IMAGE = "image";
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_DELIVERY_TYPE = "deliveryType";

    @Override
    protected void implementOnCreate(final Bundle savedInstanceState) {
        Intent intent = getIntent();
        final String paymentUrl = intent.getStringExtra(EXTRA_PAYMENT_URL);
        final String barcode = intent.getStringExtra(EXTRA_BARCODE);
        // Missing int extras default to 0. A missing count therefore shows 0 and makes the total
        // equal to the delivery cost alone.
        final int count = intent.getIntExtra(EXTRA_QUANTITY_LISTS, 0);
        intent.getFloatExtra(EXTRA_COST, 0.0f);
        final int stampInSheet = intent.getIntExtra(EXTRA_STAMP_IN_SHEET, 0);
        final Address address = Address.fromBundle(intent.getBundleExtra(EXTRA_ADDRESS));
        final Pib pib = Pib.fromBundle(intent.getBundleExtra(EXTRA_PIB));
        final Uri uri = Uri.parse(intent.getStringExtra(EXTRA_IMAGE));
        // A missing delivery type extra is looked up as id 0.
        final StampDeliveryType deliveryType = StampDeliveryType.fromId(intent.getIntExtra(EXTRA_DELIVERY_TYPE, 0));

        // The "#.00" pattern always prints two decimals, and the English symbols force a dot
        // separator whatever the device locale. For example, 12.5 becomes "12.50", while values
        // under 1 lose the leading zero, so 0.5 becomes ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ENGLISH));

        setContentView(R.layout.activity_stamp_check);
        // The close button only finishes this screen; it starts no payment.
        findViewById(R.id.close_button).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.barcode_textview)).setText("№" + barcode);

        ImageView imageView = findViewById(R.id.imageview);
        imageView.setImageURI(uri);

        TextView stampsInSheetTextView = findViewById(R.id.stamps_in_sheet_textview);
        stampsInSheetTextView.setText(String.valueOf(stampInSheet) + " " + getString(R.string.few_stamps));
        TextView descriptionTextView = findViewById(R.id.description_textview);
        descriptionTextView.setText("В аркуші " + stampInSheet + " марок з додатковим оформленням полів.");

        TextView stampQuantityTextView = findViewById(R.id.quantity_stamps);
        stampQuantityTextView.setText(String.valueOf(count));

        TextView stampPriceTextView = findViewById(R.id.stamp_price);
        // The unit price comes only from the sheet size passed to Stamp.calculateCost.
        float stampCost = Stamp.calculateCost(stampInSheet);
        stampPriceTextView.setText(decimalFormat.format(stampCost) + getString(R.string.uah));

        TextView deliveryPriceTextView = findViewById(R.id.delivery_price);
        deliveryPriceTextView.setText(decimalFormat.format(deliveryType.cost) + getString(R.string.uah));

        TextView totalPriceTextView = findViewById(R.id.total_price);
        // Delivery is charged once per order, not once per unit. With a unit cost of 20.0, count 3
        // and delivery 30.0, the total is 20.0 * 3 + 30.0 = 90.0, shown as "90.00" followed by the
        // currency string.
        float totalPrice = stampCost * count + deliveryType.cost;
        totalPriceTextView.setText(decimalFormat.format(totalPrice) + getString(R.string.uah));

        TextView deliveryInfoTextView = findViewById(R.id.delivery_info);
        // Builds the name line, then a line with region and district, then city, street, house and
        // apartment. The address chain is dereferenced link by link with no checks, so the bundled
        // address must carry a street, city, district and region.
        String deliveryInfo = pib.toString() + "\n" + address.street.city.district.region.nameUa
                + ", " + address.street.city.district.nameUa + ",\n"
                + address.street.city.nameUa + ", " + address.street.nameUa
                + ", буд." + address.house + ", кв." + address.apt;
        deliveryInfoTextView.setText(deliveryInfo);

        // Screen-view analytics event keyed by sheet size; any size other than 9, 8 or 28 sends
        // nothing.
        if (stampInSheet == 9){
            ThisApp.logEvent(this, "Створити марку_2_9 марок_ ШАГ_6");
        }
        if (stampInSheet == 8){
            ThisApp.logEvent(this, "Створити марку_2_8 марок_ ШАГ_6");
        }
        if (stampInSheet == 28){
            ThisApp.logEvent(this, "Створити марку_2_28 марок_ ШАГ_6");
        }

        SubmitButton payButton = findViewById(R.id.submit_button);
        payButton.setText(R.string.confirm);
        // Confirm first logs the matching action event, then hands the payment URL to whichever
        // app handles a VIEW intent for it.
        payButton.setOnClickListener(v -> {
            if (stampInSheet == 9){
                ThisApp.logEvent(this, "Створити марку_2_9 марок_ ШАГ_6_action");
            }
            if (stampInSheet == 8){
                ThisApp.logEvent(this, "Створити марку_2_8 марок_ ШАГ_6_action");
            }
            if (stampInSheet == 28){
                ThisApp.logEvent(this, "Створити марку_2_28 марок_ ШАГ_6_action");
            }
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
            intentBrowser.setDataAndType(Uri.parse(paymentUrl), "text/html");
            // setFlags replaces any flags already on the intent with just the read-permission
            // grant.
            intentBrowser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intentBrowser);
            // Finishing removes the summary, so coming back from the payment page does not land on
            // it again.
            finish();
        });
    }

    /**
     * Back only closes this screen, the same as the close button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * pib, uri, address and type are each converted before being stored, so callers must pass
     * non-null values. batchId is shown on screen after the "№" sign.
     */
    public static void start(Context context, String paymentUrl, String batchId, Pib pib, int sheet, float cost, int count, int stampInSheet, Uri uri, Address address, StampDeliveryType type) {
        Intent intent = new Intent(context, CheckActivity.class);
        intent.putExtra(EXTRA_PAYMENT_URL, paymentUrl);
        intent.putExtra(EXTRA_BARCODE, batchId);
        intent.putExtra(EXTRA_PIB, pib.toBundle());
        intent.putExtra(EXTRA_SHEET, sheet);
        intent.putExtra(EXTRA_COST, cost);
        intent.putExtra(EXTRA_QUANTITY_LISTS, count);
        intent.putExtra(EXTRA_STAMP_IN_SHEET, stampInSheet);
        intent.putExtra(EXTRA_IMAGE, uri.toString());
        intent.putExtra(EXTRA_ADDRESS, address.toBundle());
        intent.putExtra(EXTRA_DELIVERY_TYPE, type.toId());
        context.startActivity(intent);
    }
}
