/*
 * Fixed set of two delivery methods, AIR and GROUND, each with a name string resource and a small
 * numeric id; toId and fromId convert between the shared instances and ids, with 0 standing for
 * null.
 */
package ua.valretor.android.app.model;

import throwables.NotFound;

import ua.valretor.android.app.R;

public class DeliveryMethod {

    private static byte lastId = 1;

    /**
     * Ids come from a static counter in construction order, so AIR gets 1 and GROUND gets 2, and 0
     * is left for null.
     */
    private final byte id = lastId++;

    public final int nameResId;

    private DeliveryMethod(int nameResId) {
        this.nameResId = nameResId;
    }

    public byte toId() {
        return id;
    }

    public static byte toId(DeliveryMethod deliveryMethod) {
        return deliveryMethod == null ? 0 : deliveryMethod.toId();
    }

    public static final DeliveryMethod AIR = new DeliveryMethod(R.string.air_delivery_method_text);
    public static final DeliveryMethod GROUND = new DeliveryMethod(R.string.ground_delivery_method_text);

    private static final DeliveryMethod DELIVERY_METHODS[] = new DeliveryMethod[] {AIR, GROUND};

    public static DeliveryMethod fromId(byte id) throws NotFound.Runtime {

        // Id 0 maps to null, matching toId(null); an id matching neither method throws
        // NotFound.Runtime.
        if (id == 0) return null;

        for (DeliveryMethod deliveryMethod : DELIVERY_METHODS) {
            if (deliveryMethod.id == id) return deliveryMethod;
        }

        throw new NotFound.Runtime();
    }
}
