/*
 * Presents a company-details layout as a ClientInfo value controller. createView inflates the
 * layout, forwards the layout's error-state changes to this controller's own listeners, and
 * applies the subclass's Latin-only choice. getValue, setValue and getErrorState all delegate to
 * that layout, so createView must run before any of them.
 */
package ua.valretor.android.app.ui.controller.apply;

import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.layout.apply.CompanyInfoLayout;

public abstract class CompanyInfoController extends ValueLayoutController<ClientInfo> {
    /**
     * Assigned only in createView and null until it runs.
     */
    CompanyInfoLayout companyInfoLayout;

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container) {
        final View result = inflater.inflate(R.layout.layout_apply_sender_info_company, container, false);
        companyInfoLayout = (CompanyInfoLayout)result.findViewById(R.id.sender_company_info);
        // Relays each error-state change from the inner layout to listeners registered on this
        // controller.
        companyInfoLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(final Boolean newValue) {
                notifyErrorStateChanged(newValue);
            }
        });
        companyInfoLayout.setAllowOnlyLatinValues(toAllowOnlyLatinValues());
        return result;
    }

    /**
     * Subclasses choose whether the fields accept only Latin characters; it is read once for each
     * createView call.
     */
    protected abstract boolean toAllowOnlyLatinValues();

    @Override
    public boolean getErrorState() {
        return companyInfoLayout.getErrorState();
    }

    @Override
    public ClientInfo getValue() throws InvalidValue {
        return companyInfoLayout.getValue();
    }

    @Override
    public void setValue(final ClientInfo value) {
        // A ClientInfo that is not a CompanyInfo fails the cast with ClassCastException.
        companyInfoLayout.setValue((CompanyInfo)value);
    }
}
