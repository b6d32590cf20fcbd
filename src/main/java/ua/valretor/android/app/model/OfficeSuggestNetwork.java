/*
 * Gson maps one place record from JSON onto this class. It covers the city, district and region,
 * each in UA, RU and EN variants, along with ids, coordinates and city types. The accessors only
 * read or replace fields, with no conversion, so the coordinates and population stay strings that
 * callers must parse. The parts that OfficeSuggest.setDescription and setLocation take are
 * available here in raw form.
 */
package ua.valretor.android.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfficeSuggestNetwork {



        /**
         * Gson accepts either "CITY_ID" or "PDCITY_ID" for this field. If one object carries both
         * keys, the value read last ends up in the field.
         */
        @SerializedName(value = "CITY_ID", alternate = "PDCITY_ID")
        @Expose
        private String cityId;
        @SerializedName("CITY_KOATUU")
        @Expose
        private String cityKoatuu;
        @SerializedName("DISTRICT_ID")
        @Expose
        private String districtId;
        /**
         * The key is spelled "LATTITUDE" and must match the JSON exactly; correcting the spelling
         * here would leave latitude null. Both coordinates are strings, so building the LatLng
         * that OfficeSuggest.setLocation needs means parsing them with Double.valueOf, which
         * throws on null or non-numeric text.
         */
        @SerializedName("LATTITUDE")
        @Expose
        private String latitude;
        @SerializedName("NAME_UA")
        @Expose
        private String nameUa;
        /**
         * The fields typed Object take whatever JSON value arrives. Gson gives a String for text,
         * a Double for any number, a map for an object, a list for an array and null for JSON
         * null, so readers must check the runtime type before casting.
         */
        @SerializedName("OLDCITY_EN")
        @Expose
        private Object oldCityEn;
        @SerializedName("SHORTCITYTYPE_EN")
        @Expose
        private Object shortCityTypeEn;
        @SerializedName("OWNOF")
        @Expose
        private Object ownOf;
        @SerializedName("LONGITUDE")
        @Expose
        private String longitude;
        @SerializedName("CITY_UA")
        @Expose
        private String cityUa;
        @SerializedName("OLDCITY_UA")
        @Expose
        private Object oldCityUa;
        @SerializedName("DISTRICT_RU")
        @Expose
        private String districtRu;
        @SerializedName("DISTRICT_EN")
        @Expose
        private String districtEn;
        /**
         * Population is text, not a number, so it must be parsed before any comparison or sum.
         */
        @SerializedName("POPULATION")
        @Expose
        private String population;
        @SerializedName("REGION_EN")
        @Expose
        private String regionEn;
        @SerializedName("REGION_RU")
        @Expose
        private String regionRu;
        @SerializedName("OLDCITY_RU")
        @Expose
        private Object oldCityRu;
        @SerializedName("SHORTCITYTYPE_RU")
        @Expose
        private Object shortCityTypeRu;
        @SerializedName("CITYTYPE_EN")
        @Expose
        private String cityTypeEn;
        /**
         * The UA short city type is a String, while its EN and RU counterparts above are Object. A
         * non-string JSON value under this key makes Gson fail, where the Object fields would
         * accept it.
         */
        @SerializedName("SHORTCITYTYPE_UA")
        @Expose
        private String shortCityTypeUa;
        @SerializedName("CITYTYPE_RU")
        @Expose
        private String cityTypeRu;
        @SerializedName("CITYTYPE_UA")
        @Expose
        private String cityTypeUa;
        @SerializedName("CITY_RU")
        @Expose
        private String cityRu;
        @SerializedName("CITY_EN")
        @Expose
        private String cityEn;
        @SerializedName("REGION_ID")
        @Expose
        private String regionId;
        @SerializedName("DISTRICT_UA")
        @Expose
        private String districtUa;
        @SerializedName("REGION_UA")
        @Expose
        private String regionUa;

    public String getrEGIONID() {
        return regionId;
    }

    public void setrEGIONID(String regionId) {
        this.regionId = regionId;
    }

    public String getpOPULATION() {
        return population;
    }

    public void setpOPULATION(String population) {
        this.population = population;
    }

    public String getdISTRICTID() {
        return districtId;
    }

    public void setdISTRICTID(String districtId) {
        this.districtId = districtId;
    }

    public String getlONGITUDE() {
        return longitude;
    }

    public void setlONGITUDE(String longitude) {
        this.longitude = longitude;
    }

    public String getcITYRU() {
        return cityRu;
    }

    public void setcITYRU(String cityRu) {
        this.cityRu = cityRu;
    }

    public String getdISTRICTEN() {
        return districtEn;
    }

    public void setdISTRICTEN(String districtEn) {
        this.districtEn = districtEn;
    }

    public String getrEGIONEN() {
        return regionEn;
    }

    public void setrEGIONEN(String regionEn) {
        this.regionEn = regionEn;
    }

    /**
     * Returns the raw Object Gson produced, so a caller expecting text must check for String
     * before casting.
     */
    public Object getoLDCITYRU() {
        return oldCityRu;
    }

    public void setoLDCITYRU(Object oldCityRu) {
        this.oldCityRu = oldCityRu;
    }

    public Object getsHORTCITYTYPEEN() {
        return shortCityTypeEn;
    }

    public void setsHORTCITYTYPEEN(Object shortCityTypeEn) {
        this.shortCityTypeEn = shortCityTypeEn;
    }

    public String getcITYTYPEUA() {
        return cityTypeUa;
    }

    public void setcITYTYPEUA(String cityTypeUa) {
        this.cityTypeUa = cityTypeUa;
    }

    public Object getoLDCITYUA() {
        return oldCityUa;
    }

    public void setoLDCITYUA(Object oldCityUa) {
        this.oldCityUa = oldCityUa;
    }

    public String getcITYEN() {
        return cityEn;
    }

    public void setcITYEN(String cityEn) {
        this.cityEn = cityEn;
    }

    public String getcITYTYPERU() {
        return cityTypeRu;
    }

    public void setcITYTYPERU(String cityTypeRu) {
        this.cityTypeRu = cityTypeRu;
    }

    public String getcITYKOATUU() {
        return cityKoatuu;
    }

    public void setcITYKOATUU(String cityKoatuu) {
        this.cityKoatuu = cityKoatuu;
    }

    public String getrEGIONRU() {
        return regionRu;
    }

    public void setrEGIONRU(String regionRu) {
        this.regionRu = regionRu;
    }

    public String getnAMEUA() {
        return nameUa;
    }

    public void setnAMEUA(String nameUa) {
        this.nameUa = nameUa;
    }

    public String getrEGIONUA() {
        return regionUa;
    }

    public void setrEGIONUA(String regionUa) {
        this.regionUa = regionUa;
    }

    public Object getoLDCITYEN() {
        return oldCityEn;
    }

    public void setoLDCITYEN(Object oldCityEn) {
        this.oldCityEn = oldCityEn;
    }

    public Object getsHORTCITYTYPERU() {
        return shortCityTypeRu;
    }

    public void setsHORTCITYTYPERU(Object shortCityTypeRu) {
        this.shortCityTypeRu = shortCityTypeRu;
    }

    public String getcITYID() {
        return cityId;
    }

    public void setcITYID(String cityId) {
        this.cityId = cityId;
    }

    public String getdISTRICTUA() {
        return districtUa;
    }

    public void setdISTRICTUA(String districtUa) {
        this.districtUa = districtUa;
    }

    public String getcITYTYPEEN() {
        return cityTypeEn;
    }

    public void setcITYTYPEEN(String cityTypeEn) {
        this.cityTypeEn = cityTypeEn;
    }

    public String getsHORTCITYTYPEUA() {
        return shortCityTypeUa;
    }

    public void setsHORTCITYTYPEUA(String shortCityTypeUa) {
        this.shortCityTypeUa = shortCityTypeUa;
    }

    public String getlATTITUDE() {
        return latitude;
    }

    public void setlATTITUDE(String latitude) {
        this.latitude = latitude;
    }

    public String getcITYUA() {
        return cityUa;
    }

    public void setcITYUA(String cityUa) {
        this.cityUa = cityUa;
    }

    public Object getoWNOF() {
        return ownOf;
    }

    public void setoWNOF(Object ownOf) {
        this.ownOf = ownOf;
    }


    public String getdISTRICTRU() {
        return districtRu;
    }

    public void setdISTRICTRU(String districtRu) {
        this.districtRu = districtRu;
    }
}
