/*
 * Presents the personal-details layout for a receiver abroad as a ClientInfo value controller.
 * createView inflates the layout and forwards the layout's error-state changes to listeners on
 * this controller. The remaining methods delegate to that layout, so createView has to run first.
 */
package ua.valretor.android.app.ui.controller.apply.abroad;

import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.ReceiverPersonalInfoAbroad;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.layout.apply.abroad.PersonalInfoAbroadLayout;

public class ReceiverApplyAbroadPersonalInfoController extends ValueLayoutController<ClientInfo> {
    /**
     * Assigned in createView and null before it runs.
     */
    PersonalInfoAbroadLayout receiverPersonalInfoLayout;

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container) {
        final View result = inflater.inflate(R.layout.layout_receiver_personal_info_controller, container, false);
        receiverPersonalInfoLayout = (PersonalInfoAbroadLayout)result.findViewById(R.id.receiver_personal_info);
        // Forwards each error-state change from the layout through notifyErrorStateChanged.
        receiverPersonalInfoLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(final Boolean newValue) {
                notifyErrorStateChanged(newValue);
            }
        });
        return result;
    }

    @Override
    public ClientInfo getValue() throws InvalidValue {
        return receiverPersonalInfoLayout.getValue();
    }

    @Override
    public void setValue(final ClientInfo value) {
        // Only a ReceiverPersonalInfoAbroad passes this cast; any other ClientInfo throws
        // ClassCastException.
        receiverPersonalInfoLayout.setValue((ReceiverPersonalInfoAbroad)value);
    }

    @Override
    public boolean getErrorState() {
        // Asks the layout for its current state each time it is called.
        return receiverPersonalInfoLayout.getErrorState();
    }
}
