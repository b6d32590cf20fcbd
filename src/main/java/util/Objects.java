package util;

public class Objects {
    /**
     * Null equals only null; otherwise a.equals(b).
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
