/*
 * Holds the web addresses of the card-transfer pages as string constants. Because it is an
 * annotation type with CLASS retention, it cannot be read by reflection at run time; callers use
 * only its constants.
 */
package ua.valretor.android.app.ui.activity.transfer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface TransferURL {
    String CARD_TO_HOME = "https://www.valretor.ua/perekaz-z-kartki-dodomu/";
    String CARD_TO_POST = "https://www.valretor.ua/perekaz-z-kartki-dodomu/";
    String CARD_TO_CARD = "https://valretor.ukrcard.com.ua/";
}
