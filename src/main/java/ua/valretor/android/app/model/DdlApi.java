/*
 * Turns an address into the dropdown keys the courier endpoint expects and writes them into a
 * caller's request. Region, district and city keys come from their own model classes, each step
 * given the keys found before it. The postal-code key is looked up here by posting those three
 * selections and searching the returned ddlIndex map for the address's code. appendDdlToRequest
 * then adds all four selections, the free-text address and an optional full name.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.util.Streams;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.util.Simplicity;

class DdlApi {

    /**
     * Returns the key whose value equals postCode exactly, scanning in the JSON object's key order
     * so the first match wins; throws NotFound when no value matches, and getJSONObject throws
     * JSONException if the reply has no ddlIndex.
     */
    private static String getPostCodeDdl(Context context, String postCode, String regionDdl, String districtDdl, String cityDdl) throws JSONException, IOException, HttpException, NotFound {

        JSONObject apiRequest = new JSONObject();

        JSONObject ddlRegion = new JSONObject();
        ddlRegion.put("selected", regionDdl);
        apiRequest.put("ddlRegion", ddlRegion);

        JSONObject ddlDistrict = new JSONObject();
        ddlDistrict.put("selected", districtDdl);
        apiRequest.put("ddlDistrict", ddlDistrict);

        JSONObject ddlCity = new JSONObject();
        ddlCity.put("selected", cityDdl);
        apiRequest.put("ddlCity", ddlCity);

        String requestUrl = "https://services.valretor.com/courier/kd_api.ashx";

        JSONObject ddlIndexJson = Streams.getJsonObject(requestUrl, context, Streams.MODE_NO_CACHE, "POST", apiRequest.toString().getBytes(),
                new String[]{"Content-Type", "application/json",
                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")})
                .getJSONObject("ddlIndex");

        Iterator<String> ddlIndexIterator = ddlIndexJson.keys();
        while (ddlIndexIterator.hasNext()) {
            String key = ddlIndexIterator.next();
            String value = ddlIndexJson.getString(key);

            if (postCode.equals(value)) {
                return key;
            }
        }

        throw new NotFound();
    }

    static void appendDdlToRequest(Context context, JSONObject apiRequest, Address address, Pib pib) throws HttpException, NotFound, JSONException, IOException {

        // Order matters: each lookup needs the keys resolved before it, and every link from
        // address down to region must be non-null.
        final String regionDdl = address.street.city.district.region.getDdl(context);
        final String districtDdl = address.street.city.district.getDdl(context, regionDdl);
        final String cityDdl = address.street.city.getDdl(context, regionDdl, districtDdl);
        final String postCodeDdl = getPostCodeDdl(context, address.postCode, regionDdl, districtDdl, cityDdl);

        JSONObject ddlRegion = new JSONObject();
        ddlRegion.put("selected", regionDdl);
        apiRequest.put("ddlRegion", ddlRegion);

        JSONObject ddlDistrict = new JSONObject();
        ddlDistrict.put("selected", districtDdl);
        apiRequest.put("ddlDistrict", ddlDistrict);

        JSONObject ddlCity = new JSONObject();
        ddlCity.put("selected", cityDdl);
        apiRequest.put("ddlCity", ddlCity);

        JSONObject ddlIndex = new JSONObject();
        ddlIndex.put("selected", postCodeDdl);
        apiRequest.put("ddlIndex", ddlIndex);

        // Street, house and apartment are joined with ", " from their toString forms; a null part
        // appears as the text "null".
        apiRequest.put("txtAddress", address.street + ", " + address.house + ", " + address.apt);
        // The full name is only sent when pib is given.
        if (pib != null) apiRequest.put("txtFullName", pib.toString());
    }

}
