/*
 * Defines the two delivery options for a stamp order as fixed instances. Each holds the id the
 * ordering API expects, a string resource for its name, and a cost that Stamp.calculateCost adds
 * to the sheet price. fromId maps an id back to its instance.
 */
package ua.valretor.android.app.model;

import android.content.res.Resources;

import throwables.NotFound;

import ua.valretor.android.app.R;

public class StampDeliveryType {
    public static final StampDeliveryType STAMP_DELIVERY_TYPE_LETTER, STAMP_DELIVERY_TYPE_PICKUP;
    public static final StampDeliveryType[] STAMP_DELIVERY_TYPES;

    static {
        STAMP_DELIVERY_TYPE_LETTER = new StampDeliveryType(1,
                R.string.stamp_delivery_type_letter, 24.4f);
        STAMP_DELIVERY_TYPE_PICKUP = new StampDeliveryType(2,
                R.string.stamp_delivery_type_pickup, 0);
        STAMP_DELIVERY_TYPES = new StampDeliveryType[]{
                StampDeliveryType.STAMP_DELIVERY_TYPE_LETTER,
                StampDeliveryType.STAMP_DELIVERY_TYPE_PICKUP
        };
    }

    public final int apiId;
    public final int nameResId;
    public final float cost;

    private StampDeliveryType(int apiId, int nameResId, float cost) {
        this.apiId = apiId;
        this.nameResId = nameResId;
        this.cost = cost;
    }

    public int toId() {
        return apiId;
    }

    /**
     * Если указанный id не будет найден то произойдет ошибка типа {@link NotFound.Runtime}.
     */
    public static StampDeliveryType fromId(int id) {
        for (StampDeliveryType l : STAMP_DELIVERY_TYPES)
            if (l.apiId == id) return l;
        throw new NotFound.Runtime();
    }

    /**
     * Resolves the display name from resources. This is a separate method; Object.toString is not
     * overridden.
     */
    public String toString(Resources res) {
        return res.getString(nameResId);
    }
}
