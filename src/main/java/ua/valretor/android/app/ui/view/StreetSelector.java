/*
 * Street picker built on the generic Selector. Typed text goes to Street.getStreets together with
 * the region, district and city read from the selector's argument Bundle. The matches are shown as
 * rows with the street and city names, and confirming picks the first match. The three location
 * getters read the arguments again on every call, so whatever args are set at query time decide
 * the filter. In international mode the shown text of a chosen street switches to its English
 * name.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import throwables.HttpException;
import throwables.NotOkay;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.model.Street;
import ua.valretor.android.app.ui.activity.PopupActivity;

public class StreetSelector extends Selector<Street, Bundle> {

    @SuppressWarnings("WeakerAccess")
    public StreetSelector(Context context) {
        super(context);
    }

    @SuppressWarnings("WeakerAccess")
    public StreetSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("WeakerAccess")
    public StreetSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StreetSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set by the owner and read through isInternational, which the overridden setValue checks on
     * each call.
     */
    private boolean international = false;

    public void setInternational(boolean international) {
        this.international = international;
    }

    @Override
    public boolean isInternational() {
        return international;
    }

    /**
     * A null value makes no super call at all. In international mode the display text is the
     * street's English name, or toString when that name is null, and the supplied original text is
     * ignored.
     */
    @Override
    public void setValue(Street value, String original) {
        if (value != null && isInternational()) {
            super.setValue(value, value.nameEn != null ? value.nameEn : value.toString());
        }
        else if (value != null) {
            super.setValue(value, original);
        }
    }

    /**
     * Returns null when no arguments are set; otherwise whatever Region.fromBundle makes of the
     * nested "region" Bundle, which may itself be absent. getDistrict and getCity follow the same
     * pattern with their own keys.
     */
    private Region getRegion() {
        if (getArgs() == null) {
            return null;
        }
        return Region.fromBundle(getArgs().getBundle("region"));
    }

    private District getDistrict() {
        if (getArgs() == null) {
            return null;
        }
        return District.fromBundle(getArgs().getBundle("district"));
    }

    private City getCity() {
        if (getArgs() == null) {
            return null;
        }
        return City.fromBundle(getArgs().getBundle("city"));
    }

    /**
     * Returns the same warning string for any input; value is not read.
     */
    @Override
    public String getPopupText(Context context, String value) {
        return context.getString(R.string.street_warning);
    }

    /**
     * Empty or null text returns an empty list without a request. context must be a PopupActivity,
     * because it is cast here so request errors can go to handleExErrors. The result array is
     * copied into an ArrayList so callers get a resizable list. On a JSON, HTTP or IO failure the
     * activity handles the error and an empty list is returned.
     */
    @Override
    public List<Street> getItems(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        PopupActivity activity = (PopupActivity) context;
        try {
            return new ArrayList<>(Arrays.asList(Street.getStreets(context, getRegion(), getDistrict(), getCity(), value)));
        }
        catch (JSONException | HttpException | IOException e) {
            activity.handleExErrors(e);
            return new ArrayList<>();
        }
    }

    @Override
    public String getHint(Resources resources) {
        return resources.getString(R.string.street);
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup viewGroup, Street value, String original, Runnable retry) {
        View view = inflater.inflate(R.layout.item_street, viewGroup, false);
        TextView nameTextView = (TextView) view.findViewById(R.id.name_textview);
        if (value != null) {
            nameTextView.setText(value.nameUa);
        }
        TextView cityTextView = (TextView) view.findViewById(R.id.city_textview);
        if (value != null) {
            cityTextView.setText(value.city.nameUa);
        }
        return view;
    }

    /**
     * Resolves the typed text with the same query as getItems and takes the first match. An empty
     * result and a failed request both end in NotOkay, the failure being logged as a warning
     * first, so callers cannot tell the two apart.
     */
    @Override
    public Street onOkay(Activity activity, String value) throws NotOkay {
        try {
            Street[] streets = Street.getStreets(activity, getRegion(), getDistrict(), getCity(), value);
            if (streets.length > 0) {
                return streets[0];
            } else {
                throw new NotOkay();
            }
        }
        catch (IOException | JSONException | HttpException e) {
            Timber.w(e);
            throw new NotOkay();
        }
    }
}
