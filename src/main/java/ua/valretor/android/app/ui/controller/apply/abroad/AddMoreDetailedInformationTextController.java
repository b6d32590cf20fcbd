/*
 * Shows a clickable text that swaps the customs fragment's content for the commercial-information
 * form. It carries no value of its own. getValue returns a CustomsInfo with all four fields null,
 * setValue ignores its argument, and the error state is always false.
 */
package ua.valretor.android.app.ui.controller.apply.abroad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.CustomsInfo;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.fragment.apply.abroad.InfoForCustomsFragment;

public class AddMoreDetailedInformationTextController extends ValueLayoutController<CustomsInfo> {

    /**
     * The fragment whose content is replaced when the text is clicked.
     */
    private final InfoForCustomsFragment fragment;
    private final ProfileType profileType;
    /**
     * Passed unchanged to the commercial form, where the value 1 hides the additional-info field.
     */
    private byte selectedRadio;

    public AddMoreDetailedInformationTextController(final InfoForCustomsFragment fragment, final ProfileType profileType, final byte selectedRadio) {
        this.fragment = fragment;
        this.profileType = profileType;
        this.selectedRadio = selectedRadio;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        final View result = inflater.inflate(R.layout.view_add_more_detailed_info_text, container, false);

        TextView addMoreInfo = (TextView)result.findViewById(R.id.add_more_info);

        addMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new form with no package type, so only selectedRadio decides
                // whether the additional-info field is hidden.
                fragment.setContentLayout(new CommercialInformationControllerSubmit(profileType, selectedRadio));
            }
        });
        return result;
    }

    @Override
    public CustomsInfo getValue() {
        // All fields are null, the same result the commercial form gives when every field is
        // empty.
        return new CustomsInfo(null, null, null, null);
    }

    @Override
    public void setValue(final CustomsInfo value) {

    }

    /**
     * Nothing here can be invalid, so no error state is ever reported.
     */
    @Override
    public boolean getErrorState() {
        return false;
    }
}
