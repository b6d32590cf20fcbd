/*
 * Single-method callback that hands a PersonalInfo value to its implementer.
 */
package ua.valretor.android.app.ui.main;

import ua.valretor.android.app.model.PersonalInfo;

public interface OnPrivatListener {
    void onPrivateClient(PersonalInfo privateInfo);
}
