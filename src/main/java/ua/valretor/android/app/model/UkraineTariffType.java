/*
 * Defines six tariff types as fixed instances, each holding the name sent to the API and a small
 * numeric id for storing a choice. toId and fromId convert in both directions, with 0 standing for
 * no tariff.
 */
package ua.valretor.android.app.model;

import throwables.NotFound;

public class UkraineTariffType {
    /**
     * Счетчик для генерации {@link #id}.
     */
    private static byte lastId = 0;
    /**
     * Ids follow declaration order through the counter, from SIMPLE as 1 to SMARTBOX as 6.
     * Reordering or inserting constants changes the ids of existing ones.
     */
    public static final UkraineTariffType
            SIMPLE = new UkraineTariffType("SIMPLE"),
            RECOMMENDED = new UkraineTariffType("RECOMMENDED"),
            STANDARD = new UkraineTariffType("STANDARD"),
            EXPRESS = new UkraineTariffType("EXPRESS"),
            DOCUMENT = new UkraineTariffType("DOCUMENT"),
            SMARTBOX = new UkraineTariffType(null);

    public static final UkraineTariffType[] UKRAINE_TARIFF_TYPES = {
            SIMPLE,
            RECOMMENDED,
            STANDARD,
            EXPRESS,
            DOCUMENT,
            SMARTBOX
    };

    /**
     * См. {@link #lastId}
     */
    private final byte id = ++lastId;
    public final String apiName;

    private UkraineTariffType(String apiName) {
        this.apiName = apiName;
    }

    public byte toId() {
        return id;
    }

    public static UkraineTariffType fromId(byte id) throws NotFound.Runtime {
        // 0 maps back to null, matching toId(null).
        if (id == 0) return null;
        for (UkraineTariffType l : UKRAINE_TARIFF_TYPES)
            if (l.id == id) return l;
        throw new NotFound.Runtime();
    }

    public static byte toId(UkraineTariffType ukraineTariffType) {
        if (ukraineTariffType == null) return 0;
        return ukraineTariffType.toId();
    }
}
