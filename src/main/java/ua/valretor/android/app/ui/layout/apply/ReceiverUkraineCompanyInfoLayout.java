/*
 * Builds the company-receiver section of a form for Ukraine by inflating a layout with a
 * company-name field, a contact-person PIB input and a phone input, and turns their contents into
 * a ReceiverUkraineCompanyPersonalInfo. Every error-state change of the three children runs
 * through onErrorStateChanged, which recomputes one combined flag and passes it to the listeners
 * registered on this layout. A value change in the name or phone field clears that field's error.
 * getValue checks all three fields, flags the name and phone failures, notifies listeners once,
 * and then either returns the assembled value or throws InvalidValue.
 */
package ua.valretor.android.app.ui.layout.apply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Pib;
import ua.valretor.android.app.model.ReceiverUkraineCompanyPersonalInfo;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.layout.PhoneInputLayout;
import ua.valretor.android.app.ui.layout.apply.ukraine.ReceiverCompanyPibInputLayout;
import ua.valretor.android.app.ui.view.EditText;

public class ReceiverUkraineCompanyInfoLayout extends FrameLayout {
    private final EditText companyNameField;
    private final ReceiverCompanyPibInputLayout contactPersonPIB;
    private final PhoneInputLayout phoneInputLayout;
    /**
     * Because this is a HashSet, registering the same listener twice stores it once, and listeners
     * are called in no fixed order.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangeListeners = new HashSet<>();

    public ReceiverUkraineCompanyInfoLayout(Context context) {
        super(context);
        // The cast needs the context to be a PopupActivity, and any other context throws
        // ClassCastException. Inflating with this as parent but attachToRoot false applies this
        // layout's params without attaching, so addView at the end must still run.
        View layout = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.layout_receiver_company_personal_info, this, false);

        companyNameField = (EditText) layout.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                // Clears the flag that getValue sets when the name is empty, so the field stops
                // counting toward getErrorState as soon as its value changes.
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        // Only an error-state listener is attached to the PIB input; this class adds no value
        // listener that would clear its error.
        contactPersonPIB = (ReceiverCompanyPibInputLayout) layout.findViewById(R.id.pib_layout);
        contactPersonPIB.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                onErrorStateChanged();
            }
        });

        phoneInputLayout = (PhoneInputLayout) layout.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                // Clears the flag that getValue sets when the phone input throws InvalidValue.
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        // Without this call the inflated content would never be shown, since inflation did not
        // attach it.
        addView(layout);
    }

    /**
     * Runs the same inflation and listener wiring as the one-argument constructor; attrs reach
     * only FrameLayout, not the inflated children.
     */
    public ReceiverUkraineCompanyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View layout = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.layout_receiver_company_personal_info, this, false);

        companyNameField = (EditText) layout.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        contactPersonPIB = (ReceiverCompanyPibInputLayout) layout.findViewById(R.id.pib_layout);
        contactPersonPIB.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                onErrorStateChanged();
            }
        });

        phoneInputLayout = (PhoneInputLayout) layout.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        addView(layout);
    }

    /**
     * Repeats the same wiring, passing the style attribute only to FrameLayout.
     */
    public ReceiverUkraineCompanyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View layout = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.layout_receiver_company_personal_info, this, false);

        companyNameField = (EditText) layout.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        contactPersonPIB = (ReceiverCompanyPibInputLayout) layout.findViewById(R.id.pib_layout);
        contactPersonPIB.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                onErrorStateChanged();
            }
        });

        phoneInputLayout = (PhoneInputLayout) layout.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        addView(layout);
    }

    /**
     * The four-argument FrameLayout constructor exists only from Android API level 21; the body
     * repeats the same wiring.
     */
    public ReceiverUkraineCompanyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View layout = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.layout_receiver_company_personal_info, this, false);

        companyNameField = (EditText) layout.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        contactPersonPIB = (ReceiverCompanyPibInputLayout) layout.findViewById(R.id.pib_layout);
        contactPersonPIB.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean newValue) {
                onErrorStateChanged();
            }
        });

        phoneInputLayout = (PhoneInputLayout) layout.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean isInError) {
                onErrorStateChanged();
            }
        });

        addView(layout);
    }

    /**
     * No matching remove method exists, so a listener stays registered for the life of this view.
     */
    public void addErrorStateChangedListener(ValueChangedListener<Boolean> listener) {
        errorStateChangeListeners.add(listener);
    }

    /**
     * Sends the recomputed combined state rather than the value of the child that fired. For
     * example, if the name field is in error and the phone clears its error, listeners still
     * receive true.
     */
    private void onErrorStateChanged() {
        boolean isInErrorState = getErrorState();
        for (ValueChangedListener<Boolean> listener: errorStateChangeListeners) {
            listener.onValueChanged(isInErrorState);
        }
    }

    /**
     * True if any of the three children is in error; the checks stop at the first one found, in
     * the order name, phone, PIB.
     */
    public boolean getErrorState() {
        if (companyNameField.getErrorState()) {
            return true;
        }
        if (phoneInputLayout.getErrorState()) {
            return true;
        }
        if (contactPersonPIB.getErrorState()) {
            return true;
        }
        return false;
    }

    /**
     * Each field is checked on its own rather than stopping at the first failure, so an empty name
     * and an invalid phone are both flagged in one call.
     */
    public ReceiverUkraineCompanyPersonalInfo getValue() throws InvalidValue {
        String companyName = null;
        String phone = null;
        Pib contactPersonPib = null;

        // Only an empty string is rejected; a name of spaces alone passes this check.
        if (companyNameField.getValue().isEmpty()) {
            companyNameField.setErrorState(true);
        }
        else {
            companyName = companyNameField.getValue();
        }

        try {
            phone = phoneInputLayout.getValue();
        }
        catch (InvalidValue ex) {
            phoneInputLayout.setErrorState(true);
        }

        try {
            contactPersonPib = contactPersonPIB.getValue();
        }
        catch (InvalidValue ex) {
        }

        // Runs after all checks so listeners see the final combined state even when no child's
        // flag changed.
        onErrorStateChanged();

        // All three parts must be present. For example, a valid name and phone with a failed PIB
        // still reach the throw.
        if (companyName != null && phone != null && contactPersonPib != null) {
            return new ReceiverUkraineCompanyPersonalInfo(companyName, phone, contactPersonPib);
        }
        else {
            throw new InvalidValue();
        }
    }

    /**
     * No validation is done, and info must not be null because its fields are read directly.
     */
    public void setValue(ReceiverUkraineCompanyPersonalInfo info) {
        companyNameField.setText(info.companyName);
        phoneInputLayout.setValue(info.phone);
        contactPersonPIB.setValue(info.contactPersonPib);
    }
}
