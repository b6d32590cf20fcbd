/*
 * Generic form of the same {"Entries":{"Entry":[...]}} envelope, for any element type T.
 */
package ua.valretor.android.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson learns T only from a full parameterized type such as a TypeToken; with the raw class the
 * list elements come back as generic maps.
 */
public class OfficeJsonWrapper<T> {

    @Expose
    @SerializedName("Entries")
    private Entries<T> entries;

    public Entries<T> getEntries() {
        return entries;
    }

    public void setEntries(Entries<T> entries) {
        this.entries = entries;
    }

    public static class Entries<T> {

        @Expose
        @SerializedName("Entry")
        private List<T> entry;

        /**
         * Returns the stored list itself, null if the Entry key was absent.
         */
        public List<T> getEntry() {
            return entry;
        }

        public void setEntry(List<T> entry) {
            this.entry = entry;
        }

    }

}
