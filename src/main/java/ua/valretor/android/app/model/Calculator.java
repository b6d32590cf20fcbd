/*
 * Asks a remote delivery-price service for the cost of parcels, letters and documents. Each
 * request is a JSON POST carrying sender and recipient postcodes, and each method returns a price
 * field from the JSON reply as a float, or 0 when that field is missing. Parcel and document
 * requests also store any return-delivery price in the static BACK_DELIVERY, which is shared by
 * all callers. A reply without that field leaves the earlier value in place, so it belongs to
 * whichever call last set it.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.util.Streams;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.util.Simplicity;

/**
 * Калькулятор стоимости перевозки
 */
public class Calculator {
    /**
     * Fixed fee amounts and limits; none of the request methods in this class read them.
     */
    public static final float SMS_COST = 1.20f;
    public static final float POSTPAY_COST = 15f;
    public static final float NOTIFY_COST = 15f;
    public static final float COURIER_COST = 9f;
    public static final float COURIER_ALL_COST = 12f;
    public static final float PACK_COST = 8f;
    public static final float DOCUMENTS_RETURN_COST = 15f;
    public static final float PACK_WITH_SELECTED_ALL_COURIER_COST = 7.2f;
    public static final int POST_PAY_LIMIT = 1000;
    public static final int DECLARED_PRICE_OVER = 14999;
    public static final int DECLARED_PRICE_LIMIT = 50000;
    
    /**
     * Only calculateParcel and calculateDocument write this, and only when the reply contains
     * returnDeliveryPrice.
     */
    public static float BACK_DELIVERY;

