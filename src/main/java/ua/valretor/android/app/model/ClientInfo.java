/*
 * Base for client details that holds a phone and email and round-trips them through a Bundle.
 * fromBundle picks the subclass by key: a Bundle with a "pib" key becomes PersonalInfo, and any
 * other becomes CompanyInfo.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public abstract class ClientInfo {
	
	public String phone;
	public String email;
	
	public ClientInfo(String phone) {
		// Email defaults to an empty string rather than null.
		this(phone, "");
	}
	public ClientInfo(String phone, String email) {
		this.phone = phone;
		this.email = email;
	}
	public ClientInfo(Bundle args) {
		phone = args.getString("phone");
		email = args.getString("email");
	}
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		bundle.putString("email", email);
		return bundle;
	}
	
	/**
	 * Возвращает null в случае, когда curl_object = null;
	 */
	static public Bundle toBundle(ClientInfo curl_object) {
		if (curl_object == null) return null; else return curl_object.toBundle();
	}
	
	/**
	 * Возвращает null в случае, когда bundle = null;
	 */
	static public ClientInfo fromBundle(Bundle bundle) {
		if (bundle == null) return null;
		// Only the presence of "pib" decides the type, so any Bundle without it is read as a
		// company.
		if (bundle.containsKey("pib")) return new PersonalInfo(bundle);
		else return new CompanyInfo(bundle);
	}
}
