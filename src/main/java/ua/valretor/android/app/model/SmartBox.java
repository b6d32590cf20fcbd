/*
 * Models a SmartBox identified by name and code, plus a fixed catalogue of box sizes with prices.
 * getPacks builds four Pack sizes, each with a single Tariff, and calculate turns a chosen Pack
 * and the option flags into a cost. Boxes compare and hash by name only and copy to and from
 * Bundles under the smartBoxName and smartBoxCode keys.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.os.Bundle;

import throwables.Undefined;

import ua.valretor.android.app.R;

public class SmartBox {

    public final String name, smartBoxCode;

    /**
     * Equality and hashCode use name alone, so two boxes with the same name but different codes
     * are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null) return false;
        try {
            SmartBox smartBox = (SmartBox) o;
            return name.equals(smartBox.name);
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override public String toString() {
        return name;
    }

    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("smartBoxName", name);
        args.putString("smartBoxCode", smartBoxCode);
        return args;
    }

    public SmartBox fromBundle(Bundle args) {
        return new SmartBox(args.getString("smartBoxName"), args.getString("smartBoxCode"));
    }

    @Override public int hashCode() {
        return name.hashCode();
    }

    public SmartBox(String name, String smartBoxCode) {
        this.name = name;
        this.smartBoxCode = smartBoxCode;
    }

    public SmartBox(Bundle args) {
        name = args.getString("smartBoxName");
        smartBoxCode = args.getString("smartBoxCode");
    }

    /**
     * Builds new objects on each call. Sizes are in millimetres as length, width and height, and
     * each Pack holds the context only to label its toString.
     */
    public static SmartBox.Pack[] getPacks(Context context) {
        return new SmartBox.Pack[] {
            new SmartBox.Pack(context, "XS", 140, 115, 100, new SmartBox.Tariff[] {
                new SmartBox.Tariff(1, 35f)
            }),
            new SmartBox.Pack(context, "S", 220, 160, 100, new SmartBox.Tariff[] {
                new SmartBox.Tariff(1, 38f)
            }),
            new SmartBox.Pack(context, "M", 300, 240, 100, new SmartBox.Tariff[] {
                new SmartBox.Tariff(1, 44f)
            }),
            new SmartBox.Pack(context, "L", 490, 300, 150, new SmartBox.Tariff[] {
                new SmartBox.Tariff(1, 50f)
            })
        };
    }

    public static class Pack {

        private final Context context;
        public final String name;
        public final int lengthMm, widthMm, heightMm;
        public final Tariff[] tariffs;

        @Override public String toString() {
            // Produces, for example, "S: 220*160*100" followed by the R.string.mm text.
            return name + ": " + lengthMm + "*" + widthMm + "*" + heightMm + context.getString(R.string.mm);
        }

        private Pack(Context context, String name, int lengthMm, int widthMm, int heightMm, Tariff[] tariffs) {
            this.context = context;
            this.name = name;
            this.lengthMm = lengthMm;
            this.widthMm = widthMm;
            this.heightMm = heightMm;
            this.tariffs = tariffs;
        }

    }

    public static class Tariff {

        public final int quantity;
        public final float cost;

        private Tariff(int quantity, float cost) {
            this.quantity = quantity;
            this.cost = cost;
        }

    }

    /**
     * Starts from the first tariff's cost. The three option checks exclude one another, so at most
     * one surcharge applies: 12 for fragile with data profile, or 9 for either alone. Sending adds
     * 1.2. Example: pack S (38), fragile with data profile and sending, gives 38 + 12 + 1.2 =
     * 51.2.
     */
    public static float calculate(Pack pack, boolean isFragile, boolean isDataProfile, boolean isSendEnabled) {
        float cost = pack.tariffs[0].cost;
        if (isDataProfile && isFragile)
            cost+= 12f;
        if (isFragile && !isDataProfile)
            cost = cost + 9f;
        if (isDataProfile && !isFragile)
            cost = cost + 9f;
        if (isSendEnabled)
            cost+= 1.2f;
        return cost;
    }

    public static int getAvailable() throws Undefined {
        return -1;
    }

}
