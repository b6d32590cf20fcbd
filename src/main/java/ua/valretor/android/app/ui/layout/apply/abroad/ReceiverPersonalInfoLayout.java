/*
 * Sets up the shared PersonalInfoLayout for a receiver. It supplies the receiver label from string
 * resources, turns the patronymic off and returns null for the post code label, which leaves the
 * superclass to decide how null is handled. The constructors only forward to the matching
 * superclass constructors.
 */
package ua.valretor.android.app.ui.layout.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.PersonalInfoLayout;

public class ReceiverPersonalInfoLayout extends PersonalInfoLayout {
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

    @Override
    protected String getPostCodeLabelText() {
        return null;
    }

    @Override
    protected boolean toShowPatronymic() {
        return false;
    }

    @Override
    protected String getPersonLabelText() {
        return getResources().getString(R.string.receiver);
    }
}
