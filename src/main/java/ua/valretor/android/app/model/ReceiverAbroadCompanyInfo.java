/*
 * Adds a company name to ClientInfo and carries it through an Android Bundle. toBundle takes the
 * parent's bundle and adds the name under company_name. The Bundle constructor lets the parent
 * restore its part first, then reads the name back.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class ReceiverAbroadCompanyInfo extends ClientInfo {
    public final String companyName;

    private static final String ARG_COMPANY_NAME = "company_name";

    public ReceiverAbroadCompanyInfo(final String companyName, final String phone){
        super(phone);
        this.companyName = companyName;
    }

    public ReceiverAbroadCompanyInfo(final Bundle savedInstanceState){
        super(savedInstanceState);
        companyName = savedInstanceState.getString(ARG_COMPANY_NAME);
    }

    @Override
    public Bundle toBundle(){
        Bundle b = super.toBundle();
        b.putString(ARG_COMPANY_NAME, this.companyName);
        return b;
    }

    public static ReceiverAbroadCompanyInfo fromBundle(final Bundle savedInstanceState){
        // A null bundle yields null instead of an object.
        if (savedInstanceState == null) return null;
        return new ReceiverAbroadCompanyInfo(savedInstanceState);
    }
}
