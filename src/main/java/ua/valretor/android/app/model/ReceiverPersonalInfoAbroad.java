/*
 * Adds a Latin-script name to ClientInfo and carries it through an Android Bundle. toBundle
 * extends the parent's bundle with the name under latinName. The Bundle constructor has the parent
 * restore its part first, then reads that key back.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class ReceiverPersonalInfoAbroad extends ClientInfo {
    public final String latinName;
    private static final String FIELD_LATIN_NAME = "latinName";

    public ReceiverPersonalInfoAbroad(
            final String latinName,
            final String phone){
        super(phone);
        this.latinName = latinName;
    }

    public ReceiverPersonalInfoAbroad(final Bundle savedInstanceState){
        super(savedInstanceState);
        this.latinName = savedInstanceState.getString(FIELD_LATIN_NAME);
    }

    @Override
    public Bundle toBundle(){
        Bundle b = super.toBundle();
        b.putString(FIELD_LATIN_NAME, this.latinName);
        return b;
    }

    public static ReceiverPersonalInfoAbroad fromBundle(final Bundle savedInstanceState){
        // A null bundle yields null rather than an object.
        if (savedInstanceState == null) return null;
        return new ReceiverPersonalInfoAbroad(savedInstanceState);
    }
}
