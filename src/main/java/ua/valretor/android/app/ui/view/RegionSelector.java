/*
 * A Selector for Region values whose suggestions and Okay lookup match the typed text as a
 * case-insensitive prefix of either nameEn or nameUa, picked by whether Names.isLatinName accepts
 * the text. Regions come from Region.getRegions, and a load failure goes to the hosting
 * PopupActivity's handleExErrors instead of propagating. The international flag, set through
 * setInternational, decides which name is shown in the field and in each suggestion row, whichever
 * name the typed text matched.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import throwables.HttpException;
import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.util.Names;

public class RegionSelector extends Selector<Region, Void>
{
    public RegionSelector(Context context)
    {
        super(context);
    }

    public RegionSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RegionSelector(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public RegionSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Defaults to false, so the field and suggestion rows show nameUa until setInternational(true)
     * is called.
     */
    private boolean international = false;

    public void setInternational(boolean international)
    {
        this.international = international;
    }

    @Override
    public boolean isInternational()
    {
        return international;
    }

    @Override
    public void setValue(Region value, String text)
    {
        // A null value is ignored in both branches, so this override never clears the stored
        // value. In international mode the caller's text is dropped and nameEn is shown, falling
        // back to toString when nameEn is null.
        if (value != null && isInternational()) {
            super.setValue(value, value.nameEn != null ? value.nameEn : value.toString());
        } else if (value != null) {
            super.setValue(value, text);
        }
    }

    @Override
    public String getPopupText(Context context, String text)
    {
        // The same warning string is returned whatever text was typed.
        return context.getString(R.string.region_warning);
    }

    @Override
    public List<Region> getItems(Context context, String text)
    {
        // The Context must be a PopupActivity; any other context throws ClassCastException before
        // the search starts.
        PopupActivity activity = (PopupActivity) context;
        try {
            List<Region> list = new ArrayList<>();
            // The script of the typed text picks the field to compare: when the text is accepted
            // as Latin, "ky" matches a region whose nameEn is "Kyiv", and nameUa is not consulted
            // at all.
            boolean en = Names.isLatinName(text);
            text = text.toLowerCase();
            for (Region region : Region.getRegions(context)) {
                boolean ok;
                if (en) {
                    // Null regions and regions lacking the chosen name are skipped rather than
                    // failing the whole search.
                    ok = region != null && region.nameEn != null && region.nameEn.toLowerCase().startsWith(text);
                } else {
                    ok = region != null && region.nameUa != null && region.nameUa.toLowerCase().startsWith(text);
                }
                if (ok) list.add(region);

            }
            return list;
        } catch (JSONException | HttpException | IOException e) {
            // A failed load is reported through the activity and yields an empty list, so the
            // popup shows no suggestions.
            activity.handleExErrors(e);
            return new ArrayList<>();
        }
    }

    @Override
    public String getHint(Resources resources)
    {
        return resources.getString(R.string.region);
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup container, Region item, String text, Runnable onClick)
    {
        // The shown name follows the international flag, not the script of the typed text; text
        // and onClick are not used here.
        View view = inflater.inflate(R.layout.item_single_line, container, false);
        android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
        if (isInternational()) {
            textView.setText(item.nameEn);
        } else {
            textView.setText(item.nameUa);
        }
        return view;
    }

    @Override
    public Region onOkay(Activity activity, String text) throws NotOkay
    {
        PopupActivity popupActivity = (PopupActivity) activity;
        try {
            boolean en = Names.isLatinName(text);
            text = text.toLowerCase();
            // The first region in getRegions order whose chosen name has the typed prefix is
            // returned.
            for (Region region : Region.getRegions(popupActivity)) {
                if (en) {
                    if (region.nameEn != null && region.nameEn.toLowerCase().startsWith(text)) return region;
                } else {
                    if (region.nameUa != null && region.nameUa.toLowerCase().startsWith(text)) return region;
                }
            }
        } catch (JSONException | HttpException | IOException e) {
            popupActivity.handleExErrors(e);
        }
        // Reached both when nothing matches and after a load failure, so the caller sees NotOkay
        // in either case.
        throw new NotOkay();
    }

    @Override
    public boolean onItemClick(Context context, String text, Region item)
    {
        // Every suggested region is accepted when clicked.
        return true;
    }
}
