/*
 * Prices a stamp sheet from its stamp count plus a delivery charge, and places an order for it.
 * createOrder builds one JSON request from the order details, the address, the name and the sheet
 * images, posts it, and passes the payment data from the reply to CheckActivity. The delivery
 * charge and the delivery id both come from the StampDeliveryType constants.
 */
package ua.valretor.android.app.model;

import android.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.ui.activity.stamp.CheckActivity;
import ua.valretor.android.app.util.Simplicity;

public class Stamp {
    /**
     * Only sheets of 8, 9 or 28 stamps have a price (210, 210 and 450). Any other count throws
     * AssertionError rather than returning a default.
     */
    public static float calculateCost(int stampsInSheet) {
        switch (stampsInSheet) {
            case 8:
                return 210;
            case 9:
                return 210;
            case 28:
                return 450;
        }
        throw new AssertionError("stampsInSheet: " + stampsInSheet);
    }

    /**
     * For example, 28 stamps with letter delivery gives 450 + 24.4 = 474.4, and with pickup gives
     * 450. An unsupported sheet size throws before the delivery cost is added.
     */
    public static float calculateCost(int stampsInSheet, StampDeliveryType deliveryType) {
        return calculateCost(stampsInSheet) + deliveryType.cost;
    }

    /**
     * Синхронный вызов. По завершении открывает {@link CheckActivity} в UI-потоке.
     */
    public static void createOrder(final Activity activity, int stampsInSheet,
                                   final int templateId, final float paySum, String comment,
                                   Bitmap[] images, Address address, Pib pib,
                                   final StampDeliveryType deliveryType, int deliveryTariff,
                                   Uri address_data, int listId, String phone, String mail)
            throws JSONException, NotFound, IOException, HttpException {
        // Every field goes into this one object, which is serialized once when posted, so a key
        // put twice keeps only its last value.
        final JSONObject requestJson = new JSONObject();
        requestJson.put("action", "CreateOrder");

        requestJson.put("count", stampsInSheet);

        requestJson.put("list_id", listId);
        requestJson.put("txtMail", mail);


        // The sum is sent in hundredths as an int, e.g. 210 becomes 21000. The value is rounded
        // to the nearest hundredth.
        requestJson.put("PaySum", Math.round(paySum * 100));
        requestJson.put("comment", comment);

        requestJson.put("deliver_type", deliveryType.toId());

        requestJson.put("ddlRegion", address.street.city.district.region);
        requestJson.put("ddlDistrict", address.street.city.district);
        requestJson.put("ddlCity", address.street.city);
        requestJson.put("ddlIndex", address.postCode);
        requestJson.put("txtFullName", pib.firstName + " " + pib.patronymic + " " + pib.surname);
        requestJson.put("txtAddress", "Вулиця " + address.street.nameUa + ", Місто " + address.street.city.nameUa + ", Буд. " + address.house + ", кв." + address.apt);
        requestJson.put("txtPhone", phone);

        final JSONObject jimages = new JSONObject();
        // Each bitmap becomes a quality-100 JPEG, Base64-encoded without line breaks, under the
        // keys item0, item1 and so on in array order. An empty array sends an empty images object.
        for (int i = 0; i < images.length; i++) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            images[i].compress(Bitmap.CompressFormat.JPEG, 100, out);
            final String encodedImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            jimages.put("item" + i, encodedImage);
        }
        requestJson.put("images", jimages);

        // This runs after all other fields are set and before serialization, so it sees the
        // complete request.
        DdlApi.appendDdlToRequest(activity, requestJson, address, pib);

        final JSONObject jo = Streams.getJsonObject("https://services.valretor.com/ownmark/OwnMarkAPI.ashx",
                activity, Streams.MODE_NO_CACHE, "POST", requestJson.toString().getBytes(),
                new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
        // A reply missing PayHost, UpcBody or id throws JSONException here, before any activity is
        // opened.
        final String PayHost = jo.getString("PayHost");
        final String UpcBody = jo.getString("UpcBody");
        final String merchantPaymInfoId = jo.getString("id");
        // The payment URL is PayHost, a question mark and UpcBody. The calling activity finishes
        // only after CheckActivity has been started on the UI thread.
        activity.runOnUiThread(() -> {
            CheckActivity.start(activity, PayHost + "?" + UpcBody, merchantPaymInfoId, pib, templateId, paySum, stampsInSheet, deliveryTariff, address_data, address, deliveryType);
            activity.finish();
        });
    }
}
