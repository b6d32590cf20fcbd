/*
 * Holds the int codes for office filters and the callback through which filter views report a tap.
 */
package ua.valretor.android.app.ui.view.offices;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FilterAction {

    /**
     * Source retention with plain int constants: callers can pass any int, and nothing checks it
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int NONE = 0;
        int NEAREST = 1;
        int OPENS = 2;
        int EXPRESS = 3;
        int DELIVERY = 4;
        int PAY_CARD = 5;
        /**
         * Used by the filters button events rather than as a toggleable quick filter;
         * setFilterState has no view for it.
         */
        int FILTERS = 32;
    }

    public interface FilterSelectListener {

        void onFilterSelect(@Type int type, boolean b);
    }
}
