/*
 * Defines a closed set of three profile types, each pairing a byte id with the string code the API
 * uses. fromId and fromApiCode scan the array in order and throw NotFound.Runtime when nothing
 * matches. The string comparison is exact and case-sensitive.
 */
package ua.valretor.android.app.model;

import throwables.NotFound;

public class ProfileType {
	public static final ProfileType INDIVIDUAL = new ProfileType((byte)1, "INDIVIDUAL");
	public static final ProfileType COMPANY    = new ProfileType((byte)2, "COMPANY");
	/**
	 * The PE constant's API code is PRIVATE_ENTREPRENEUR, so fromApiCode must be given that
	 * string.
	 */
	public static final ProfileType PE         = new ProfileType((byte)3, "PRIVATE_ENTREPRENEUR");

	private static final ProfileType[] PROFILE_TYPES =
			new ProfileType[]{INDIVIDUAL, COMPANY, PE};

	private final byte id;
	private final String apiCode;

	public byte toId() { return id; }
	public String toApiCode() { return apiCode; }

	private ProfileType(final byte id, final String apiCode) {
		this.id = id;
		this.apiCode = apiCode;
	}
	public static ProfileType fromId(final byte id) {
		for (ProfileType pt : PROFILE_TYPES) if (pt.id == id) return pt;
		throw new NotFound.Runtime();
	}

	public static ProfileType fromApiCode(final String apiCode) {
		for (ProfileType pt : PROFILE_TYPES) if (pt.apiCode.equals(apiCode)) return pt;
		throw new NotFound.Runtime();
	}
}
