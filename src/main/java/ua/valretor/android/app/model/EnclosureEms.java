/*
 * Holds an enclosure item with separate English and Ukrainian titles and round-trips it through an
 * Android Bundle. Field values go out in toBundle and come back in the Bundle constructor under
 * matching keys.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class EnclosureEms {

    public final String uuid;
    public final String titleEn;
    public final String titleUa;
    public final int weight;
    public final int cost;
    public final int quantity;
    public final String hsCode;
    public final String countryOfOrigin;

    public EnclosureEms(String uuid, String titleEn, String titleUa, int weight, int cost, int quantity, String hsCode, String countryOfOrigin) {
        this.uuid = uuid;
        this.titleEn = titleEn;
        this.titleUa = titleUa;
        this.weight = weight;
        this.cost = cost;
        this.quantity = quantity;
        this.hsCode = hsCode;
        this.countryOfOrigin = countryOfOrigin;
    }

    public EnclosureEms(Bundle bundle) {
        uuid = bundle.getString("uuid");
        // The English title is read from the plain "title" key, the same key Enclosure uses, so a
        // Bundle written by Enclosure.toBundle also loads here with titleUa left null.
        titleEn = bundle.getString("title");
        titleUa = bundle.getString("titleUa");
        weight = bundle.getInt("weight");
        cost = bundle.getInt("cost");
        quantity = bundle.getInt("quantity");
        hsCode = bundle.getString("hsCode");
        countryOfOrigin = bundle.getString("countryOfOrigin");
    }

    public Bundle toBundle() {
    	Bundle bundle = new Bundle();
    	bundle.putString("uuid", uuid);
    	bundle.putString("title", titleEn);
    	// Only titleUa has a key of its own, and Enclosure ignores that key when it reads this
    	// Bundle.
    	bundle.putString("titleUa", titleUa);
    	bundle.putInt("weight", weight);
    	bundle.putInt("cost", cost);
    	bundle.putInt("quantity", quantity);
    	bundle.putString("hsCode", hsCode);
    	bundle.putString("countryOfOrigin", countryOfOrigin);
    	return bundle;
    }

}
