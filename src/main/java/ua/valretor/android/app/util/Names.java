package ua.valretor.android.app.util;

import java.util.regex.Pattern;

/**
 * The rules for names of people and companies typed by the user.
 */
public final class Names {

    /** Besides letters a name may hold spaces, hyphens, apostrophes, dots and quotes. */
    private static final String SIGNS = " \\-'’ʼ.\"«»";
    private static final Pattern LATIN_NAME = Pattern.compile("[A-Za-z" + SIGNS + "]*");
    private static final Pattern NAME = Pattern.compile("[A-Za-zА-Яа-яЁёІіЇїЄєҐґ" + SIGNS + "]*");
    private static final Pattern CYRILLIC_LETTER = Pattern.compile("[А-Яа-яЁёІіЇїЄєҐґ]");

    /**
     * Latin or Cyrillic letters, or Latin ones alone when onlyLatin is set. Null is not a name;
     * an empty text passes, so the callers check for empty themselves.
     */
    public static boolean isValidName(String name, boolean onlyLatin) {
        if (name == null) return false;
        return (onlyLatin ? LATIN_NAME : NAME).matcher(name).matches();
    }

    /**
     * A text with no Cyrillic letter is taken as Latin, so an empty one is too.
     */
    public static boolean isLatinName(String name) {
        return !CYRILLIC_LETTER.matcher(name).find();
    }
}
