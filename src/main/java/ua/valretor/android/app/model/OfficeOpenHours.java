/*
 * Holds one office-hours record read from JSON. Gson fills each String field from the upper-case
 * key in its @SerializedName, and the accessors only read or replace those fields, with no parsing
 * or checks. Times, day numbers and flags stay raw text, so callers must convert them and handle
 * null, which a field keeps whenever its key is absent.
 */
package ua.valretor.android.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no explicit constructor, so Gson and callers use the implicit no-argument one. An
 * instance built in code starts with every field null until its setters run.
 */
public class OfficeOpenHours {



        @SerializedName("LOCK_REASON")
        @Expose
        private String lockReason;
        @SerializedName("DAYOFWEEK_UA")
        @Expose
        private String dayOfWeekUa;
        @SerializedName("POSTOFFICE_TYPE")
        @Expose
        private String postofficeType;
        @SerializedName("INTERVALTYPE")
        @Expose
        private String intervalType;
        /**
         * The day number is kept as a String, so arithmetic or a numeric sort needs
         * Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
         */
        @SerializedName("DAYOFWEEK_NUM")
        @Expose
        private String dayOfWeekNum;
        @SerializedName("LOCK_CODE")
        @Expose
        private String lockCode;
        @SerializedName("SHORTNAME")
        @Expose
        private String shortName;
        @SerializedName("POSTCODE")
        @Expose
        private String postCode;
        @SerializedName("DAYOFWEEK_EN")
        @Expose
        private String dayOfWeekEn;
        @SerializedName("POSTOFFICE_PARENT")
        @Expose
        private String postofficeParent;
        @SerializedName("DAYOFWEEK_SHORTNAME_UA")
        @Expose
        private String dayOfWeekShortnameUa;
        /**
         * timeTo and timeFrom have no format enforced here. Comparing them as text orders
         * correctly only when both use the same zero-padded form: "09:00" sorts before "18:00",
         * but "9:00" sorts after it.
         */
        @SerializedName("TTO")
        @Expose
        private String timeTo;
        @SerializedName("WORKCOMMENT")
        @Expose
        private String workComment;
        /**
         * This key is lower-case "id", unlike the rest. Gson matches keys case-sensitively, so an
         * "ID" key would leave this field null.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("FULLNAME")
        @Expose
        private String fullName;
        @SerializedName("DAYOFWEEK_RU")
        @Expose
        private String dayOfWeekRu;
        /**
         * Stored as a String rather than a boolean, so the flag is kept exactly as sent and must
         * be compared as text.
         */
        @SerializedName("ISVPZ")
        @Expose
        private String isVpz;
        @SerializedName("TFROM")
        @Expose
        private String timeFrom;

        public String getlOCKREASON() {
            return lockReason;
        }

        public void setlOCKREASON(String lockReason) {
            this.lockReason = lockReason;
        }

        public String getdAYOFWEEKUA() {
            return dayOfWeekUa;
        }

        public void setdAYOFWEEKUA(String dayOfWeekUa) {
            this.dayOfWeekUa = dayOfWeekUa;
        }

        public String getpOSTOFFICETYPE() {
            return postofficeType;
        }

        public void setpOSTOFFICETYPE(String postofficeType) {
            this.postofficeType = postofficeType;
        }

        public String getiNTERVALTYPE() {
            return intervalType;
        }

        public void setiNTERVALTYPE(String intervalType) {
            this.intervalType = intervalType;
        }

        public String getdAYOFWEEKNUM() {
            return dayOfWeekNum;
        }

        public void setdAYOFWEEKNUM(String dayOfWeekNum) {
            this.dayOfWeekNum = dayOfWeekNum;
        }

        public String getlOCKCODE() {
            return lockCode;
        }

        public void setlOCKCODE(String lockCode) {
            this.lockCode = lockCode;
        }

        public String getsHORTNAME() {
        return shortName;
    }

        public void setsHORTNAME(String shortName) {
        this.shortName = shortName;
    }

        public String getpOSTCODE() {
        return postCode;
    }

        public void setpOSTCODE(String postCode) {
        this.postCode = postCode;
    }

        public String getdAYOFWEEKEN() {
        return dayOfWeekEn;
    }

        public void setdAYOFWEEKEN(String dayOfWeekEn) {
        this.dayOfWeekEn = dayOfWeekEn;
    }

        public String getpOSTOFFICEPARENT() {
            return postofficeParent;
        }

        public void setpOSTOFFICEPARENT(String postofficeParent) {
            this.postofficeParent = postofficeParent;
        }

        public String getdAYOFWEEKSHORTNAMEUA() {
        return dayOfWeekShortnameUa;
    }

        public void setdAYOFWEEKSHORTNAMEUA(String dayOfWeekShortnameUa) {
        this.dayOfWeekShortnameUa = dayOfWeekShortnameUa;
    }

        public String gettTO() {
        return timeTo;
    }

        public void settTO(String timeTo) {
        this.timeTo = timeTo;
    }

        public String getwORKCOMMENT() {
        return workComment;
    }

        public void setwORKCOMMENT(String workComment) {
        this.workComment = workComment;
    }

        public String getId() {
        return id;
    }

        public void setId(String id) {
        this.id = id;
    }

        public String getfULLNAME() {
        return fullName;
    }

        public void setfULLNAME(String fullName) {
        this.fullName = fullName;
    }

        public String getdAYOFWEEKRU() {
        return dayOfWeekRu;
    }

        public void setdAYOFWEEKRU(String dayOfWeekRu) {
        this.dayOfWeekRu = dayOfWeekRu;
    }

        public String getiSVPZ() {
        return isVpz;
    }

        public void setiSVPZ(String isVpz) {
        this.isVpz = isVpz;
    }

        public String gettFROM() {
        return timeFrom;
    }

        public void settFROM(String timeFrom) {
        this.timeFrom = timeFrom;
    }


}
