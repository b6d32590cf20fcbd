/*
 * Presents a personal-details layout as a ClientInfo value controller. createView inflates the
 * layout, passes the layout's error-state changes on to this controller's listeners, and sets the
 * subclass's Latin-only rule. The value and error-state methods delegate to the inflated layout,
 * so they depend on createView having been called first.
 */
package ua.valretor.android.app.ui.controller.apply;

import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.layout.PersonalInfoLayout;

public abstract class PersonalInfoController extends ValueLayoutController<ClientInfo> {
    /**
     * Null until createView assigns it.
     */
    PersonalInfoLayout personalInfoLayout;

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container) {
        final View result = inflater.inflate(R.layout.layout_apply_sender_info_personal, container, false);
        personalInfoLayout = (PersonalInfoLayout)result.findViewById(R.id.sender_personal_info);
        // The anonymous listener forwards every new error state unchanged through
        // notifyErrorStateChanged.
        personalInfoLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(final Boolean newValue) {
                notifyErrorStateChanged(newValue);
            }
        });
        personalInfoLayout.setAllowOnlyLatinValues(toAllowOnlyLatinValues());
        return result;
    }

    /**
     * Subclasses decide whether input is limited to Latin characters; it is applied each time a
     * view is created.
     */
    protected abstract boolean toAllowOnlyLatinValues();

    @Override
    public boolean getErrorState() {
        return personalInfoLayout.getErrorState();
    }

    @Override
    public ClientInfo getValue() throws InvalidValue {
        return personalInfoLayout.getValue();
    }

    @Override
    public void setValue(final ClientInfo value) {
        // The value must be a PersonalInfo, or the cast throws ClassCastException.
        personalInfoLayout.setValue((PersonalInfo)value);
    }
}
