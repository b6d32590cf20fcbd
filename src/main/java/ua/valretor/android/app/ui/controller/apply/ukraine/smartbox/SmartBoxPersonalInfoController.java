/*
 * Adapts a SmartBoxPersonalInfoLayout into a value controller for ClientInfo. createView inflates
 * the layout and relays the layout's error-state changes to this controller's own listeners, while
 * getValue, setValue and getErrorState delegate to the layout. Call createView first, since it is
 * the only place the layout field is set.
 */
package ua.valretor.android.app.ui.controller.apply.ukraine.smartbox;

import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.layout.apply.ukraine.smartbox.SmartBoxPersonalInfoLayout;

public class SmartBoxPersonalInfoController extends ValueLayoutController<ClientInfo> {
    /**
     * Package-private and assigned only by createView; null before that.
     */
    SmartBoxPersonalInfoLayout smartBoxPersonalInfoLayout;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_apply_smartbox_personal_info, parent, false);
        smartBoxPersonalInfoLayout = (SmartBoxPersonalInfoLayout) layout.findViewById(R.id.smart_box_personal_info);
        smartBoxPersonalInfoLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                SmartBoxPersonalInfoController.this.notifyErrorStateChanged(newValue);
            }
        });
        return layout;
    }

    @Override
    public ClientInfo getValue() throws InvalidValue {
        // An InvalidValue thrown by the layout passes through unchanged.
        return smartBoxPersonalInfoLayout.getValue();
    }

    @Override
    public void setValue(ClientInfo newValue) {
        // The cast makes a ClientInfo that is not a PersonalInfo fail with ClassCastException.
        smartBoxPersonalInfoLayout.setValue((PersonalInfo) newValue);
    }

    @Override
    public boolean getErrorState() {
        return smartBoxPersonalInfoLayout.getErrorState();
    }
}
