/*
 * Shows a clickable text that replaces the fragment's content with the commercial-information
 * form, also passing the package type. It holds no value. getValue gives a CustomsInfo with all
 * fields null, setValue does nothing, and getErrorState is always false.
 */
package ua.valretor.android.app.ui.controller.apply.abroad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.CustomsInfo;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.ui.controller.ValueLayoutController;
import ua.valretor.android.app.ui.fragment.apply.abroad.InfoForCustomsFragmentEms;

public class AddMoreDetailedInformationTextControllerEms extends ValueLayoutController<CustomsInfo> {

    private final InfoForCustomsFragmentEms fragment;
    private final ProfileType profileType;
    private byte selectedRadio;
    /**
     * Passed on to the commercial form, where PackageType.LETTER hides the additional-info field.
     */
    private PackageType packageType;

    public AddMoreDetailedInformationTextControllerEms(final InfoForCustomsFragmentEms fragment, final ProfileType profileType,
                                                       final PackageType type, final byte selectedRadio) {
        this.fragment = fragment;
        this.profileType = profileType;
        this.packageType = type;
        this.selectedRadio = selectedRadio;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        final View result = inflater.inflate(R.layout.view_add_more_detailed_info_text, container, false);

        TextView addMoreInfo = (TextView)result.findViewById(R.id.add_more_info);

        addMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new form is created on each click. The field is hidden if the package is
                // LETTER or selectedRadio is 1; for example, LETTER with 0 hides it, and a
                // non-LETTER type with 0 shows it.
                fragment.setContentLayout(new CommercialInformationControllerSubmit(profileType, packageType, selectedRadio));
            }
        });
        return result;
    }

    @Override
    public CustomsInfo getValue() {
        // Empty customs info, with every field null, since this view has no inputs.
        return new CustomsInfo(null, null, null, null);
    }

    /**
     * Intentionally ignores the value because there are no fields to fill.
     */
    @Override
    public void setValue(final CustomsInfo value) {

    }

    /**
     * Always false, so error listeners registered here are never notified.
     */
    @Override
    public boolean getErrorState() {
        return false;
    }
}
