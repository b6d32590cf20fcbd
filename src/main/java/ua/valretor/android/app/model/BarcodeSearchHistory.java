/*
 * Keeps recent barcode searches as one newline-joined string in private SharedPreferences, most
 * recent first and without duplicates. Adding a barcode moves any existing copy to the front.
 * Removing one rewrites the string without it and throws NotFound when it was absent.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import throwables.NotFound;

/**
 * Предыдущие поисковые запросы по штрихкодам
 */
public class BarcodeSearchHistory {
	
	private static final String PREFS_RECENT_BARCODES = "recent-barcodes";
	private static final String PREF_RECENT_BARCODES = "recent-barcodes";
	
	public static String[] getSearchHistory(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_RECENT_BARCODES, Context.MODE_PRIVATE);
		String joinedBarcodes = prefs.getString(PREF_RECENT_BARCODES, "");
		// Splitting an empty string would give one empty element, so no stored history is mapped
		// to an empty array.
		if (joinedBarcodes.isEmpty()) return new String[0]; else return joinedBarcodes.split("\n");
	}
	
	public static void addToSearchHistory(Context ctx, String barcode) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_RECENT_BARCODES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// With no history yet, this split gives one empty string. For "123" the builder holds
		// "123\n\n", and trim reduces it to "123".
		String[] recentBarcodes = sp.getString(PREF_RECENT_BARCODES, "").split("\n");
		StringBuilder sb = new StringBuilder();
		sb.append(barcode).append('\n');
		for (String rcode : recentBarcodes) {
			if (!rcode.equals(barcode)) {
				sb.append(rcode).append('\n');
			}
		}
		// trim drops the trailing newline, and apply saves the change asynchronously.
		editor.putString(PREF_RECENT_BARCODES, sb.toString().trim());
		editor.apply();
	}
	
	public static void removeItem(Context ctx, String barcode) throws NotFound {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_RECENT_BARCODES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		String[] recentBarcodes = sp.getString(PREF_RECENT_BARCODES, "").split("\n");
		StringBuilder sb = new StringBuilder();
		boolean found = false;
		for (String rcode : recentBarcodes) {
			if (rcode.equals(barcode)) {
				found = true;
			} else {
				sb.append(rcode).append('\n');
			}
		}
		// When the barcode is absent, the exception is thrown before anything is written, so the
		// stored history stays unchanged.
		if (!found) throw new NotFound();
		editor.putString(PREF_RECENT_BARCODES, sb.toString().trim());
		editor.apply();
	}
}
