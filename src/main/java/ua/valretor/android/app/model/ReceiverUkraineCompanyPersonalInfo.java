/*
 * Holds a company receiver's name and contact person's Pib on top of the identity code kept by
 * ClientInfo, and copies them to and from an Android Bundle.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class ReceiverUkraineCompanyPersonalInfo extends ClientInfo {

	private static final String ARG_COMPANY_NAME = "companyName";
	private static final String ARG_COMPANY_CONTACT_PERSON_INFO = "contactPersonInfo";

	public String companyName;
	public Pib contactPersonPib;

	public ReceiverUkraineCompanyPersonalInfo(String companyName, String identityCode, Pib contactPersonPib) {
		super(identityCode);
		this.companyName = companyName;
		this.contactPersonPib = contactPersonPib;
	}

	public ReceiverUkraineCompanyPersonalInfo(Bundle args) {
		super(args);
		this.companyName = args.getString(ARG_COMPANY_NAME);
		this.contactPersonPib = Pib.fromBundle(args.getBundle(ARG_COMPANY_CONTACT_PERSON_INFO));
	}

	@Override public Bundle toBundle() {
		Bundle args = super.toBundle();
		args.putString(ARG_COMPANY_NAME, this.companyName);
		// The contact person is stored as a nested Bundle under its own key, and the Bundle
		// constructor reads it back from that key; a null contactPersonPib throws
		// NullPointerException here.
		args.putBundle(ARG_COMPANY_CONTACT_PERSON_INFO, this.contactPersonPib.toBundle());
		return args;
	}

}
