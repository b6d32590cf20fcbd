/*
 * Adapts the shared personal-info input for a sender by showing the patronymic field and supplying
 * no text for the person and post-code labels; the constructors only delegate.
 */
package ua.valretor.android.app.ui.layout.apply;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.ui.layout.PersonalInfoLayout;

public class SenderPersonalInfoLayout extends PersonalInfoLayout {
    public SenderPersonalInfoLayout(Context context) {
        super(context);
    }

    public SenderPersonalInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SenderPersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SenderPersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null instead of a string for both the person and post-code labels, leaving
     * PersonalInfoLayout to decide how a missing label is handled.
     */
    @Override
    protected String getPersonLabelText() {
        return null;
    }

    @Override
    protected String getPostCodeLabelText() {
        return null;
    }

    @Override
    protected boolean toShowPatronymic() {
        return true;
    }
}
