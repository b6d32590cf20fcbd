/*
 * Adds a name, postcode, email and Latin name to the ClientInfo base and extends its Bundle form
 * with these fields.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class PersonalInfo extends ClientInfo {

    public final Pib pib;
    public final String postCode;
    public final String latinName;

    public PersonalInfo(Pib pib, String phoneNumber, String postCode) {
        // The shorter constructors pass "" for a missing email and Latin name. A Bundle lacking
        // those keys yields null instead, so both values must be expected.
        this(pib, phoneNumber, postCode, "");
    }

    public PersonalInfo(Pib pib, String phoneNumber, String postCode, String email) {
        this(pib, phoneNumber, postCode, email, "");
    }

    public PersonalInfo(Pib pib, String phoneNumber, String postCode, String email, String latinName) {
        super(phoneNumber);
        this.pib = pib;
        this.postCode = postCode;
        // email is not declared here; it is assigned to a field inherited from ClientInfo, so that
        // field cannot be final.
        this.email = email;
        this.latinName = latinName;
    }

    @Override
    public Bundle toBundle() {
        // The superclass fills the Bundle first. Any key written below with the same name as one
        // of its keys overwrites it.
        Bundle args = super.toBundle();
        // A null pib is stored as a null sub-bundle, and Pib.fromBundle turns it back into null.
        args.putBundle("pib", Pib.toBundle(pib));
        args.putString("postCode", postCode);
        args.putString("email", email);
        args.putString("latin", latinName);

        return args;
    }


    public static Bundle toBundle(PersonalInfo personalInfo){
        if (personalInfo == null) return null;
        return personalInfo.toBundle();
    }

    public static PersonalInfo fromBundle(Bundle args) {
        if (args == null) return null;
        return new PersonalInfo(args);
    }

    public PersonalInfo(Bundle args) {
        super(args);
        pib = Pib.fromBundle(args.getBundle("pib"));
        postCode = args.getString("postCode");
        email = args.getString("email");
        latinName = args.getString("latin");
    }

}
