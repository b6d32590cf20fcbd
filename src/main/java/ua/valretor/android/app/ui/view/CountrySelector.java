/*
 * A Selector for countries that filters, in memory, the list Country.getCountries returns for the
 * stored package type. Suggestions match the name by case-insensitive prefix and confirmation by
 * case-insensitive exact name.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.PackageType;

/**
 * Countries are loaded for the package type set through setPackageType.
 */
public class CountrySelector extends Selector<Country, Void> {
    /**
     * Package-private and null until setPackageType is called; it is passed to
     * Country.getCountries unchanged.
     */
    PackageType packageType;

    public CountrySelector(Context context) {
        super(context);
    }

    public CountrySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountrySelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountrySelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    @Override
    public String getPopupText(Context context, String text) {
        return context.getString(R.string.country_warning);
    }

    @Override
    public List<Country> getItems(Context context, String text) {
        List<Country> res = new ArrayList<>();
        // Lowercasing both sides makes the match case-insensitive. An empty text is a prefix of
        // every name, so it returns every country, and results keep the source order. Example:
        // "uk" keeps "Ukraine" but drops "United Kingdom".
        text = text.toLowerCase();
        List<Country> countries = Country.getCountries(context, packageType);
        for (Country i : countries) {
            if (!i.name.toLowerCase().startsWith(text)) continue;
            res.add(i);
        }
        return res;
    }

    @Override
    public String getHint(Resources res) {
        return res.getString(R.string.country_hint);
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, Country value, String text, Runnable endOperation) {
        View view = inflater.inflate(R.layout.item_single_line, parent, false);
        ((android.widget.TextView)view.findViewById(R.id.textview)).setText(value.name);
        return view;
    }

    @Override
    public Country onOkay(Activity context, String text) throws NotOkay {
        // The first country whose lowercased name equals the lowercased text wins. Partial matches
        // such as a prefix are rejected, and with no match NotOkay is thrown.
        text = text.toLowerCase();
        List<Country> countries = Country.getCountries(context, packageType);

        for (Country i : countries) {
            if (!i.name.toLowerCase().equals(text)) continue;
            return i;
        }

        throw new NotOkay();
    }
}
