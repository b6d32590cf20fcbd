/*
 * A Selector for districts that queries District.getDistricts with the typed text and a region
 * read from the Bundle arguments under "region", for both suggestions and confirmation. Errors go
 * to the hosting PopupActivity, so the context must be one; this includes the NullPointerException
 * thrown when no arguments are set. An international flag switches the displayed text of a chosen
 * district to its English name.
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
import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.ui.activity.PopupActivity;

public class DistrictSelector extends Selector<District, Bundle> {
    private boolean international = false;

    public DistrictSelector(Context context) {
        super(context);
    }

    public DistrictSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistrictSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DistrictSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
    public void setValue(District value, String text) {
        // A null value is ignored, leaving the current one in place. In international mode the
        // text becomes nameEn, or toString() when nameEn is null.
        if (value != null && isInternational())
            super.setValue(value, value.nameEn != null ? value.nameEn : value.toString());
        else if (value != null) super.setValue(value, text);
    }

    private Region getRegion() {
        // Dereferences getArgs() directly; getItems and onOkay catch the NullPointerException this
        // throws when no arguments are set.
        return Region.fromBundle( getArgs().getBundle("region") );
    }

    @Override
    public String getPopupText(Context context, String text) {
        return context.getString(R.string.district_warning);
    }

    @Override
    public List<District> getItems(Context context, String text) {
        PopupActivity popupActivity = (PopupActivity) context;
        try {
            return new ArrayList<>(Arrays.asList(District.getDistricts(context, getRegion(), text)));
        } catch (JSONException | HttpException | IOException | NullPointerException e) {
            popupActivity.handleExErrors(e);
            // Any failure yields an empty suggestion list after the error has been reported.
            return new ArrayList<>();
        }
    }

    @Override
    public String getHint(Resources res) {
        return res.getString(R.string.district);
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, District value, String cs, Runnable endOperation) {
        View view = inflater.inflate(R.layout.item_district, parent, false);
        ((android.widget.TextView)view.findViewById(R.id.name_textview)).setText(value.nameUa);
        android.widget.TextView regionTextView = (android.widget.TextView)view.findViewById(R.id.region_textview);
        // The region line keeps its inflated content when the district has no region.
        if (value.region != null) regionTextView.setText(value.region.nameUa);
        return view;
    }

    @Override
    public District onOkay(Activity context, String text) throws NotOkay {
        PopupActivity activity = (PopupActivity) context;
        try {
            District[] districts = District.getDistricts(context, getRegion(), text);
            // The first returned district is taken as the match, so text that fits several
            // districts picks whichever the lookup lists first; an empty result or a reported
            // error ends in NotOkay.
            if (districts.length > 0) return districts[0];
        } catch (JSONException | HttpException | IOException | NullPointerException e) {
            activity.handleExErrors(e);
        }
        throw new NotOkay();
    }
}
