/*
 * Holds one enclosure item as immutable values and copies it to and from an Android Bundle, so it
 * can travel between components. The Bundle constructor and toBundle must use the same key
 * strings; a key renamed in one but not the other silently yields null strings or zero ints on the
 * way back.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class Enclosure {

	public final String uuid;
	public final String title;
	public final int weight;
	public final int cost;
	public final int quantity;
	public final String hsCode;
	public final String countryOfOrigin;
	
	public Enclosure(String uuid, String title, int weight, int cost, int quantity, String hsCode, String countryOfOrigin) {
		this.uuid = uuid;
		this.title = title;
		this.weight = weight;
		this.cost = cost;
		this.quantity = quantity;
		this.hsCode = hsCode;
		this.countryOfOrigin = countryOfOrigin;
	}
	
	/**
	 * Missing keys are not errors: getString gives null and getInt gives 0.
	 */
	public Enclosure(Bundle bundle) {
        uuid = bundle.getString("uuid");
        title = bundle.getString("title");
        weight = bundle.getInt("weight");
        cost = bundle.getInt("cost");
        quantity = bundle.getInt("quantity");
        hsCode = bundle.getString("hsCode");
        countryOfOrigin = bundle.getString("countryOfOrigin");
    }

    public Bundle toBundle() {
    	Bundle bundle = new Bundle();
    	bundle.putString("uuid", uuid);
    	bundle.putString("title", title);
    	bundle.putInt("weight", weight);
    	bundle.putInt("cost", cost);
    	bundle.putInt("quantity", quantity);
    	bundle.putString("hsCode", hsCode);
    	bundle.putString("countryOfOrigin", countryOfOrigin);
    	return bundle;
    }
	
}
