/*
 * Company client details stored on top of ClientInfo's phone and email, saved to and restored from
 * a Bundle under the ARG_ keys. The optional EDRPOU code, tax number and Latin name are written
 * only when set. Reading back keeps at most one of the tax number and the EDRPOU code.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

/**
 * Хранит информацию о компании
 */
public class CompanyInfo extends ClientInfo {
	
	/* Args */
	private static final String ARG_COMPANY_ACCOUNT = "bankAccount";
	private static final String ARG_COMPANY_BANK_MFO = "mfoBankCode";
	private static final String ARG_COMPANY_NAME = "companyName";
	private static final String ARG_COMPANY_LATIN_NAME = "companyLatinName";
	private static final String ARG_COMPANY_EDRPOU_CODE = "edrpouCode";
	private static final String ARG_COMPANY_TIN_NUMBER = "tinCode";
	
	public final String companyName;
	public String latinName;
	public String bankAccount;
	public final String mfoBankCode;
	public String edrpouCode;
	public String tin;
	
	public CompanyInfo(String companyName, String phone, String bankAccount, String mfoBankCode, String edrpouCode, String tin) {
		// The Latin name defaults to an empty string, which toBundle then leaves out.
		this(companyName, "", phone, bankAccount, mfoBankCode, edrpouCode, tin);
	}
	public CompanyInfo(String companyName, String latinName, String phone, String bankAccount, String mfoBankCode, String edrpouCode, String tin) {
		// The super constructor sets the phone and an empty email before the company fields are
		// assigned.
		super(phone);
		this.companyName = companyName; 
		this.latinName = latinName;
		this.phone = phone;
		this.bankAccount = bankAccount;
		this.mfoBankCode = mfoBankCode;
		this.edrpouCode = edrpouCode;
		this.tin = tin;
	}
	public CompanyInfo(Bundle bundle) {
		super(bundle);
		companyName = bundle.getString(ARG_COMPANY_NAME);
		bankAccount = bundle.getString(ARG_COMPANY_ACCOUNT);
		mfoBankCode = bundle.getString(ARG_COMPANY_BANK_MFO);
		// Устанавливается только одно значение (tinCode или edrpouCode)
		if ((bundle.getString(ARG_COMPANY_TIN_NUMBER) != null) && (!bundle.getString(ARG_COMPANY_TIN_NUMBER).isEmpty())) {
			tin = bundle.getString(ARG_COMPANY_TIN_NUMBER);
		} else if ((bundle.getString(ARG_COMPANY_EDRPOU_CODE) != null) && (!bundle.getString(ARG_COMPANY_EDRPOU_CODE).isEmpty())) {
			edrpouCode = bundle.getString(ARG_COMPANY_EDRPOU_CODE);
		}
		// Without this key, latinName stays null rather than the empty string the other
		// constructors use.
		if (bundle.containsKey(ARG_COMPANY_LATIN_NAME))
			latinName = bundle.getString(ARG_COMPANY_LATIN_NAME);
	}
	
	@Override
	public Bundle toBundle() {
		Bundle bundle = super.toBundle();
		bundle.putString(ARG_COMPANY_NAME, companyName);
		bundle.putString(ARG_COMPANY_ACCOUNT, bankAccount);
		bundle.putString(ARG_COMPANY_BANK_MFO, mfoBankCode);
		// Null codes are skipped, so the Bundle constructor's checks leave them null again.
		if (edrpouCode != null) bundle.putString(ARG_COMPANY_EDRPOU_CODE, edrpouCode);
		if (tin != null) bundle.putString(ARG_COMPANY_TIN_NUMBER, tin);
		// An empty Latin name is not written, so after a round trip it comes back as null.
		if ((latinName != null) && (!latinName.isEmpty()))
			bundle.putString(ARG_COMPANY_LATIN_NAME, latinName);
		return bundle;
	}
	
	public static CompanyInfo fromBundle(Bundle bundle) {
		if (bundle == null) return null; else return new CompanyInfo(bundle);
	}
	/**
	 * Возвращает null в случае, когда curl_object = null;
	 */
	public static Bundle toBundle(CompanyInfo curl_object) {
		if (curl_object == null) return null; else return curl_object.toBundle();
	}
}
