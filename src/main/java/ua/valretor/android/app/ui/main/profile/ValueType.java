/*
 * Declares int codes, kept at class retention, that tell the single-value editor which field to
 * edit.
 */
package ua.valretor.android.app.ui.main.profile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ValueType {

    int EMAIL = 0;
    int IBAN = 2;
    int IPN = 3;
    int COMPANY_NAME_ENG = 4;
    int COMPANY_NAME_UKR = 5;
}
