package util;

public class Numbers {
    public static String toUkrainianString(float f, int precision) {
        long mult = (long) Math.pow(10, precision);
        // Rounds to precision decimals, e.g. 2.346f at precision 2 gives 235 / 100.0 = 2.35.
        String result = Double.toString(Math.round(f * mult) / (double) mult);

        /*
            If number is an integer we don't want decimal point
         */
        if (result.endsWith(".0"))
            result = result.substring(0, result.length() - 2);

        /*
            Use a comma as the decimal separator
         */
        result = result.replace(".", ",");

        return result;
    }
}
