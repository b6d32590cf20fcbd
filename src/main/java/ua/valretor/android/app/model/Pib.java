/*
 * Holds a surname, first name and patronymic, and copies them to and from a Bundle using matching
 * string keys.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class Pib {

    public final String surname;
    public final String firstName;
    public final String patronymic;

    /**
     * The keys here must match those read in the Bundle constructor, or the restored fields come
     * back null.
     */
    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("surname", surname);
        args.putString("firstName", firstName);
        args.putString("patronymic", patronymic);
        return args;
    }

    public static Bundle toBundle(Pib receiverPib) {
        if (receiverPib == null) return null;
        return receiverPib.toBundle();
    }

    public Pib(Bundle args) {
        this.surname = args.getString("surname");
        this.firstName  = args.getString("firstName");
        this.patronymic = args.getString("patronymic");
    }


    public static Pib fromBundle(Bundle args) {
        if (args == null) return null;
        return new Pib(args);
    }

    public Pib(String surname, String name, String patronymic) {
        this.surname = surname;
        this.firstName = name;
        this.patronymic = patronymic;
    }

    @Override
    public String toString() {
        // Joins the parts with single spaces; a null part prints as "null", giving something like
        // "Surname null Patronymic".
        return surname + " " + firstName + " " + patronymic;
    }
}
