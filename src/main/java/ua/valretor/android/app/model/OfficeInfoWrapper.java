/*
 * Matches a JSON payload shaped {"Entries":{"Entry":[...]}} so Gson can build a list of OfficeInfo
 * records and a caller can pull out the first. getEntries is null when the payload has no Entries
 * key, so a caller must check it before calling getOfficeInfo.
 */
package ua.valretor.android.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfficeInfoWrapper {

    @Expose
    @SerializedName("Entries")
    private Entries entries;

    public Entries getEntries() {
        return entries;
    }

    public void setEntries(Entries entries) {
        this.entries = entries;
    }

    public static class Entries {

        @Expose
        @SerializedName("Entry")
        private List<OfficeInfo> officeInfoList;

        public List<OfficeInfo> getOfficeInfoList() {
            return officeInfoList;
        }

        public void setOfficeInfoList(List<OfficeInfo> officeInfoList) {
            this.officeInfoList = officeInfoList;
        }

        /**
         * Returns the first element of the list, or an empty OfficeInfo
         * when the list is missing or empty.
         */
        public OfficeInfo getOfficeInfo() {
            if (officeInfoList != null && officeInfoList.size() > 0) {
                return officeInfoList.get(0);
            }

            // A fresh empty record each call, so callers need no null check but must expect every
            // field null; entries after the first are never looked at.
            return new OfficeInfo();
        }

    }

}
