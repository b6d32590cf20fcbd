/*
 * Collects up to four optional customs entries (licence, certificate, invoice and extra
 * information) into a CustomsInfo. createView inflates the form and keeps the four fields, so
 * getValue and setValue need it to have run first. The extra-information field is hidden for a
 * letter package or when selectedRadio is 1. Empty text becomes null when read, and null entries
 * are skipped when filling the form. The form never reports an error state.
 */
package ua.valretor.android.app.ui.controller.apply.abroad;

import android.view.EditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.CustomsInfo;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ProfileType;
import ua.valretor.android.app.ui.controller.ValueLayoutController;

public class CommercialInformationControllerSubmit extends ValueLayoutController<CustomsInfo> {

    private final ProfileType profileType;
    private EditText licenceField;
    private EditText certificateField;
    private EditText accountField;
    private EditText additionalInfoForCustoms;
    /**
     * Defaults to 0 with the one-argument constructor; only 1 has an effect, which is hiding the
     * extra-information field.
     */
    private byte selectedRadio;
    /**
     * Null with the one- and two-argument constructors, and null never equals LETTER.
     */
    private PackageType packageType;

    public CommercialInformationControllerSubmit(ProfileType profileType, PackageType type, final byte selectedRadio) {
        this.profileType = profileType;
        this.packageType = type;
        this.selectedRadio = selectedRadio;
    }

    public CommercialInformationControllerSubmit(ProfileType profileType, byte selectedRadio) {
        this.profileType = profileType;
        this.selectedRadio = selectedRadio;
    }

    public CommercialInformationControllerSubmit(ProfileType profileType) {
        this.profileType = profileType;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        final View result = inflater.inflate(R.layout.view_commercial_example, container, false);

        licenceField = (EditText)result.findViewById(R.id.licensed_field);
        certificateField = (EditText)result.findViewById(R.id.certificate_field);
        accountField = (EditText)result.findViewById(R.id.account_field);
        additionalInfoForCustoms = (EditText)result.findViewById(R.id.additional_iInfo_for_customs);
        // Examples: a null type with 0 leaves the field visible; LETTER with 0 hides it; a null
        // type with 1 hides it.
        if (packageType == PackageType.LETTER || selectedRadio == 1) {
            additionalInfoForCustoms.setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    public CustomsInfo getValue() {
        // isEmpty only tests for zero length, so text made only of spaces is kept as entered.
        String licenceValue = licenceField.getValue().isEmpty() ? null : licenceField.getValue();
        String certificateValue = certificateField.getValue().isEmpty() ? null : certificateField.getValue();
        // The account field supplies the invoice number.
        String invoiceValue = accountField.getValue().isEmpty() ? null : accountField.getValue();
        // The field is read even when hidden, so any text it holds is still returned.
        String additionalInfoValue = additionalInfoForCustoms.getValue().isEmpty() ? null : additionalInfoForCustoms.getValue();

        return new CustomsInfo(licenceValue, certificateValue, invoiceValue, additionalInfoValue);
    }

    @Override
    public void setValue(CustomsInfo value) {
        // Null entries are skipped, so setValue never clears text already in a field.
        if (value.licenceNumber != null) {
            licenceField.setText(value.licenceNumber);
        }

        if (value.certificateNumber != null) {
            certificateField.setText(value.certificateNumber);
        }

        if (value.invoiceNumber != null) {
            accountField.setText(value.invoiceNumber);
        }

        if (value.additionalInfoForCustoms != null) {
            additionalInfoForCustoms.setText(value.additionalInfoForCustoms);
        }
    }

    @Override
    public boolean getErrorState() {
        // No field is validated, so the form is never in error.
        return false;
    }


}
