/*
 * Presents the layout for a company receiver abroad as a ClientInfo value controller. createView
 * inflates the layout and passes the layout's error-state changes to this controller's listeners.
 * getValue, setValue and getErrorState delegate to the inflated layout, so createView must be
 * called before them.
 */
package ua.valretor.android.app.ui.controller.apply.abroad;

import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ClientInfo;
import ua.valretor.android.app.model.ReceiverAbroadCompanyInfo;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.layout.apply.ReceiverAbroadCompanyInfoLayout;

public class ReceiverApplyAbroadCompanyInfoController extends ValueLayoutController<ClientInfo> {
    /**
     * Holds the inflated layout; null until createView runs.
     */
    ReceiverAbroadCompanyInfoLayout receiverAbroadCompanyInfoLayout;

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container) {
        final View result = inflater.inflate(R.layout.layout_receiver_company_info_controller, container, false);

        receiverAbroadCompanyInfoLayout = (ReceiverAbroadCompanyInfoLayout) result.findViewById(R.id.company_receiver_layout);
        // Without this listener, error changes in the layout would not reach anyone watching this
        // controller.
        receiverAbroadCompanyInfoLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(final Boolean newValue) {
                notifyErrorStateChanged(newValue);
            }
        });
        return result;
    }

    @Override
    public ClientInfo getValue() throws InvalidValue {
        return receiverAbroadCompanyInfoLayout.getValue();
    }

    @Override
    public void setValue(final ClientInfo value) {
        // The value must be a ReceiverAbroadCompanyInfo, or the cast throws ClassCastException.
        receiverAbroadCompanyInfoLayout.setValue((ReceiverAbroadCompanyInfo) value);
    }

    @Override
    public boolean getErrorState() {
        // Reads the state directly from the layout, not from the last forwarded notification.
        return receiverAbroadCompanyInfoLayout.getErrorState();
    }
}
