/*
 * Carries one post office record as Gson maps it from JSON: each private field is filled from the
 * upper-case key in its @SerializedName, and a plain getter and setter pair exposes it. Every
 * value, including coordinates, ids and the IS_ flags, is kept as the raw String from the payload;
 * nothing here parses, checks or converts it. With no constructor declared, the implicit
 * no-argument one leaves all fields null, which is what OfficeInfoWrapper hands back when no entry
 * exists.
 */
package ua.valretor.android.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfficeInfo {

	@Expose
	@SerializedName("HOUSENUMBER")
	private String houseNumber;
	/**
	 * The key string is matched literally against the JSON, so its spelling here, not the field
	 * name, decides what gets filled.
	 */
	@Expose
	@SerializedName("LATTITUDE")
	private String lattitude;
	@Expose
	@SerializedName("CITY_UA")
	private String cityUa;
	/**
	 * IS_DHL and the other IS_ keys are stored as strings, so a caller must compare text rather
	 * than test a boolean; the set of values they take is not fixed here.
	 */
	@Expose
	@SerializedName("IS_DHL")
	private String isDhl;
	/**
	 * PDCITY_ID and CITY_ID are separate keys mapped to separate fields, read by getpDcITYID and
	 * getcITYID respectively.
	 */
	@Expose
	@SerializedName("PDCITY_ID")
	private String pdCityId;
	@Expose
	@SerializedName("FULLNAME")
	private String fullName;
	@Expose
	@SerializedName("POSTOFFICE_TYPE")
	private String postOfficeType;
	@Expose
	@SerializedName("CITYTYPE_EN")
	private String cityTypeEn;
	@Expose
	@SerializedName("LOCK_CODE")
	private String lockCode;
	@Expose
	@SerializedName("STREETTYPE_EN")
	private String streetTypeEn;
	@Expose
	@SerializedName("CITY_ID")
	private String cityId;
	/**
	 * The record's own ID, kept as a String, so whatever characters the payload sends pass through
	 * unchanged.
	 */
	@Expose
	@SerializedName("ID")
	private String id;	
	@Expose
	@SerializedName("TECHINDEX")
	private String techIndex;
	/**
	 * PARENT_ID is held as text only; no link to another OfficeInfo is resolved here.
	 */
	@Expose
	@SerializedName("PARENT_ID")
	private String parentId;
	@Expose
	@SerializedName("TYPE_ACRONYM")
	private String typeAcronym;
	@Expose
	@SerializedName("TYPE_LONG")
	private String typeLong;
	@Expose
	@SerializedName("REGION_UA")
	private String regionUa;
	@Expose
	@SerializedName("IS_FLAGMAN")
	private String isFlagman;
	@Expose
	@SerializedName("POSTTERMINAL")
	private String postTerminal;
	@Expose
	@SerializedName("DISTRICT_ID")
	private String districtId;
	@Expose
	@SerializedName("IS_NODISTRICT")
	private String isNoDistrict;
	@Expose
	@SerializedName("DISTRICT_UA")
	private String districtUa;
	@Expose
	@SerializedName("ADDRESS")
	private String address;
	@Expose
	@SerializedName("SHORTCITYTYPE_UA")
	private String shortCityTypeUa;
	@Expose
	@SerializedName("SHORTCITYTYPE_EN")
	private String shortCityTypeEn;
	@Expose
	@SerializedName("REGION_ID")
	private String regionId;
	@Expose
	@SerializedName("LOCK_EN")
	private String lockEn;
	@Expose
	@SerializedName("PHONE")
	private String phone;
	/**
	 * LONGITUDE, like LATTITUDE, is a String; a map or distance calculation has to parse it and
	 * handle null or malformed text itself.
	 */
	@Expose
	@SerializedName("LONGITUDE")
	private String longitude;
	@Expose
	@SerializedName("STREET_UA")
	private String streetUa;
	@Expose
	@SerializedName("REGION_EN")
	private String regionEn;
	@Expose
	@SerializedName("IS_AUTOMATED")
	private String isAutomated;
	@Expose
	@SerializedName("STREETTYPE_UA")
	private String streetTypeUa;
	@Expose
	@SerializedName("LOCK_UA")
	private String lockUa;
	@Expose
	@SerializedName("ISVPZ")
	private String isVpz;
	@Expose
	@SerializedName("CITY_EN")
	private String cityEn;
	@Expose
	@SerializedName("STREET_EN")
	private String streetEn;
	@Expose
	@SerializedName("CITYTYPE_UA")
	private String cityTypeUa;
	@Expose
	@SerializedName("PO_LONG")
	private String poLong;
	@Expose
	@SerializedName("PO_SHORT")
	private String poShort;
	@Expose
	@SerializedName("IS_CASH")
	private String isCash;
	@Expose
	@SerializedName("TYPE_SHORT")
	private String typeShort;
	@Expose
	@SerializedName("DISTRICT_EN")
	private String districtEn;
	@Expose
	@SerializedName("IS_SECURITY")
	private String isSecurity;
	@Expose
	@SerializedName("IS_SMARTBOX")
	private String isSmartbox;
	/**
	 * POSTINDEX is text, so an index with a leading zero keeps it.
	 */
	@Expose
	@SerializedName("POSTINDEX")
	private String postIndex;
	/**
	 * Keys such as MEREZA_NUMBER and PELPEREKAZY are carried as given with no interpretation in
	 * this class.
	 */
	@Expose
	@SerializedName("MEREZA_NUMBER")
	private String merezaNumber;
	@Expose
	@SerializedName("NOTES_UA")
	private String notesUa;
	@Expose
	@SerializedName("PELPEREKAZY")
	private String pelPerekazy;
	@Expose
	@SerializedName("LOCK_RU")
	private String lockRu;

	/**
	 * Accessor names follow a lower-case letter plus the rest of the JSON key in capitals, e.g.
	 * POSTTERMINAL becomes getpOSTTERMINAL; callers use these exact names, so renaming one breaks
	 * them even though Gson itself reads the fields, not the methods.
	 */
	public String getpOSTTERMINAL() {
		return postTerminal;
	}

	/**
	 * Setters assign the value as given, null included, with no validation; they are the only way
	 * to change a record after Gson has built it.
	 */
	public void setpOSTTERMINAL(String postTerminal) {
		this.postTerminal = postTerminal;
	}

	public String getdISTRICTID() {
		return districtId;
	}

	public void setdISTRICTID(String districtId) {
		this.districtId = districtId;
	}

	/**
	 * gettYPESHORT, gettYPELONG and gettYPEACRONYM each return only their own field; none builds
	 * one from another.
	 */
	public String gettYPESHORT() {
		return typeShort;
	}

	public void settYPESHORT(String typeShort) {
		this.typeShort = typeShort;
	}

	/**
	 * getiSCASH returns the raw IS_CASH text, so null means the key was absent or null in the
	 * JSON.
	 */
	public String getiSCASH() {
		return isCash;
	}

	public void setiSCASH(String isCash) {
		this.isCash = isCash;
	}

	public String getdISTRICTEN() {
		return districtEn;
	}

	public void setdISTRICTEN(String districtEn) {
		this.districtEn = districtEn;
	}

	public String getiSSECURITY() {
		return isSecurity;
	}

	public void setiSSECURITY(String isSecurity) {
		this.isSecurity = isSecurity;
	}

	public String getiSSMARTBOX() {
		return isSmartbox;
	}

	public void setiSSMARTBOX(String isSmartbox) {
		this.isSmartbox = isSmartbox;
	}

	public String getpOSTINDEX() {
		return postIndex;
	}

	public void setpOSTINDEX(String postIndex) {
		this.postIndex = postIndex;
	}

	public String getsHORTCITYTYPEEN() {
		return shortCityTypeEn;
	}

	public void setsHORTCITYTYPEEN(String shortCityTypeEn) {
		this.shortCityTypeEn = shortCityTypeEn;
	}

	public String getmEREZANUMBER() {
		return merezaNumber;
	}

	public void setmEREZANUMBER(String merezaNumber) {
		this.merezaNumber = merezaNumber;
	}

	public String getnOTESUA() {
		return notesUa;
	}

	public void setnOTESUA(String notesUa) {
		this.notesUa = notesUa;
	}

	public String getiD() {
		return id;
	}

	public void setiD(String id) {
		this.id = id;
	}

	public String getcITYTYPEUA() {
		return cityTypeUa;
	}

	public void setcITYTYPEUA(String cityTypeUa) {
		this.cityTypeUa = cityTypeUa;
	}

	public String getpOLONG() {
		return poLong;
	}

	public void setpOLONG(String poLong) {
		this.poLong = poLong;
	}

	public String getpOSHORT() {
		return poShort;
	}

	public void setpOSHORT(String poShort) {
		this.poShort = poShort;
	}

	public String getpELPEREKAZY() {
		return pelPerekazy;
	}

	public void setpELPEREKAZY(String pelPerekazy) {
		this.pelPerekazy = pelPerekazy;
	}

	public String getlOCKRU() {
		return lockRu;
	}

	public void setlOCKRU(String lockRu) {
		this.lockRu = lockRu;
	}

	public String gettYPELONG() {
		return typeLong;
	}

	public void settYPELONG(String typeLong) {
		this.typeLong = typeLong;
	}

	public String gettYPEACRONYM() {
		return typeAcronym;
	}

	public void settYPEACRONYM(String typeAcronym) {
		this.typeAcronym = typeAcronym;
	}

	public String getpARENTID() {
		return parentId;
	}

	public void setpARENTID(String parentId) {
		this.parentId = parentId;
	}

	public String gettECHINDEX() {
		return techIndex;
	}

	public void settECHINDEX(String techIndex) {
		this.techIndex = techIndex;
	}

	public String getrEGIONUA() {
		return regionUa;
	}

	public void setrEGIONUA(String regionUa) {
		this.regionUa = regionUa;
	}

	public String getiSFLAGMAN() {
		return isFlagman;
	}

	public void setiSFLAGMAN(String isFlagman) {
		this.isFlagman = isFlagman;
	}

	public String getiSNODISTRICT() {
		return isNoDistrict;
	}

	public void setiSNODISTRICT(String isNoDistrict) {
		this.isNoDistrict = isNoDistrict;
	}

	public String getdISTRICTUA() {
		return districtUa;
	}

	public void setdISTRICTUA(String districtUa) {
		this.districtUa = districtUa;
	}

	/**
	 * ADDRESS is one text value; the separate street, city and region fields are not combined into
	 * it or derived from it here.
	 */
	public String getaDDRESS() {
		return address;
	}

	public void setaDDRESS(String address) {
		this.address = address;
	}

	public String getsHORTCITYTYPEUA() {
		return shortCityTypeUa;
	}

	public void setsHORTCITYTYPEUA(String shortCityTypeUa) {
		this.shortCityTypeUa = shortCityTypeUa;
	}

	public String getrEGIONID() {
		return regionId;
	}

	public void setrEGIONID(String regionId) {
		this.regionId = regionId;
	}

	public String getlOCKEN() {
		return lockEn;
	}

	public void setlOCKEN(String lockEn) {
		this.lockEn = lockEn;
	}

	public String getpHONE() {
		return phone;
	}

	public void setpHONE(String phone) {
		this.phone = phone;
	}

	public String getlONGITUDE() {
		return longitude;
	}

	public void setlONGITUDE(String longitude) {
		this.longitude = longitude;
	}

	public String getsTREETUA() {
		return streetUa;
	}

	public void setsTREETUA(String streetUa) {
		this.streetUa = streetUa;
	}

	public String getrEGIONEN() {
		return regionEn;
	}

	public void setrEGIONEN(String regionEn) {
		this.regionEn = regionEn;
	}

	public String getiSAUTOMATED() {
		return isAutomated;
	}

	public void setiSAUTOMATED(String isAutomated) {
		this.isAutomated = isAutomated;
	}

	public String getsTREETTYPEUA() {
		return streetTypeUa;
	}

	public void setsTREETTYPEUA(String streetTypeUa) {
		this.streetTypeUa = streetTypeUa;
	}

	/**
	 * The UA, EN and RU variants of a field, for example LOCK_UA, LOCK_EN and LOCK_RU, are
	 * independent values; no getter falls back from one language to another when one is null.
	 */
	public String getlOCKUA() {
		return lockUa;
	}

	public void setlOCKUA(String lockUa) {
		this.lockUa = lockUa;
	}

	public String getiSVPZ() {
		return isVpz;
	}

	public void setiSVPZ(String isVpz) {
		this.isVpz = isVpz;
	}

	public String getcITYEN() {
		return cityEn;
	}

	public void setcITYEN(String cityEn) {
		this.cityEn = cityEn;
	}

	public String getsTREETEN() {
		return streetEn;
	}

	public void setsTREETEN(String streetEn) {
		this.streetEn = streetEn;
	}

	public String getlOCKCODE() {
		return lockCode;
	}

	public void setlOCKCODE(String lockCode) {
		this.lockCode = lockCode;
	}

	public String getsTREETTYPEEN() {
		return streetTypeEn;
	}

	public void setsTREETTYPEEN(String streetTypeEn) {
		this.streetTypeEn = streetTypeEn;
	}

	public String getcITYID() {
		return cityId;
	}

	public void setcITYID(String cityId) {
		this.cityId = cityId;
	}

	/**
	 * This pair departs from the pattern with a lower-case c in the middle: getpDcITYID and
	 * setpDcITYID, for key PDCITY_ID.
	 */
	public String getpDcITYID() {
		return pdCityId;
	}

	public void setpDcITYID(String pdCityId) {
		this.pdCityId = pdCityId;
	}

	public String getfULLNAME() {
		return fullName;
	}

	public void setfULLNAME(String fullName) {
		this.fullName = fullName;
	}

	public String getpOSTOFFICETYPE() {
		return postOfficeType;
	}

	public void setpOSTOFFICETYPE(String postOfficeType) {
		this.postOfficeType = postOfficeType;
	}

	public String getcITYTYPEEN() {
		return cityTypeEn;
	}

	public void setcITYTYPEEN(String cityTypeEn) {
		this.cityTypeEn = cityTypeEn;
	}

	/**
	 * HOUSENUMBER is text, so any characters the payload sends are kept.
	 */
	public String gethOUSENUMBER() {
		return houseNumber;
	}

	public void sethOUSENUMBER(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	/**
	 * getlATTITUDE and setlATTITUDE carry the same spelling as the field and key.
	 */
	public String getlATTITUDE() {
		return lattitude;
	}

	public void setlATTITUDE(String lattitude) {
		this.lattitude = lattitude;
	}

	public String getcITYUA() {
		return cityUa;
	}

	public void setcITYUA(String cityUa) {
		this.cityUa = cityUa;
	}

	public String getiSDHL() {
		return isDhl;
	}

	public void setiSDHL(String isDhl) {
		this.isDhl = isDhl;
	}

}
