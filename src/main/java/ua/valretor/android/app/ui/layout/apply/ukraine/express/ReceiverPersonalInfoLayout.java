/*
 * Personal info form for a package receiver, built on PersonalInfoLayout; it labels the person
 * with the receiver string resource, supplies no postcode label and turns the patronymic field on.
 */
package ua.valretor.android.app.ui.layout.apply.ukraine.express;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.PersonalInfoLayout;

public class ReceiverPersonalInfoLayout extends PersonalInfoLayout {
    /**
     * The label comes from the shared receiver string, the same one used by
     * SmartBoxPersonalInfoLayout.
     */
    @Override
    protected String getPersonLabelText() {
        return getResources().getString(R.string.receiver);
    }

    public ReceiverPersonalInfoLayout(Context context) {
        super(context);
    }

    public ReceiverPersonalInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceiverPersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReceiverPersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null rather than a label string, so this form supplies no postcode label text of its
     * own.
     */
    @Override
    protected String getPostCodeLabelText() {
        return null;
    }

    /**
     * Patronymic is requested for the receiver.
     */
    @Override
    protected boolean toShowPatronymic() {
        return true;
    }
}
