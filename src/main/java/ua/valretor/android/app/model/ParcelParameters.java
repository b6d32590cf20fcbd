/*
 * Holds a parcel's three sides in centimetres and its weight in grams, round-tripped through an
 * Android Bundle under fixed keys.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

import java.util.Arrays;

public class ParcelParameters {

    private static final String ARG_LENGTH = "lengthField";
    private static final String ARG_HEIGHT = "heightField";
    private static final String ARG_WIDTH = "widthField";
    private static final String ARG_WEIGHT = "weightField";

    public final int weightG;
    public final int lengthCm;
    public final int heightCm;
    public final int widthCm;

    public ParcelParameters(int l, int h, int w, int weightG) {
        // Sorting makes length the longest side and width the shortest, whatever order the sides
        // are passed in: (10, 50, 30) becomes length 50, height 30, width 10.
        int[] sides = new int[] { l, h, w };
        Arrays.sort(sides);
        this.lengthCm = sides[2];
        this.heightCm = sides[1];
        this.widthCm = sides[0];
        this.weightG = weightG;
    }

    /**
     * The Bundle constructor does not re-sort the sides, and a missing key reads as 0.
     */
    public ParcelParameters(Bundle args) {
        this.lengthCm = args.getInt(ARG_LENGTH);
        this.heightCm = args.getInt(ARG_HEIGHT);
        this.widthCm = args.getInt(ARG_WIDTH);
        this.weightG = args.getInt(ARG_WEIGHT);
    }

    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putInt(ARG_LENGTH, lengthCm);
        args.putInt(ARG_HEIGHT, heightCm);
        args.putInt(ARG_WIDTH, widthCm);
        args.putInt(ARG_WEIGHT, weightG);
        return args;
    }

    public static Bundle toBundle(ParcelParameters parcelParameters) {
        if (parcelParameters == null) return null;
        return parcelParameters.toBundle();
    }

    public static ParcelParameters fromBundle(Bundle args) {
        if (args == null) return null;
        return new ParcelParameters(args);
    }

    public boolean isBulky() {
        // Only length is checked; because of the sort it is the longest side, so exactly 900 is
        // not bulky and 901 is.
        return lengthCm > 900;
    }

}