    /* Цена за посылку */
    public static float calculateParcel(Context context,
            String APIName,
            String fromPostCode, //Из этого индекса
            String toPostCode, //В этот
            int weight,
            int length,
            int width,
            int height,
            DeliveryType deliveryType, //Тип доставки
            int declaredPrice,
            boolean deliveryNotification, //Уведомление о доставке
            boolean hasSms, //Уведомление по sms
            String returnShipmentType
    ) throws IOException, HttpException, JSONException {
        // Null postcodes or a null API name are rejected before any JSON is built or any request
        // is sent.
        if (fromPostCode == null) throw new NullPointerException("fromPostCode == null");
        if (toPostCode == null) throw new NullPointerException("toPostCode == null");
        if (APIName == null) throw new RuntimeException("API name is null");

        final String url = "https://www.valretor.ua/ecom/0.0.1/domestic/delivery-price";
        JSONObject jsonRequest = new JSONObject();
        // The dimensions go into the request twice: inside a one-element parcels array and again
        // at the top level.
        JSONArray parcels = new JSONArray();
        JSONObject parcel = new JSONObject();
        parcel.put("weight", weight);
        parcel.put("length", length);
        parcel.put("height", height);
        parcel.put("width", width);
        parcels.put(parcel);

        //Вставляем данные из аргументов
        jsonRequest.put("type", APIName);

        // returnShipmentType is optional; when it is null, the key is left out of the request
        // entirely.
        if (returnShipmentType != null) {
            jsonRequest.put("returnShipmentType", returnShipmentType);
        }

        JSONObject addressFrom = new JSONObject();
        addressFrom.put("postcode", fromPostCode);
        jsonRequest.put("addressFrom", addressFrom);

        JSONObject addressTo = new JSONObject();
        addressTo.put("postcode", toPostCode);
        jsonRequest.put("addressTo", addressTo);

        // deliveryType must be non-null, because its apiName is read without a check.
        jsonRequest.put("deliveryType", deliveryType.apiName);
        jsonRequest.put("weight", weight);
        jsonRequest.put("length", length);
        jsonRequest.put("height", height);
        jsonRequest.put("width", width);
        jsonRequest.put("declaredPrice", declaredPrice);
        jsonRequest.put("withDeliveryNotification", deliveryNotification);
        jsonRequest.put("sms", hasSms);
        jsonRequest.put("parcels", parcels);
        jsonRequest.put("isCalculationByWeight", false);

        // Sent as an uncached POST with a JSON content type and an Authorization header that
        // Simplicity.coolLocDoc builds from a packed string.
        JSONObject jsonResponse = Streams.getJsonObject(url, context, Streams.MODE_NO_CACHE, "POST", jsonRequest.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});
        // optDouble falls back to 0 when deliveryPrice is absent, so a 0 result can mean a missing
        // field rather than free delivery.
        float cost = (float) jsonResponse.optDouble("deliveryPrice", 0);
        if (jsonResponse.has("returnDeliveryPrice")) {
            BACK_DELIVERY = (float) jsonResponse.optDouble("returnDeliveryPrice", 0);
        }
        return cost;
    }

    /**
     * Prices a letter. Unlike the other two methods, it reads the reply's price field and never
     * touches BACK_DELIVERY.
     */
    public static float calculateLetter(Context context,
            String APIName,
            String fromPostCode, //Из этого индекса
            String toPostCode, //В этот
            int weight,
            boolean notify //Уведомить ли при получении?
    ) throws IOException, JSONException, HttpException {
        if (fromPostCode == null) throw new NullPointerException("fromPostCode == null");
        if (toPostCode == null) throw new NullPointerException("toPostCode == null");
        if (APIName == null) throw new RuntimeException("API name is null");

        final String url = "https://www.valretor.ua/ecom/0.0.1/domestic/letters/delivery-price";
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("type", APIName);

        JSONObject addressFrom = new JSONObject();
        addressFrom.put("postcode", fromPostCode);
        jsonRequest.put("addressFrom", addressFrom);

        JSONObject addressTo = new JSONObject();
        addressTo.put("postcode", toPostCode);
        jsonRequest.put("addressTo", addressTo);

        //Вставляем данные из аргументов
        jsonRequest.put("weight", weight);
        // Letters are always priced for stamp payment.
        jsonRequest.put("paymentType", "POSTAGE_STAMP");
        jsonRequest.put("deliveryNotification", notify);

        JSONObject jsonResponse = Streams.getJsonObject(url, context, Streams.MODE_NO_CACHE, "POST", jsonRequest.toString()
                .getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});
        return (float) jsonResponse.optDouble("price", 0);
    }

    /* Цена за документы */
    public static float calculateDocument(Context context, String APIName, String fromPostCode, String toPostCode, DeliveryType deliveryType, boolean withDeliveryNotification, boolean hasSms, final boolean withDocumentReturn) throws IOException, HttpException, JSONException {
        if (fromPostCode == null) throw new NullPointerException("fromPostCode == null");
        if (toPostCode == null) throw new NullPointerException("toPostCode == null");
        if (APIName == null) throw new RuntimeException("API name is null");

        final String url = "https://www.valretor.ua/ecom/0.0.1/domestic/delivery-price";
        JSONObject jsonRequest = new JSONObject();
        //Вставляем данные из аргументов
        jsonRequest.put("type", APIName);

        JSONObject addressFrom = new JSONObject();
        addressFrom.put("postcode", fromPostCode);
        jsonRequest.put("addressFrom", addressFrom);

        JSONObject addressTo = new JSONObject();
        addressTo.put("postcode", toPostCode);
        jsonRequest.put("addressTo", addressTo);
        jsonRequest.put("deliveryType", deliveryType.apiName);
        // Documents are priced with fixed values (weight 1000, length 35, declared price 500),
        // whatever item the caller has.
        jsonRequest.put("weight", 1000);
        jsonRequest.put("length", 35);
        jsonRequest.put("declaredPrice", 500);
        jsonRequest.put("withDeliveryNotification", withDeliveryNotification);
        jsonRequest.put("sms", hasSms);
        // documentBack is always sent, while documentBackDeliveryType is added only when a return
        // is requested.
        jsonRequest.put("documentBack", withDocumentReturn);

        if (withDocumentReturn) {
            // The return leg's type is the outbound apiName with its characters reversed; a name
            // "W2D" would become "D2W".
            jsonRequest.put("documentBackDeliveryType", reverseString(deliveryType.apiName));
        }

        JSONObject jsonResponse = Streams.getJsonObject(url, context, Streams.MODE_NO_CACHE, "POST", jsonRequest.toString().getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;A9gl1;ymwC6h10;Ll8bdsM1;14;wfpSplcJrFZkreEPPGsE2BWD7lo0joGXJAMWNNHxObXzog39L37FS8YVzdoFhb/Q")});
        float cost = (float) jsonResponse.optDouble("deliveryPrice", 0);
        if (jsonResponse.has("returnDeliveryPrice")) {
            BACK_DELIVERY = (float) jsonResponse.optDouble("returnDeliveryPrice", 0);
        }
        return cost;
    }

    /**
     * Reverses the character order of its argument through StringBuilder.reverse.
     */
    private static String reverseString(String reverse) {
        StringBuilder builder = new StringBuilder(reverse);
        return builder.reverse().toString();
    }
}
