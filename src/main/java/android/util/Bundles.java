/*
 * Flattens Bundles into SharedPreferences entries and reads them back, and offers two small string
 * helpers. A bundle stored under a key writes the marker "[Bundle]" at that key and each value at
 * key/name, recursing for nested bundles; bytes are stored as strings with a "[byte] " prefix.
 * Arrays and lists store "[Bundle] " plus the count at the key and each element at key/index.
 * Reading walks all preference entries, picks the direct children of a key's prefix and rebuilds
 * each value from its stored type or prefix.
 */
package android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Bundles {

    /**
     * The first of the String, int, long and byte probes that finds a non-null or non-zero value
     * writes it and moves on; otherwise a nested Bundle is written recursively, and a true boolean
     * is written. Example: {name:"a", n:5} under "s" gives "s"="[Bundle]", "s/name"="a" and
     * "s/n"=5.
     */
    public static void toSharedPreferences(@NonNull SharedPreferences.Editor editor, @NonNull String key, @NonNull Bundle b) {
        for (String k : b.keySet()) {
            // The marker is written inside the loop, so an empty bundle writes no marker and reads
            // back as null.
            editor.putString(key, "[Bundle]");
            String vk = key + "/" + k;
            String s = b.getString(k);
            if (s != null) {
                editor.putString(vk, s);
                continue;
            }
            int i = b.getInt(k);
            if (i != 0) {
                editor.putInt(vk, i);
                continue;
            }
            long l = b.getLong(k);
            if (l != 0L) {
                editor.putLong(vk, l);
                continue;
            }
            byte _b = b.getByte(k);
            if (_b != 0) {
                editor.putString(vk, "[byte] " + _b);
                continue;
            }
            Bundle b2 = b.getBundle(k);
            if (b2 != null) {
                toSharedPreferences(editor, vk, b2);
            }
            boolean z = b.getBoolean(k);
            if (z) {
                editor.putBoolean(vk, z);
            }
        }
    }

    /**
     * Returns null when the key is absent or not the "[Bundle]" marker; otherwise it scans every
     * entry, since preferences offer no prefix lookup.
     */
    @Nullable
    private static Bundle fromSharedPreferences(@NonNull Map<String, ?> all, @NonNull String key) {
        Object sObject = all.get(key);
        if (sObject == null) {
            return null;
        }
        if (!sObject.equals("[Bundle]")) {
            return null;
        }
        Bundle b = new Bundle();
        String prefix = key + "/";
        for (String k : all.keySet()) {
            if (!k.startsWith(prefix)) {
                continue;
            }
            String bk = k.substring(prefix.length());
            // Keys with a further slash belong to deeper nested bundles, which the recursive call
            // for their own marker key reads.
            if (bk.indexOf('/') >= 0) {
                continue;
            }
            Object aObject = all.get(k);
            if (aObject == null) {
                continue;
            }
            // Strings are checked for the nested-bundle marker and the byte prefix; non-strings
            // fall through to casts tried as Boolean, Integer, then Long, and any other type, such
            // as a float, is left out.
            try {
                String v = (String) aObject;
                if (v.equals("[Bundle]")) {
                    Bundle b2 = fromSharedPreferences(all, k);
                    if (b2 != null) {
                        b.putBundle(bk, b2);
                    } else {
                        throw new AssertionError("b == null");
                    }
                } else if (v.startsWith("[byte] ")) {
                    b.putByte(bk, Byte.parseByte(v.substring("[byte] ".length())));
                } else {
                    b.putString(bk, v);
                }
            } catch (ClassCastException e) {
                try {
                    b.putBoolean(bk, (Boolean) aObject);
                } catch (ClassCastException e1) {
                    try {
                        b.putInt(bk, (Integer) aObject);
                    } catch (ClassCastException e2) {
                        try {
                            b.putLong(bk, (Long) aObject);
                        } catch (ClassCastException e3) {
                            // ignore
                        }
                    }
                }
            }
        }
        return b;
    }

    @Nullable
    public static Bundle fromSharedPreferences(@NonNull SharedPreferences sp, @NonNull String key) {
        Map<String, ?> all = sp.getAll();
        return fromSharedPreferences(all, key);
    }

    /**
     * Example: two bundles under "list" write "list"="[Bundle] 2", plus the elements under
     * "list/0" and "list/1".
     */
    public static void arrayToSharedPreferences(@NonNull SharedPreferences.Editor editor, @NonNull String key, @NonNull Bundle[] a) {
        editor.putString(key, "[Bundle] " + a.length);
        for (int i = 0; i < a.length; i++) {
            toSharedPreferences(editor, key + "/" + i, a[i]);
        }
    }

    @Nullable
    private static Bundle[] arrayFromSharedPreferences(@NonNull Map<String, ?> all, @NonNull String key) {
        try {
            // A non-string value at the key ends in the ClassCastException handler and returns
            // null.
            String s = (String) all.get(key);
            if (s == null) {
                return null;
            }
            if (!s.startsWith("[Bundle] ")) {
                return null;
            }
            // The count after the prefix sizes the result; an element whose marker is missing
            // comes back as a null slot.
            int l = Integer.parseInt(s.substring("[Bundle] ".length()));
            Bundle[] a = new Bundle[l];
            for (int i = 0; i < l; i++) {
                a[i] = fromSharedPreferences(all, key + "/" + i);
            }
            return a;
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Nullable
    public static Bundle[] arrayFromSharedPreferences(@NonNull SharedPreferences sp, @NonNull String key) {
        Map<String, ?> all = sp.getAll();
        return arrayFromSharedPreferences(all, key);
    }

    public static void listToSharedPreferences(@NonNull SharedPreferences.Editor editor, @NonNull String key, @NonNull List<Bundle> l) {
        arrayToSharedPreferences(editor, key, l.toArray(new Bundle[l.size()]));
    }

    @NonNull
    public static List<Bundle> listFromSharedPreferences(@NonNull SharedPreferences sp, @NonNull String key) {
        Bundle[] a = arrayFromSharedPreferences(sp, key);
        // A missing or unreadable array gives an empty list; Arrays.asList returns a fixed-size
        // list, so callers cannot add or remove.
        return Arrays.asList(a != null ? a : new Bundle[0]);
    }

    public static void stringToSharedPreferences(@NonNull String name, @NonNull String key, @Nullable String value,
                                                 @NonNull Context context) {
        // Writes one string into the named private preferences file asynchronously via apply.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void stringDestroySharedPreferences(@NonNull String name, @NonNull Context context) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(name).apply();
    }
}
