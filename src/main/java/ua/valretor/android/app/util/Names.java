package ua.valretor.android.app.util;

/**
 * Checks people's and companies' names by alphabet. A name is written either in Latin letters
 * (forms going abroad) or in the letters of the Ukrainian alphabet (forms within Ukraine); the two
 * are not mixed. Besides the letters, a name may hold spaces, hyphens, apostrophes, dots and the
 * quotes of company names, e.g. "Коваль-Петренко", "Мар'яна", "ТОВ «Зоря»", "O'Neil Ltd.".
 */
public final class Names {
    private static final String UKRAINIAN_LETTERS =
            "АБВГҐДЕЄЖЗИІЇЙКЛМНОПРСТУФХЦЧШЩЬЮЯабвгґдеєжзиіїйклмнопрстуфхцчшщьюя";
    private static final String LATIN_LETTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * Allowed in both alphabets: space, hyphen, the apostrophes ' ’ ʼ, dot and the quotes " « ».
     */
    private static final String SEPARATORS = " -'\u2019\u02BC.\"\u00AB\u00BB";

    private Names() {
    }

    /**
     * latin true: Latin letters only; false: Ukrainian letters only (Russian ones such as ы, э, ё,
     * ъ fail). An empty name passes, so callers check the length themselves; null fails.
     */
    public static boolean isValidName(String name, boolean latin) {
        if (name == null) {
            return false;
        }
        String letters = latin ? LATIN_LETTERS : UKRAINIAN_LETTERS;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (letters.indexOf(c) < 0 && SEPARATORS.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text is written in Latin letters, e.g. typed "Kyiv" against "Київ".
     */
    public static boolean isLatinName(String name) {
        return isValidName(name, true);
    }
}
