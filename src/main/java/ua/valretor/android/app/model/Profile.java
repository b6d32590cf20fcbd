/*
 * Holds a user's profile (email, post id, addresses, personal and optional company details) and
 * moves it between an Android Bundle, the "profile" SharedPreferences file and a remote clients
 * API. Static accessors read and write the stored user id, and getProfile and the setters branch
 * on it. Without an id they use local preferences (setCompanyName then does nothing). With an id
 * they fetch the client record by GET or change it by PUT. Two loaders build a Profile from client
 * JSON by the same field rules, and the Bundle methods let an instance survive state saving.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Bundles;
import android.util.Streams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.model.useraddress.ParseUserAddressesFromResponseKt;
import ua.valretor.android.app.model.useraddress.UserAddress;
import ua.valretor.android.app.util.Simplicity;

public class Profile {

	public final String email;
	public final String postId;
	public final CompanyInfo companyInfo; // null for individual
	public final List<UserAddress> addresses;
	/**
	 * Non-null in every construction path here: the local branch creates an all-null PersonalInfo
	 * when none is stored, and toBundle calls its toBundle without a check.
	 */
	public final PersonalInfo personalInfo;

	/** Returns the first address type (1, then 2) not yet present in the addresses, or 0 if both are */
	public byte suggestNextAddressType() {
		// One pass records which of the home and office types occur, and other types are ignored.
		// Example: addresses of types HOME and OTHER give OFFICE, and when both HOME and OFFICE
		// exist the result is TYPE_OTHER.
		boolean hasFirst = false, hasSecond = false;
		for (UserAddress address : addresses)
            if (address.getType() == UserAddress.TYPE_HOME) hasFirst = true;
			else if (address.getType() == UserAddress.TYPE_OFFICE) hasSecond = true;
		if (!hasFirst) return UserAddress.TYPE_HOME;
		if (!hasSecond) return UserAddress.TYPE_OFFICE;
		return UserAddress.TYPE_OTHER;
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("email", this.email);
		b.putString("postId", this.postId);
		// Each address becomes its own Bundle in a Parcelable array under "addresses". The Bundle
		// constructor reads this layout back by casting each element to Bundle.
		Parcelable[] addressesBundles = new Parcelable[this.addresses.size()];
		for (int i = 0; i < this.addresses.size(); i++)
			addressesBundles[i] = this.addresses.get(i).toBundle();
		b.putParcelableArray("addresses", addressesBundles);
		// personalInfo is dereferenced here, while company info goes through the static
		// CompanyInfo.toBundle, so this line does not dereference a null company.
		b.putBundle("personalInfo", this.personalInfo.toBundle());
		b.putBundle("companyInfo", CompanyInfo.toBundle(this.companyInfo));
		return b;
	}
	
	/**
	 * Rebuilds a profile from a Bundle written by toBundle, so the keys and the address array
	 * layout must match that method.
	 */
	public Profile(Bundle savedInstanceState) {
		this.email = savedInstanceState.getString("email");
		this.postId = savedInstanceState.getString("postId");
		Parcelable[] addressesBundles = savedInstanceState.getParcelableArray("addresses");
		// A fresh ArrayList is filled here, so this instance owns its address list.
		this.addresses = new ArrayList<UserAddress>();
		for (int i = 0; i < addressesBundles.length; i++)
			this.addresses.add(new UserAddress((Bundle)addressesBundles[i]));
		this.personalInfo = new PersonalInfo(savedInstanceState.getBundle("personalInfo"));
		this.companyInfo = CompanyInfo.fromBundle(savedInstanceState.getBundle("companyInfo"));
	}

	/**
	 * Stores the given list as is; note that postId comes last in the parameter list, unlike the
	 * field order.
	 */
	private Profile(final String email, final List<UserAddress> addresses, final PersonalInfo personalInfo,
            final CompanyInfo companyInfo, final String postId) {
		this.email = email;
		this.postId = postId;
		this.addresses = addresses;
		this.personalInfo = personalInfo;
		this.companyInfo = companyInfo;
	}

	/**
	 * The one SharedPreferences file, opened in private mode, that every preference read and write
	 * in this class uses.
	 */
	public static final String PREFS_PROFILE = "profile";
	public static final String PREF_USER_ID = "user-id";
	public static final String PREF_EMAIL = "email";

	public static final String PREF_POSTID = "postId";

	public static final String PREF_PERSONAL_INFO = "personal-info";
	public static final String PREF_IBAN = "iban";
	public static final String PREF_ADDRESSES = "addresses";
	public static final String PREF_EDRPOU = "edrpou";
	public static final String PREF_TIN = "tin";
	public static final String PREF_COMPANY_INFO = "company-info";

	/**
	 * Returns null when no id is stored, which switches getProfile and the setters to local mode.
	 */
	public static String getUserId(final Context context) {
		return context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).getString(PREF_USER_ID, null);
	}
	public static void setUserId(final String v, final Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
		e.putString(PREF_USER_ID, v);
		// commit writes synchronously; its boolean result is not checked here or in the other
		// writers.
		e.commit();
	}

	public static final String PREF_ISFIREBASEIDSEND = "isFirebaseIdSend";
	/**
	 * Reads false when the key was never written or has been removed.
	 */
	public static boolean getPrefIsFirebaseIdSent(final Context context) {
		return context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).getBoolean(PREF_ISFIREBASEIDSEND, false);
	}
	public static void setPrefIsFirebaseIdSent(final boolean v, final Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
		e.putBoolean(PREF_ISFIREBASEIDSEND, v);
		e.commit();
	}
	public static void removePrefIsFirebaseIdSent(final Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
		e.remove(PREF_ISFIREBASEIDSEND);
		e.commit();
	}

	public static final String PREF_SUBSCRIBE_PERSONAL_NOTIFICATIONS = "IsSubscribedToPersonalNotifications";
	public static boolean getIsSubscribedToPersonalNotifications(final Context context) {
		return context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).getBoolean(PREF_SUBSCRIBE_PERSONAL_NOTIFICATIONS, false);
	}
	public static void setIsSubscribedToPersonalNotifications(final boolean v, final Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
		e.putBoolean(PREF_SUBSCRIBE_PERSONAL_NOTIFICATIONS, v);
		e.commit();
	}
	public static void removeIsSubscribedToPersonalNotifications(final Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
		e.remove(PREF_SUBSCRIBE_PERSONAL_NOTIFICATIONS);
		e.commit();
	}


	/**
	 * Only the user id is removed. Email, personal info, addresses and the notification flags stay
	 * in the file, so a later getProfile takes the local branch and reads whatever was stored
	 * there.
	 */
	public static void logout(final Context context) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
		e.remove(PREF_USER_ID);
		e.commit();
	}

	private static final String URL_CLIENTS = "https://www.valretor.ua/ecom/0.0.1/clients/";

	/**
	 * With a null userId the profile is assembled from preferences and returned early. Otherwise
	 * it is fetched from the clients endpoint for that id and parsed.
	 */
	public static Profile getProfile(String userId, final Context context) throws JSONException, IOException, HttpException {
		String email;
		String postId;
		List<UserAddress> addresses;
		PersonalInfo personalInfo;
		CompanyInfo companyInfo;
		ProfileType type;
		if (userId == null) {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE);
            email = prefs.getString(PREF_EMAIL, null);
			postId = prefs.getString(PREF_POSTID, null);
            addresses = new ArrayList<>();
            Bundle[] b = Bundles.arrayFromSharedPreferences(prefs, PREF_ADDRESSES);
            // A missing addresses entry leaves an empty list rather than null.
            if (b != null) for (int i = 0; i < b.length; i++) addresses.add(new UserAddress(b[i]));
            personalInfo = PersonalInfo.fromBundle(Bundles.fromSharedPreferences(prefs, PREF_PERSONAL_INFO));
            // When no personal info is stored, a PersonalInfo with all three fields null is
            // created, so callers always get a non-null personalInfo.
            if (personalInfo == null) personalInfo = new PersonalInfo(null, null, null);
            // Company info may stay null here, as for an individual.
            companyInfo = CompanyInfo.fromBundle(Bundles.fromSharedPreferences(prefs, PREF_COMPANY_INFO));
            return new Profile(email, addresses, personalInfo, companyInfo, postId);
		}
		else {
			// An id of any length other than 36 characters ends in an AssertionError before any
			// request is made.
			if (userId.length() != 36) throw new AssertionError("userId: " + userId);
			// This read passes MODE_REMOTE_FIRST, whereas the setters' PUTs pass MODE_NO_CACHE;
			// the query token and Authorization header both come from Simplicity.coolLocDoc.
			JSONObject client = Streams.getJsonObject(URL_CLIENTS + userId + "?token="
					+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
					context, Streams.MODE_REMOTE_FIRST, "GET", null,
                    new String[]{"Content-Type", "application/json", "Authorization",
                    Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
            // An unrecognised type string makes fromApiCode throw NotFound.Runtime, and getString
            // throws JSONException when a required key such as email or postId is missing.
            type = ProfileType.fromApiCode(client.getString("type"));
            email = client.getString("email");
            postId = client.getString("postId");
            addresses = ParseUserAddressesFromResponseKt.getAddressesFromProfileResponse(context, client.getJSONArray("addresses"));
            // Missing or JSON-null name parts become empty strings, and the post code comes from
            // the first parsed address, or null when there are none. Example: a null lastName and
            // two addresses give a Pib with an empty surname and the first address's postCode.
            personalInfo = new PersonalInfo(new Pib(!client.isNull("lastName") ?
                            client.getString("lastName") : "",
                    !client.isNull("firstName") ?
                            client.getString("firstName") : "",
                    !client.isNull("middleName") ?
                            client.getString("middleName") : ""),
                    client.getString("phoneNumber"),
				(addresses.size() == 0 ? null : addresses.get(0).getAddress().postCode), "", client.getString("latinName"));
			// Only non-individual types get a CompanyInfo. bankAccount is empty when absent or
			// null, and bankCode, edrpou and tin default to empty through optString.
			if (type == ProfileType.INDIVIDUAL) companyInfo = null;
			else companyInfo = new CompanyInfo(client.getString("name"),client.getString("latinName"),client.getString("phoneNumber"),
					!client.isNull("bankAccount") ? client.optString("bankAccount", "") : "", client.optString("bankCode", ""),
					client.optString("edrpou", ""), client.optString("tin", ""));
		}
		// type is assigned only on the remote branch, and only that branch reaches this line.
		final Profile p = new Profile(email, addresses, personalInfo, companyInfo, postId);
		// INDIVIDUAL matches neither branch, so an individual's null companyInfo is never
		// dereferenced here.
		if (type.equals(ProfileType.PE)) p.companyInfo.tin = companyInfo.tin;
		else if (type.equals(ProfileType.COMPANY)) p.companyInfo.edrpouCode = companyInfo.edrpouCode;
		return p;

	}

	/**
	 * The sender value is read as a string and parsed as its own JSON object, then mapped with the
	 * same field rules as the remote branch of getProfile. No preferences or network are touched.
	 */
	public static Profile parseSenderProfileFromEditInfo(final Context context, String response) throws JSONException {
		JSONObject r = new JSONObject(response);
		JSONObject client = new JSONObject(r.getString("sender"));
		final String email;
		final String postId;
		final List<UserAddress> addresses;
		final PersonalInfo personalInfo;
		final CompanyInfo companyInfo;
		ProfileType type = ProfileType.fromApiCode(client.getString("type"));
		email = client.getString("email");
		postId = client.getString("postId");
		addresses = ParseUserAddressesFromResponseKt.getAddressesFromProfileResponse(context,client.getJSONArray("addresses"));
		personalInfo = new PersonalInfo(new Pib(!client.isNull("lastName") ? client.getString("lastName") : "",
				!client.isNull("firstName") ? client.getString("firstName") : "",
				!client.isNull("middleName") ? client.getString("middleName") : ""),
				client.getString("phoneNumber"),
				(addresses.size() == 0 ? null : addresses.get(0).getAddress().postCode), "", client.getString("latinName"));
		if (type == ProfileType.INDIVIDUAL) companyInfo = null;
		else companyInfo = new CompanyInfo(client.getString("name"),client.getString("latinName"),client.getString("phoneNumber"),
				!client.isNull("bankAccount") ? client.optString("bankAccount", "") : "", client.optString("bankCode", ""),
				client.optString("edrpou", ""), client.optString("tin", ""));

		final Profile p = new Profile(email, addresses, personalInfo, companyInfo, postId);
		if (type.equals(ProfileType.PE)) p.companyInfo.tin = companyInfo.tin;
		else if (type.equals(ProfileType.COMPANY)) p.companyInfo.edrpouCode = companyInfo.edrpouCode;
		return p;
	}

	/**
	 * Uses the stored user id, so after logout this loads the locally stored profile.
	 */
	public static Profile getProfile(final Context context) throws JSONException, IOException, HttpException {
		return getProfile(getUserId(context), context);
	}
	/**
	 * Locally, the new name is merged into the stored personal info, keeping the phone and post
	 * code. Remotely, the three name fields and the profile type are sent in the PUT.
	 */
	public static void setPib(final Pib v, final ProfileType type, final Context context) throws JSONException, IOException, HttpException {
		String userId = getUserId(context);
		if (userId == null) {
            SharedPreferences p = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE);
            PersonalInfo pi = PersonalInfo.fromBundle(Bundles.fromSharedPreferences(p, PREF_PERSONAL_INFO));
            // Without stored personal info, phone and post code start as null.
            if (pi == null) pi = new PersonalInfo(v, null, null);
            else pi = new PersonalInfo(v, pi.phone, pi.postCode);
            SharedPreferences.Editor e = p.edit();
            Bundles.toSharedPreferences(e, PREF_PERSONAL_INFO, pi.toBundle());
            e.commit();
            return;
        }
		else {
			// Only the keys put here are sent, so the PUT body carries no other profile fields.
			JSONObject client = new JSONObject();
            client.put("firstName",v.firstName);
            client.put("middleName",v.patronymic);
            client.put("lastName",v.surname);
            client.put("type", type.toApiCode());

			Streams.getJsonObject(URL_CLIENTS + userId + "?token="
					+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
					context, Streams.MODE_NO_CACHE, "PUT",
                    client.toString().getBytes(),
					new String[]{"Content-Type", "application/json", "Authorization",
					Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
			// Blocks the caller for one second after the PUT returns; an interrupt ends the wait
			// early and is ignored. The other setters pause the same way.
			try {Thread.sleep(1000);} catch (InterruptedException e) {}
		}
	}

	/**
	 * Same local/remote split as setPib, changing only the phone. Locally the stored name and post
	 * code are kept.
	 */
	public static void setPhone(final String v, final Context context) throws JSONException, IOException, HttpException {
		String userId = getUserId(context);
		if (userId == null) {
			SharedPreferences p = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE);
			PersonalInfo pi = PersonalInfo.fromBundle(Bundles.fromSharedPreferences(p, PREF_PERSONAL_INFO));
			// With nothing stored yet, the name and post code are null.
			if (pi == null) pi = new PersonalInfo(null, v, null);
			else pi = new PersonalInfo(pi.pib, v, pi.postCode);
			SharedPreferences.Editor e = p.edit();
			Bundles.toSharedPreferences(e, PREF_PERSONAL_INFO, pi.toBundle());
			e.commit();
			return;
		}
		else {
			JSONObject client = new JSONObject();
			// Sent as phoneNumber, the key getProfile reads back.
			client.put("phoneNumber",v);
			Streams.getJsonObject(URL_CLIENTS + userId + "?token="
					+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
					context, Streams.MODE_NO_CACHE, "PUT",
					client.toString().getBytes(),
					new String[]{"Content-Type", "application/json", "Authorization",
					Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
			try {Thread.sleep(1000);} catch (InterruptedException e) {}
		}
	}

	/**
	 * Locally the email is a plain string under PREF_EMAIL, the key the local branch of getProfile
	 * reads. Remotely it is sent as email.
	 */
	public static void setEmail(final String v, final Context context) throws JSONException, IOException, HttpException {
		String userId = getUserId(context);
		if (userId == null) {
			SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
			e.putString(PREF_EMAIL, v);
			e.commit();
			return;
		}
		else {
			JSONObject client = new JSONObject();
			client.put("email",v);

			Streams.getJsonObject(URL_CLIENTS + userId + "?token="
					+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
					context, Streams.MODE_NO_CACHE, "PUT",
					client.toString().getBytes(),
					new String[]{"Content-Type", "application/json", "Authorization",
					Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
			try {Thread.sleep(1000);} catch (InterruptedException e) {}
		}
	}

	/**
	 * The local value goes into the company-info bundle that getProfile reads. The remote value is
	 * sent as bankAccount.
	 */
	public static void setIban(final String v, final Context context) throws JSONException, IOException, HttpException {
		String userId = getUserId(context);
		if (userId == null) {
			SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
			// The key joins the company-info prefix and the field name with a slash, giving
			// company-info/bankAccount.
			e.putString(PREF_COMPANY_INFO + "/bankAccount", v);
			e.commit();
			return;
		}
		else {
			JSONObject client = new JSONObject();
			client.put("bankAccount", v);
			Streams.getJsonObject(URL_CLIENTS + userId + "?token="
					+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
					context, Streams.MODE_NO_CACHE, "PUT",
					client.toString().getBytes(),
					new String[]{"Content-Type", "application/json", "Authorization",
					Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
			try {Thread.sleep(1000);} catch (InterruptedException e) {}
		}
	}

	/**
	 * An 8-character value is treated as an EDRPOU code and any other length as a TIN, both
	 * locally and remotely. Example: 12345678 goes to edrpouCode or edrpou, while a 10-character
	 * value goes to tinCode or tin.
	 */
	public static void setTinEdrpou(final String v, final Context context) throws JSONException, IOException, HttpException {
		String userId = getUserId(context);
		if (userId == null) {
			SharedPreferences.Editor e = context.getSharedPreferences(PREFS_PROFILE, Context.MODE_PRIVATE).edit();
			if (v.length() == 8) e.putString(PREF_COMPANY_INFO + "/edrpouCode", v);
			else e.putString(PREF_COMPANY_INFO + "/tinCode", v);
			e.commit();
			return;
		}
		else {
			JSONObject client = new JSONObject();
			if (v.length() == 8) client.put("edrpou", v);
			else client.put("tin", v);
			Streams.getJsonObject(URL_CLIENTS + userId + "?token="
					+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
					context, Streams.MODE_NO_CACHE, "PUT",
					client.toString().getBytes(),
					new String[]{"Content-Type", "application/json", "Authorization",
					Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
			try {Thread.sleep(1000);} catch (InterruptedException e) {}
		}
	}
	

	/**
	 * Does nothing without a user id. Every exception, including one from a null isEng, is caught,
	 * printed and then rethrown to the caller.
	 */
	public static void setCompanyName(final String v, Boolean isEng, final Context context) throws JSONException, IOException, HttpException {
		String userId = getUserId(context);
		if (userId == null) return;
		else {
			try {
				JSONObject client = new JSONObject();
				// true sends latinName and false sends name, the two fields the company-info parse
				// reads.
				if (isEng) client.put("latinName", v);
				else client.put("name", v);
				Streams.getJsonObject(URL_CLIENTS + userId + "?token="
						+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
						context, Streams.MODE_NO_CACHE, "PUT",
						client.toString().getBytes(),
						new String[]{"Content-Type", "application/json", "Authorization",
						Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
				try {Thread.sleep(1000);} catch (InterruptedException e) {}
			}
			catch (Exception e){
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * A null postId returns false without a request. An empty or null array, or a first element
	 * without type, also returns false. Only the first contract is examined, and it counts as
	 * signed only when its type is exactly SIGNED.
	 */
	public static boolean getContractSigned(final Context context, String postId) throws JSONException, IOException, HttpException {
		if (postId == null) return false;
		// Contracts are looked up by post id rather than by user id.
		JSONArray contract = Streams.getJsonArray(URL_CLIENTS + "post-id" + "/" + postId + "/contracts?token="
				+ Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
				context, Streams.MODE_NO_CACHE, "GET", null,
				new String[]{"Content-Type", "application/json", "Authorization",
				Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
		JSONObject contractObject = null;
		if (contract != null && contract.length() > 0)
			contractObject = contract.getJSONObject(0);
		if (contractObject == null || !contractObject.has("type")) return false;
        else return "SIGNED".equals(contractObject.getString("type"));
	}
}
