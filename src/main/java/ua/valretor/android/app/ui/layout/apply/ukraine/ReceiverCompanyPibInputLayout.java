/*
 * Sets up the shared PibInputLayout for a company's contact person. It takes the person label from
 * the company contact title string and asks the superclass to show the patronymic. All four
 * constructors forward unchanged to the matching superclass constructors.
 */
package ua.valretor.android.app.ui.layout.apply.ukraine;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.layout.PibInputLayout;

public class ReceiverCompanyPibInputLayout extends PibInputLayout {
    public ReceiverCompanyPibInputLayout(Context context) {
        super(context);
    }

    public ReceiverCompanyPibInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceiverCompanyPibInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReceiverCompanyPibInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected String getPersonLabelText() {
        return getResources().getString(R.string.company_contact_title);
    }

    @Override
    protected boolean toShowPatronymic() {
        return true;
    }
}
