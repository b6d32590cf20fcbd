/*
 * Hosts the shipment application flow. Static starters pack route, parcel and option values into
 * intent extras, and implementCreateContent reads them back and opens MainApplyFragment with them.
 * Extras that a starter left out come back as 0 ids, false flags and null strings. The two edit
 * starters mark the intent as an edit and carry the raw edit JSON, and the Ukraine one also
 * derives parcel size, tariff id and SMS flag from it. Fragment callbacks then stack
 * ShipGroupeFragment over the container or, on success, open ApplySuccessActivity and finish.
 */
package ua.valretor.android.app.ui.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.model.editShipment.ukraine.document.EditShipmentDocumentData;
import ua.valretor.android.app.model.editShipment.ukraine.parcel.EditShipmentParcelData;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.apply.MainApplyFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.DeliveryMethodAndProcessingFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.ShipGroupeFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.TypePostFragment;

public class ApplyActivity extends PopupActivity implements DeliveryMethodAndProcessingFragment.OnGroupeListener,
        TypePostFragment.OnPostSelected, ShipGroupeFragment.OnShipGroupeListener {

    /**
     * Title bar slots returned by the getters below; both are null until implementCreateContent
     * has run.
     */
    private ViewGroup titleBarBottomViewContainer;
    private ViewGroup titleBarRightViewContainer;

    private static final String EXTRA_PACKAGE_TYPE = "EXTRA_PACKAGE_TYPE";
    private static final String EXTRA_COUNTRY = "country";
    private static final String EXTRA_FROM_POST_CODE = "from_postcode";
    private static final String EXTRA_FROM_CITY = "from_city";
    private static final String EXTRA_TO_POST_CODE = "to_postcode";
    private static final String EXTRA_TO_CITY = "to_city";
    private static final String EXTRA_PARCEL_PARAMETERS = "parcel_parameters";
    private static final String EXTRA_UKRAINE_TARIFF_TYPE = "tariff_type";
    private static final String EXTRA_TAKE_WITH_COURIER = "take_with_courier";
    private static final String EXTRA_DELIVER_WITH_COURIER = "deliver_with_courier";
    private static final String EXTRA_SMS = "sms";
    private static final String EXTRA_DELIVERY_METHOD = "delivery_method";

    /**
     * Edit-mode keys, set only by the two edit starters.
     */
    private static final String ARG_IS_PARCEL_EDIT = "isParcelEdit";
    private static final String ARG_EDIT_INFO = "editInfo";


    @Override
    protected int getMainFragmentId() {
        return R.id.fragment_container;
    }

    public ViewGroup getTitleBarBottomViewContainer() {
        return titleBarBottomViewContainer;
    }

    public ViewGroup getTitleBarRightViewContainer() {
        return titleBarRightViewContainer;
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Every value is read whether or not the starter set it. start(Context) sets none, so all
        // three byte ids arrive as 0 and all flags as false.
        boolean isParcelEdit = intent.getBooleanExtra(ARG_IS_PARCEL_EDIT, false);
        String editInfo = intent.getStringExtra(ARG_EDIT_INFO);
        Country country = Country.fromBundle(intent.getBundleExtra(EXTRA_COUNTRY));
        String fromPostCode = intent.getStringExtra(EXTRA_FROM_POST_CODE);
        City fromCity = City.fromBundle(intent.getBundleExtra(EXTRA_FROM_CITY));
        String toPostCode = intent.getStringExtra(EXTRA_TO_POST_CODE);
        City toCity = City.fromBundle(intent.getBundleExtra(EXTRA_TO_CITY));
        ParcelParameters parcelParameters = ParcelParameters.fromBundle(intent.getBundleExtra(
                EXTRA_PARCEL_PARAMETERS));
        UkraineTariffType tariffType = UkraineTariffType.fromId(intent.getByteExtra(
                EXTRA_UKRAINE_TARIFF_TYPE, (byte) 0));
        boolean takeWithCourier = intent.getBooleanExtra(EXTRA_TAKE_WITH_COURIER, false);
        boolean deliverWithCourier = intent.getBooleanExtra(EXTRA_DELIVER_WITH_COURIER, false);
        boolean sms = intent.getBooleanExtra(EXTRA_SMS, false);
        DeliveryMethod deliveryMethod = DeliveryMethod.fromId(intent.getByteExtra(
                EXTRA_DELIVERY_METHOD, (byte) 0));
        PackageType packageType = PackageType.fromId(intent.getByteExtra(EXTRA_PACKAGE_TYPE,
                (byte) 0));


        setContentView(R.layout.activity_apply);

        // The keyboard is hidden first, then the normal back handling runs.
        findViewById(R.id.back_button).setOnClickListener((View view) -> {
            hideKeyboard();
            onBackPressed();
        });

        titleBarBottomViewContainer = findViewById(R.id.titlebar_bottom_view_container);
        titleBarRightViewContainer = findViewById(R.id.titlebar_right_view_container);

        openFragment(new MainApplyFragment(isParcelEdit, editInfo, country, fromPostCode, fromCity, toPostCode, toCity,
                parcelParameters, tariffType, takeWithCourier, deliverWithCourier, sms, deliveryMethod,
                packageType), (byte) 0);
    }

    /**
     * Starts with no extras, so every value takes its default.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ApplyActivity.class));
    }

    /**
     * Sets the route, size, tariff, courier and SMS extras. Delivery method and package type stay
     * unset and are read as id 0.
     */
    public static void start(
            Context context,
            Country country,
            String fromPostCode,
            City fromCity,
            String toPostCode,
            City toCity,
            ParcelParameters parcelParameters,
            UkraineTariffType tariffType,
            boolean takeWithCourier,
            boolean deliverWithCourier,
            boolean sms) {
        Intent intent = new Intent(context, ApplyActivity.class);
        intent.putExtra(EXTRA_COUNTRY, Country.toBundle(country));
        intent.putExtra(EXTRA_FROM_POST_CODE, fromPostCode);
        intent.putExtra(EXTRA_FROM_CITY, City.toBundle(fromCity));
        intent.putExtra(EXTRA_TO_POST_CODE, toPostCode);
        intent.putExtra(EXTRA_TO_CITY, City.toBundle(toCity));
        intent.putExtra(EXTRA_PARCEL_PARAMETERS, ParcelParameters.toBundle(parcelParameters));
        intent.putExtra(EXTRA_UKRAINE_TARIFF_TYPE, UkraineTariffType.toId(tariffType));
        intent.putExtra(EXTRA_TAKE_WITH_COURIER, takeWithCourier);
        intent.putExtra(EXTRA_DELIVER_WITH_COURIER, deliverWithCourier);
        intent.putExtra(EXTRA_SMS, sms);
        context.startActivity(intent);
    }

    /**
     * Sets country, size, delivery method, courier delivery and package type; postcodes, cities,
     * tariff, pickup courier and SMS stay unset.
     */
    public static void start(
            Context context,
            Country country,
            ParcelParameters parcelParameters,
            DeliveryMethod deliveryMethod,
            boolean deliverWithCourier,
            PackageType packageType) {
        Intent intent = new Intent(context, ApplyActivity.class);
        intent.putExtra(EXTRA_COUNTRY, Country.toBundle(country));
        intent.putExtra(EXTRA_PARCEL_PARAMETERS, ParcelParameters.toBundle(parcelParameters));
        intent.putExtra(EXTRA_DELIVERY_METHOD, DeliveryMethod.toId(deliveryMethod));
        intent.putExtra(EXTRA_DELIVER_WITH_COURIER, deliverWithCourier);
        intent.putExtra(EXTRA_PACKAGE_TYPE, PackageType.toId(packageType));
        context.startActivity(intent);
    }

    /**
     * The type string passes through PackageType.fromString and toId, so it is stored as a byte id
     * like the other starters' package types.
     */
    public static void startEditAbroadShipment(Context context, String editInfo, Country country,
                                               String type, ParcelParameters parcelParameters) {
        Intent intent = new Intent(context, ApplyActivity.class);
        intent.putExtra(ARG_IS_PARCEL_EDIT, true);
        intent.putExtra(ARG_EDIT_INFO, editInfo);
        intent.putExtra(EXTRA_COUNTRY, Country.toBundle(country));
        intent.putExtra(EXTRA_PARCEL_PARAMETERS, ParcelParameters.toBundle(parcelParameters));
        intent.putExtra(EXTRA_PACKAGE_TYPE, PackageType.toId(PackageType.fromString(type)));
        context.startActivity(intent);
    }

    /**
     * Tries the JSON as parcel data first, and a JsonSyntaxException switches to document data
     * with tariff id 3. A failure in that second parse is not caught and leaves the method.
     */
    public static void startEditUkraineShipment(Context context, String editInfo) {
        Intent intent = new Intent(context, ApplyActivity.class);
        ParcelParameters parcelParameters;
        byte tariffType;
        Gson gson = new Gson();
        boolean sms;
        try {
            EditShipmentParcelData parcelData = gson.fromJson(editInfo, EditShipmentParcelData.class);
            // tariff type ids: 0 - unknown, 1 - standard, 2 - express, 3 - document
            switch (parcelData.getType()) {
                // Only "EXPRESS" and "STANDARD" map to a known id; any other type string gives 0.
                case "EXPRESS":
                    tariffType = 2;
                    break;
                case "STANDARD":
                    tariffType = 1;
                    break;
                default:
                    tariffType = 0;
                    break;
            }

            // The arguments go in the order length, height, width, weight, each converted with
            // intValue().
            parcelParameters = new ParcelParameters(parcelData.getLength().intValue(),
                    parcelData.getHeight().intValue(),
                    parcelData.getWidth().intValue(),
                    parcelData.getWeight().intValue());

            sms = parcelData.getSms();

        } catch (JsonSyntaxException ex) {
            EditShipmentDocumentData documentData = gson.fromJson(editInfo, EditShipmentDocumentData.class);
            parcelParameters = new ParcelParameters(documentData.getLength().intValue(),
                    documentData.getHeight().intValue(),
                    documentData.getWidth().intValue(),
                    documentData.getWeight().intValue());
            sms = documentData.getSms();
            tariffType = 3;
        }

        // No country is set here, so implementCreateContent finds no country bundle. tariffType is
        // a byte, so the byte overload of putExtra is used and getByteExtra on the reading side
        // finds it.
        intent.putExtra(ARG_IS_PARCEL_EDIT, true);
        intent.putExtra(ARG_EDIT_INFO, editInfo);
        intent.putExtra(EXTRA_PARCEL_PARAMETERS, ParcelParameters.toBundle(parcelParameters));
        intent.putExtra(EXTRA_UKRAINE_TARIFF_TYPE, tariffType);
        intent.putExtra(EXTRA_SMS, sms);
        context.startActivity(intent);
    }

    @Override
    public void onExpress() {
    }

    @Override
    public void onGroupeSelector(String barcode, String shipmentUuid, String fromTo, String type,
                                 String packageType, boolean paidByCardOnline, boolean isParcelEdit) {
        // The group fragment reports back to this activity through setListener.
        ShipGroupeFragment groupeFragment = ShipGroupeFragment.newInstance(barcode, shipmentUuid, fromTo,
                type,
                packageType,
                paidByCardOnline,
                isParcelEdit)
                .setListener(this);
        try {
            // Uses add rather than replace, so the group fragment sits over whatever the container
            // already holds.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, groupeFragment)
                    .commit();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            showWarningPopup(getString(R.string.txt_error_unknown));
            postDelayed(this::onBackPressed, 1000);
        }
    }

    @Override
    public void onSendSuccess(String barcode, String shipmentUuid, String fromTo,
                              boolean international, PackageType packageType, boolean paidByCardOnline, boolean isParcelEdit) {
        // Barcode detail goes as null and forms as false; this screen finishes right after
        // starting the success screen.
        ApplySuccessActivity.start(this, barcode, null, shipmentUuid, international, false, packageType,
                paidByCardOnline, isParcelEdit);
        finish();
    }
}
