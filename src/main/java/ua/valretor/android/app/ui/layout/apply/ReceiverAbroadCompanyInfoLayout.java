/*
 * Shows a two-field form for a receiver company's name and phone, and converts it to and from
 * ReceiverAbroadCompanyInfo. Each constructor inflates the same layout and wires both fields, so
 * an edit clears that field's error and any error change is rolled up into one combined state for
 * the registered listeners. getValue needs both a non-empty name and a valid phone, marking the
 * name field and throwing InvalidValue otherwise. setValue copies both values back into the
 * fields.
 */
package ua.valretor.android.app.ui.layout.apply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.EditText;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ReceiverAbroadCompanyInfo;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.layout.PhoneInputLayout;

public class ReceiverAbroadCompanyInfoLayout extends FrameLayout {
    private final EditText companyNameField;
    private final PhoneInputLayout phoneInputLayout;

    /**
     * Listeners for the combined state. The HashSet keeps one copy of a listener added twice and
     * calls them in no fixed order.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangeListeners = new HashSet<ValueChangedListener<Boolean>>();

    public ReceiverAbroadCompanyInfoLayout(Context context) {
        super(context);


        // The context must be a PopupActivity, not just any Activity, or this cast throws
        // ClassCastException; only its inflater is used here.
        PopupActivity activity = (PopupActivity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated detached, then wired, then added as the only child by addView at the end.
        View view = inflater.inflate(R.layout.layout_receiver_company_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        // An edit clears the name error; emptiness is checked only in getValue.
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        // Forwards to onErrorStateChanged, which reports both fields together.
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_field);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with attrs also handed to FrameLayout.
     */
    public ReceiverAbroadCompanyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        PopupActivity activity = (PopupActivity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_receiver_company_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_field);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with attrs and defStyleAttr handed to
     * FrameLayout.
     */
    public ReceiverAbroadCompanyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        PopupActivity activity = (PopupActivity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_receiver_company_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_field);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with attrs and both style arguments handed to
     * FrameLayout.
     */
    public ReceiverAbroadCompanyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        PopupActivity activity = (PopupActivity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_receiver_company_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_field);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        addView(view);
    }

    public void addErrorStateChangedListener(ValueChangedListener<Boolean> errorStateChangedListener) {
        errorStateChangeListeners.add(errorStateChangedListener);
    }

    /**
     * Sends the recomputed combined state, so listeners see true while either field is still in
     * error.
     */
    private void onErrorStateChanged() {
        boolean errorState = getErrorState();
        for (ValueChangedListener<Boolean> errorStateChangedListener : errorStateChangeListeners) {
            errorStateChangedListener.onValueChanged(errorState);
        }
    }

    /**
     * True if either field is in error, checking the name first.
     */
    public boolean getErrorState() {
        if (companyNameField.getErrorState()) {
            return true;
        }
        if (phoneInputLayout.getErrorState()) {
            return true;
        }
        return false;
    }


    public ReceiverAbroadCompanyInfo getValue() throws InvalidValue {
        String companyName;
        String phone = null;


        // The name is only checked for emptiness. Unlike CompanyInfoLayout, no Names validation or
        // Latin-only rule applies.
        if (companyNameField.getValue().isEmpty()) {
            companyNameField.setErrorState(true);
            companyName = null;
        } else {
            companyName = companyNameField.getValue();
        }

        // A phone failure is swallowed and leaves phone null, which leads to the throw below.
        try {
            phone = phoneInputLayout.getValue();
        } catch (InvalidValue invalidValue) {
        }

        // No onErrorStateChanged call is made here, unlike CompanyInfoLayout.getValue. Example: an
        // empty name with a valid phone marks the name and throws InvalidValue.
        if (companyName == null || phone == null) {
            throw new InvalidValue();
        }
        return new ReceiverAbroadCompanyInfo(companyName, phone);
    }

    /**
     * Both fields are overwritten directly from the model's values.
     */
    public void setValue(ReceiverAbroadCompanyInfo value) {
        companyNameField.setText(value.companyName);
        phoneInputLayout.setValue(value.phone);
    }
}
