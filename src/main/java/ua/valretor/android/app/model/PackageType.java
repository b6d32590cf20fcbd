/*
 * Defines a fixed set of package kinds, each with an API name, a weight limit in grams and a
 * string resource for its label. Each instance gets a small byte id from a shared counter as it is
 * built, and fromId and fromString map those ids and names back to instances through
 * PACKAGE_TYPES. Byte 0 and empty names stand for "no type" and map to null.
 */
package ua.valretor.android.app.model;

import android.text.TextUtils;

import throwables.InvalidValue;
import throwables.NotFound;

import ua.valretor.android.app.R;

public class PackageType {

    /**
     * This must stay above the static block. Static initializers run in textual order, so this
     * sets the counter to 1 before any constructor reads it.
     */
    private static byte lastId = 1;

    public static final PackageType BANDEROLE;
    public static final PackageType LETTER;
    public static final PackageType SMALL_BAG;
    public static final PackageType PRIME;
    public static final PackageType PARCEL;
    public static final PackageType DECLARED_VALUE;
    public static final PackageType DOCUMENTS;
    public static final PackageType EMS;
    public static final PackageType GOODS;

    private static final PackageType[] PACKAGE_TYPES;

    static {
        // Ids follow creation order: BANDEROLE is 1, LETTER 2, and so on to GOODS at 9. Reordering
        // these lines changes which type a stored id decodes to.
        BANDEROLE = new PackageType("BANDEROLE", 5000, R.string.formfactor_banderole);
        LETTER = new PackageType("LETTER", 2000, R.string.formfactor_letter);
        SMALL_BAG = new PackageType("SMALL_BAG", 2000, R.string.formfactor_small_bag);
        PRIME = new PackageType("PRIME", 2000, R.string.formfactor_small_bag_prime);
        PARCEL = new PackageType("PARCEL", 30000, R.string.formfactor_parcel);
        DECLARED_VALUE = new PackageType("DECLARED_VALUE", 2000, R.string.formfactor_declared_price);
        DOCUMENTS = new PackageType("DOCUMENT", 1000, R.string.formfactor_documents);
        EMS = new PackageType("EMS", 30000, R.string.formfactor_ems);
        // GOODS has a null apiName, so fromString never returns it and its toString returns null.
        GOODS = new PackageType(null, 30000, R.string.formfactor_goods);

        PACKAGE_TYPES = new PackageType[] {
                BANDEROLE, LETTER, SMALL_BAG, PRIME, PARCEL, DECLARED_VALUE, DOCUMENTS, EMS, GOODS};
    }

    public final String apiName;
    public final Integer weightLimit;
    public final int nameResId;
    /**
     * A byte counter, so more than 127 instances would overflow into negative ids.
     */
    private final byte id = lastId++;

    private PackageType(String apiName, Integer weightLimit, int nameResId) {
        this.apiName = apiName;
        this.weightLimit = weightLimit;
        this.nameResId = nameResId;
    }

    public byte toId() {
        return id;
    }

    public static byte toId(PackageType type) {
        if (type == null) return 0;
        return type.toId();
    }

    /**
     * Id 0 gives null, matching toId(null). An id with no match, such as 10, throws
     * NotFound.Runtime.
     */
    public static PackageType fromId(byte id) throws NotFound.Runtime {
        if (id == 0) return null;
        for (PackageType t : PACKAGE_TYPES) {
            if (t.id == id) return t;
        }
        throw new NotFound.Runtime();
    }

    public static PackageType fromString(String apiName) throws NotFound.Runtime {
        if (TextUtils.isEmpty(apiName)) return null;
        for (PackageType t : PACKAGE_TYPES) {
            // GOODS has no api name
            if (apiName.equals(t.apiName)) return t;
        }
        throw new NotFound.Runtime();
    }

    /**
     * Throws when the given weight exceeds the parcel's own weight or this type's limit. For
     * LETTER (limit 2000), a weightG of 2000 passes and 2001 throws.
     */
    public void validate(int weightG, ParcelParameters parcelParameters) throws InvalidValue {
        if (weightLimit == null) return;
        if (parcelParameters != null && parcelParameters.weightG < weightG) throw new InvalidValue();
        if (weightG > weightLimit) throw new InvalidValue();
    }

    @Override
    public String toString() {
        return apiName;
    }

}
