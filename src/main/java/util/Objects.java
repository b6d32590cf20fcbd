package util;

public class Objects {
    private Objects() {
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not (equals never sees a
     * null), otherwise a.equals(b).
     */
    public static boolean equal(Object a, Object b) {
        return a == null || b == null ? a == b : a.equals(b);
    }
}
