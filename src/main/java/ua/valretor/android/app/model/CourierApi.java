/*
 * Builds JSON requests that book a courier and posts them to the courier endpoint.
 * generateApiRequest first has DdlApi turn the address into the endpoint's dropdown keys, then
 * adds contact, floor, date and time fields; requestSendDelivery and requestGetDelivery each add
 * their own flags and description before going through sendRequest. The reply carries two labels:
 * a non-empty lbError becomes an HttpException, otherwise the lbSuccess text is returned with its
 * order-again link removed.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.util.Streams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

public final class CourierApi {

    /**
     * Shared base for both request kinds; callers add their flags to the returned object before
     * sending it.
     */
    private static JSONObject generateApiRequest(Address address, Context context, String courierTime, Date date, Pib pib, String phone) throws HttpException, IOException, NotFound, JSONException {

        JSONObject apiRequest = new JSONObject();

        // Runs first and throws NotFound if any address level has no matching dropdown entry, so
        // no booking is posted for an address that cannot be resolved.
        DdlApi.appendDdlToRequest(context, apiRequest, address, pib);

        apiRequest.put("Action", "save");
        apiRequest.put("txtPhone", phone);
        apiRequest.put("txtMail", "");
        // A null or empty floor is sent as "1".
        apiRequest.put("ddlFloor", (address.floor == null || address.floor.isEmpty()) ? "1" : address.floor);
        // Only the date is formatted here; the time window travels separately in txtTimeCourier.
        apiRequest.put("txtDateCourier", DateUtil.INSTANCE.getFORMAT_SHORT().format(date));
        apiRequest.put("txtTimeCourier", courierTime);

        JSONObject ddlCourier = new JSONObject();
        ddlCourier.put("selected", "item100");
        apiRequest.put("serv1", ddlCourier);

        return apiRequest;
    }

    public static String requestSendDelivery(Address address, Context context, String courierTime, Date date, Pib pib, String phone, String description, int weight, int quantity, PackageType packageType) throws HttpException, IOException, NotFound, JSONException {

        JSONObject apiRequest = generateApiRequest(address, context, courierTime, date, pib, phone);

        apiRequest.put("txtWeight", weight);
        apiRequest.put("txtCount", quantity);


        // PARCEL sets ch1 and LETTER sets ch2; for any other type neither key is written, and only
        // the fixed flags below follow.
        if (packageType == PackageType.PARCEL) {
            apiRequest.put("ch1", true);
            apiRequest.put("ch2", false);
        } else if (packageType == PackageType.LETTER) {
            apiRequest.put("ch1", false);
            apiRequest.put("ch2", true);
        }

        apiRequest.put("ch3", false);
        apiRequest.put("ch4", false);
        apiRequest.put("ch5", false);
        apiRequest.put("chOgol", false);
        apiRequest.put("chPostPay", false);
        apiRequest.put("chVruch", false);
        apiRequest.put("chSMS", false);
        apiRequest.put("chbPack", false);

        apiRequest.put("txtDescription", description);

        JSONObject result = sendRequest(apiRequest, context);

        // Only the exact order-again link suffix is stripped, so any other markup stays in the
        // returned text; getString throws JSONException if either label is missing from the reply.
        String responseSuccess = result.getString("lbSuccess").replace("<br> <a href='CourierOrder.aspx'>Замовити ще</a>", "");
        String responseError = result.getString("lbError");

        // Failure is decided by the error label, not the HTTP status, so the exception is built
        // with status 200 and the label text as its message.
        if (!responseError.isEmpty())
            throw new HttpException(200, responseError);

        return responseSuccess;
    }

    public static String requestGetDelivery(Address address, Context context, String courierTime, Date date, Pib pib, String phone, ArrayList<String> descriptions) throws HttpException, IOException, NotFound, JSONException {

        JSONObject apiRequest = generateApiRequest(address, context, courierTime, date, pib, phone);

        // cb1 is always set and the other cb flags are always cleared.
        apiRequest.put("cb1", true);
        apiRequest.put("cb2", false);
        apiRequest.put("cb3", false);
        apiRequest.put("cb4", false);
        apiRequest.put("cb12", false);
        apiRequest.put("cb20", false);
        apiRequest.put("cb29", false);

        StringBuilder stringBuilder = new StringBuilder();
        // Joins descriptions with ", " and no trailing separator: ["docs", "keys"] gives "docs,
        // keys", and an empty list gives an empty string.
        Iterator<String> descriptionIterator = descriptions.iterator();
        while (descriptionIterator.hasNext()) {
            String description = descriptionIterator.next();
            if (descriptionIterator.hasNext()) {
                stringBuilder.append(description).append(", ");
            } else {
                stringBuilder.append(description);
            }
        }

        apiRequest.put("txtDescription", stringBuilder.toString());

        // Both labels are sent empty in this request, which requestSendDelivery does not do.
        apiRequest.put("lbSuccess", "");
        apiRequest.put("lbError", "");

        JSONObject result = sendRequest(apiRequest, context);

        String responseSuccess = result.getString("lbSuccess").replace("<br> <a href='CourierOrder.aspx'>Замовити ще</a>", "");
        String responseError = result.getString("lbError");

        if (!responseError.isEmpty()) {
            throw new HttpException(200, responseError);
        }

        return responseSuccess;
    }

    private static JSONObject sendRequest(JSONObject apiRequest, Context context) throws HttpException, IOException, JSONException {

        // Same endpoint that DdlApi and District.getDdl post their lookups to.
        String requestURL = "https://services.valretor.com/courier/kd_api.ashx";

        // getBytes() encodes the JSON body in the platform default charset; the header array lists
        // name and value pairs in turn.
        return Streams.getJsonObject(requestURL, context, Streams.MODE_NO_CACHE, "POST", apiRequest.toString().getBytes(),
                new String[]{"Content-Type", "application/json",
                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
    }
}
