/*
 * Presents the layout for a company receiver in Ukraine as a ClientInfo value controller.
 * createView inflates the layout and forwards the layout's error-state changes to this
 * controller's listeners. Getting, setting and error checks all go to that layout, so createView
 * must run first. No Latin-only setting is applied here.
 */
package ua.valretor.android.app.ui.controller.apply;

import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.ReceiverUkraineCompanyPersonalInfo;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.layout.apply.ReceiverUkraineCompanyInfoLayout;

public class ReceiverUkraineCompanyInfoController extends ValueLayoutController<ClientInfo> {
    /**
     * Set by createView; any other method called before it would act on null.
     */
    ReceiverUkraineCompanyInfoLayout receiverUkraineCompanyInfoLayout;

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container) {
        final View result = inflater.inflate(R.layout.layout_receiver_company_ukraine_controller, container, false);

        receiverUkraineCompanyInfoLayout = (ReceiverUkraineCompanyInfoLayout) result.findViewById(R.id.receiver_ukraine_company_info);
        // Error-state changes inside the layout reach this controller's listeners only through
        // this bridge.
        receiverUkraineCompanyInfoLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(final Boolean newValue) {
                notifyErrorStateChanged(newValue);
            }
        });
        return result;
    }

    @Override
    public ReceiverUkraineCompanyPersonalInfo getValue() throws InvalidValue {
        return receiverUkraineCompanyInfoLayout.getValue();
    }

    @Override
    public void setValue(final ClientInfo value) {
        // Only a ReceiverUkraineCompanyPersonalInfo passes this cast; any other ClientInfo throws
        // ClassCastException.
        receiverUkraineCompanyInfoLayout.setValue((ReceiverUkraineCompanyPersonalInfo) value);
    }

    @Override
    public boolean getErrorState() {
        return receiverUkraineCompanyInfoLayout.getErrorState();
    }
}
