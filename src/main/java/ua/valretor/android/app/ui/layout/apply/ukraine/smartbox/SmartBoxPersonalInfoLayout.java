/*
 * Personal info form for the receiver of a SmartBox shipment, built on PersonalInfoLayout; its
 * overrides match ReceiverPersonalInfoLayout's: a receiver label, no postcode label and a
 * patronymic field.
 */
package ua.valretor.android.app.ui.layout.apply.ukraine.smartbox;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.PersonalInfoLayout;

public class SmartBoxPersonalInfoLayout extends PersonalInfoLayout {
    /**
     * Uses the shared receiver string resource as the person label.
     */
    @Override
    protected String getPersonLabelText() {
        return getResources().getString(R.string.receiver);
    }

    public SmartBoxPersonalInfoLayout(Context context) {
        super(context);
    }

    public SmartBoxPersonalInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartBoxPersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmartBoxPersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null, giving no postcode label text for this form.
     */
    @Override
    protected String getPostCodeLabelText() {
        return null;
    }

    /**
     * Patronymic is requested for this receiver as well.
     */
    @Override
    protected boolean toShowPatronymic() {
        return true;
    }
}
