/*
 * A Selector for cities whose suggestions and confirmed choice are looked up by name prefix or by
 * full name. Both lookups are narrowed by a region and a district read from the selector's Bundle
 * arguments under the keys "region" and "district". JSON, HTTP and I/O failures are handed to the
 * hosting PopupActivity, so getItems and onOkay both require the context to be one. An
 * international flag switches the displayed text of a chosen city to its English name.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import throwables.HttpException;
import throwables.NotFound;
import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.ui.activity.PopupActivity;

public class CitySelector extends Selector<City, Bundle> {
    private boolean international = false;

    public CitySelector(Context context) {
        super(context);
    }

    public CitySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CitySelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CitySelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setInternational(boolean value) {
        international = value;
    }

    @Override
    public boolean isInternational() {
        return international;
    }

    @Override
    public void setValue(City value, String text) {
        // In international mode the given text is replaced by nameEn, or by toString() when nameEn
        // is null; a null value, or non-international mode, keeps the caller's text.
        if (value != null && isInternational())
            super.setValue(value, value.nameEn != null ? value.nameEn : value.toString());
        else super.setValue(value, text);
    }

    private Region getRegion() {
        Bundle args = getArgs();
        // Without arguments no region is passed to the lookup, and getDistrict does the same for
        // the district.
        if (args == null) return null;
        return Region.fromBundle( args.getBundle("region") );
    }

    private District getDistrict() {
        Bundle args = getArgs();
        if (args == null) return null;
        return District.fromBundle( args.getBundle("district") );
    }

    @Override
    public String getPopupText(Context context, String text) {
        return context.getString(R.string.city_warning);
    }

    @Override
    public List<City> getItems(Context context, String text) {
        PopupActivity popupActivity = (PopupActivity) context;
        try {
            return new ArrayList<>(Arrays.asList(City.getCitiesStartingWith(context, getRegion(), getDistrict(), text)));
        } catch (JSONException | HttpException | IOException e) {
            popupActivity.handleExErrors(e);
            return new ArrayList<>();
        }
    }

    @Override
    public String getHint(Resources res) {
        return res.getString(R.string.city);
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, City value, String cs, Runnable endOperation) {
        // Rows always show the Ukrainian names, even in international mode, and read
        // value.district.region, so both district and region must be non-null.
        View view = inflater.inflate(R.layout.item_city, parent, false);
        ((android.widget.TextView)view.findViewById(R.id.name_textview)).setText(value.nameUa);
        ((android.widget.TextView)view.findViewById(R.id.region_textview)).setText(value.district.region.nameUa);
        return view;
    }

    @Override
    public City onOkay(Activity context, String text) throws NotOkay {
        PopupActivity activity = (PopupActivity) context;
        try {
            return City.getCityByName(context, getRegion(), getDistrict(), text);
        } catch (JSONException | HttpException | IOException e) {
            activity.handleExErrors(e);
        } catch (NotFound ex) {
            // A NotFound result becomes NotOkay carrying that cause; after a reported network or
            // parse error, control falls through to a NotOkay with no cause.
            throw new NotOkay(ex);
        }
        throw new NotOkay();
    }
}
