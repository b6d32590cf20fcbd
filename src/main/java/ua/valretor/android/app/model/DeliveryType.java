/*
 * Describes the four route codes W2W, D2D, W2D and D2W, each paired with a string resource that
 * toString resolves. The static factories return fresh instances: the full list, two shorter
 * lists, the W2W default, or the single type chosen by from/to door flags. Because equality and
 * hashing use only the API code, separately built instances with the same code compare equal and
 * can be found in the returned arrays.
 */
package ua.valretor.android.app.model;

import android.content.Context;

import ua.valretor.android.app.R;

public class DeliveryType {

    /**
     * Kept so toString can resolve the localized name on every call; each instance holds this
     * context for its lifetime.
     */
    private final Context context;
    public final String apiName;
    private final int nameResourceId;

    @Override
    public String toString() {
        return context.getString(nameResourceId);
    }


    private DeliveryType(Context context, String apiName, int nameResourceId) {

        this.context = context;
        this.apiName = apiName;
        this.nameResourceId = nameResourceId;
    }

    public static DeliveryType[] getDeliveryTypes(Context context) {
        return new DeliveryType[]{
                new DeliveryType(context, "W2W", R.string.delivery_type_ww),
                new DeliveryType(context, "D2D", R.string.delivery_type_dd),
                new DeliveryType(context, "W2D", R.string.delivery_type_wd),
                new DeliveryType(context, "D2W", R.string.delivery_type_dw)
        };
    }

    public static DeliveryType[] getDeliveryTypesToVault(Context context) {
        return new DeliveryType[]{
                new DeliveryType(context, "W2W", R.string.delivery_type_ww),
                new DeliveryType(context, "D2W", R.string.delivery_type_dw)
        };
    }

    public static DeliveryType[] getDeliveryTypesDocumentsBack(Context context) {
        return new DeliveryType[]{
                new DeliveryType(context, "W2W", R.string.delivery_type_ww),
                new DeliveryType(context, "D2D", R.string.delivery_type_dd)
        };
    }

    public static DeliveryType getDeliveryTypeDefault(Context context) {
        return new DeliveryType(context, "W2W", R.string.delivery_type_ww);
    }

    public static DeliveryType getDeliveryType(Context context, final boolean fromDoor, final boolean toDoor) {

        DeliveryType deliveryType;
        if (fromDoor) {
            if (toDoor)
                deliveryType = new DeliveryType(context, "D2D", R.string.delivery_type_dd);
            else
                deliveryType = new DeliveryType(context, "D2W", R.string.delivery_type_dw);
        } else {
            if (toDoor)
                deliveryType = new DeliveryType(context, "W2D", R.string.delivery_type_wd);
            else
                deliveryType = new DeliveryType(context, "W2W", R.string.delivery_type_ww);
        }

        return deliveryType;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null)
            return false;
        try {
            // A non-DeliveryType argument is caught as ClassCastException and gives false; the
            // context and resource id are ignored.
            if (!((DeliveryType) o).apiName.equals(apiName))
                return false;
        } catch (ClassCastException e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hash uses apiName only, matching equals.
        return apiName.hashCode();
    }
}
