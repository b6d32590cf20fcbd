/*
 * Collects a latin name and a phone number, validates them and reports one combined error state
 * for both. Every constructor inflates the same layout, binds the two child inputs and wires them
 * so that editing a field clears its error, confirming the name moves focus to the phone input,
 * and any child error change is passed on to this view's listeners. getValue builds a
 * ReceiverPersonalInfoAbroad or throws InvalidValue, and setValue fills both inputs from an
 * existing one.
 */
package ua.valretor.android.app.ui.layout.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.EditText;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.ReceiverPersonalInfoAbroad;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.layout.PhoneInputLayout;

public class PersonalInfoAbroadLayout extends FrameLayout {
    public PersonalInfoAbroadLayout(Context context) {
        super(context);

        // The context must be a PopupActivity, or the cast throws ClassCastException. Inflating
        // with this view as root but attachToRoot false gives the inflated view layout params from
        // this FrameLayout, and the addView call at the end attaches it.
        View self = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.fragment_apply_receiver_personal_info_abroad, this, false);

        latinField = (EditText) self.findViewById(R.id.latin_field);
        // The child's own boolean is ignored, because onErrorStateChanged recomputes the state of
        // both inputs, so listeners always see the state of the whole form.
        latinField.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        // Any edit clears the field's error mark, so an error set by getValue lasts only until the
        // user changes the text.
        latinField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                latinField.setErrorState(false);
            }
        });
        // phoneInputLayout is read when the callback fires, not now. The field is assigned a few
        // lines below, before any user action can trigger this.
        latinField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                phoneInputLayout.requestFocusFromTouch();
            }
        });

        phoneInputLayout = (PhoneInputLayout) self.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                phoneInputLayout.setErrorState(false);
            }
        });

        addView(self);
    }

    /**
     * Both are assigned once in every constructor from the inflated layout.
     */
    private final EditText latinField;
    private final PhoneInputLayout phoneInputLayout;

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order of
     * notification is unspecified. The field initializer runs before the constructor body, so the
     * set exists before the child callbacks that use it are registered.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangeListeners = new HashSet<>();

    public void addErrorStateChangedListener(ValueChangedListener<Boolean> changedListener) {
        errorStateChangeListeners.add(changedListener);
    }

    private void onErrorStateChanged() {
        // Example: the phone input clears its error while the name field is still marked. v is
        // still true, so every listener receives true.
        boolean v = getErrorState();
        for (ValueChangedListener<Boolean> changedListener : errorStateChangeListeners) {
            changedListener.onValueChanged(v);
        }
    }

    public boolean getErrorState() {
        return latinField.getErrorState()
                || phoneInputLayout.getErrorState();
    }

    /**
     * Both inputs are checked before anything is thrown, so one call can mark every problem
     * instead of stopping at the first one.
     */
    public ReceiverPersonalInfoAbroad getValue() throws InvalidValue {
        String latin = null, phone = null;

        // Trimming makes whitespace-only input count as empty. For example, "  " becomes "" with
        // length 0, so the field is marked in error and latin stays null.
        String latinName = latinField.getValue().trim();
        if (latinName.length() < 1) {
            latinField.setErrorState(true);
        } else {
            latin = latinName;
        }

        try {
            // An InvalidValue from the phone input is swallowed here. phone then stays null, and
            // the combined check below throws instead.
            phone = phoneInputLayout.getValue();
        } catch (InvalidValue ignored) { }

        // The exception is built with no arguments, so the field error states are what show which
        // input failed.
        if (latin == null
                || phone == null)
            throw new InvalidValue();

        return new ReceiverPersonalInfoAbroad(
                latin,
                phone

        );
    }

    /**
     * person must be non-null, since its fields are read directly.
     */
    public void setValue(ReceiverPersonalInfoAbroad person) {
        latinField.setText(person.latinName);

        phoneInputLayout.setValue(person.phone);
    }

    /**
     * Same setup as the one-argument constructor. Any change to the setup has to be repeated in
     * all four constructors.
     */
    public PersonalInfoAbroadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View self = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.fragment_apply_receiver_personal_info_abroad, this, false);

        latinField = (EditText) self.findViewById(R.id.latin_field);
        latinField.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        latinField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                latinField.setErrorState(false);
            }
        });
        latinField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                phoneInputLayout.requestFocusFromTouch();
            }
        });

        phoneInputLayout = (PhoneInputLayout) self.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                phoneInputLayout.setErrorState(false);
            }
        });

        addView(self);
    }

    /**
     * Same setup, passing the default style attribute on to FrameLayout.
     */
    public PersonalInfoAbroadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View self = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.fragment_apply_receiver_personal_info_abroad, this, false);

        latinField = (EditText) self.findViewById(R.id.latin_field);
        latinField.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        latinField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                latinField.setErrorState(false);
            }
        });
        latinField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                phoneInputLayout.requestFocusFromTouch();
            }
        });

        phoneInputLayout = (PhoneInputLayout) self.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                phoneInputLayout.setErrorState(false);
            }
        });

        addView(self);
    }

    /**
     * Same setup, also passing the default style resource on to FrameLayout.
     */
    public PersonalInfoAbroadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        View self = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.fragment_apply_receiver_personal_info_abroad, this, false);

        latinField = (EditText) self.findViewById(R.id.latin_field);
        latinField.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        latinField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                latinField.setErrorState(false);
            }
        });
        latinField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                phoneInputLayout.requestFocusFromTouch();
            }
        });

        phoneInputLayout = (PhoneInputLayout) self.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(aBoolean -> onErrorStateChanged());
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                phoneInputLayout.setErrorState(false);
            }
        });

        addView(self);
    }

}
