/*
 * Builds a three-part person-name input (surname, first name and patronymic) from an inflated
 * layout and checks what is typed into it. Each constructor wires the fields the same way. Typing
 * clears that field's error. Any field's error change recomputes one combined error flag and
 * pushes it to registered listeners. The okay action on a field moves focus to the next field.
 * Subclasses supply the label text and patronymic visibility through two abstract hooks, which run
 * during the superclass constructor. getValue validates and builds a Pib, setValue fills the
 * fields, and saveState/restoreFromState round-trip the raw text through a Bundle.
 */
package ua.valretor.android.app.ui.layout;

import android.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.EditText;
import android.view.Retainable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Pib;
import ua.valretor.android.app.util.Names;

public abstract class PibInputLayout extends FrameLayout implements Retainable {
    private final EditText surnameField;
    private final EditText firstNameField;
    private final EditText patronymicField;
    /**
     * Passed to Names.isValidName in getValue and setValue. Changing it does not re-check text
     * that is already entered.
     */
    private boolean allowOnlyLatinValues = false;
    /**
     * A HashSet, so a listener added twice is stored once. The order in which listeners are called
     * is not defined.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();
    /**
     * The OR of the three fields' error states, cached here. It is updated only in
     * onErrorStateChanged and stays false until some field reports a change.
     */
    private boolean errorState;

    public PibInputLayout(Context context) {
        super(context);
        // The layout is inflated with attachToRoot false and added with addView at the end of the
        // constructor. The cast means the context must be an Activity, or construction fails with
        // ClassCastException.
        View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_pib_input, this, false);
        TextView personLabel = (TextView) v.findViewById(R.id.person_textview);
        // The hook runs inside the superclass constructor, so an override cannot depend on its own
        // class's instance fields, which are not yet initialized. Returning null hides the label.
        String personText = getPersonLabelText();
        if (personText == null) {
            personLabel.setVisibility(GONE);
        } else {
            personLabel.setText(personText);
        }
        surnameField = (EditText) v.findViewById(R.id.surname_field);
        firstNameField = (EditText) v.findViewById(R.id.firstname_field);
        patronymicField = (EditText) v.findViewById(R.id.patronymic_field);
        // A field that getValue marked invalid stays marked only until its text next changes.
        surnameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                surnameField.setErrorState(false);
            }
        });
        // Every field's error change goes through one recompute, so the combined flag always
        // reflects all three fields, not just the one that changed.
        surnameField.addErrorStateChangedListener(error -> onErrorStateChanged());
        // Okay chains focus from surname to first name to patronymic. The patronymic's own okay
        // listeners are the ones added from outside through addOnOkayListener.
        surnameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                firstNameField.requestFocusFromTouch();
            }
        });
        firstNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                firstNameField.setErrorState(false);
            }
        });
        firstNameField.addErrorStateChangedListener(error -> onErrorStateChanged());
        firstNameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                patronymicField.requestFocusFromTouch();
            }
        });
        patronymicField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                patronymicField.setErrorState(false);
            }
        });
        patronymicField.addErrorStateChangedListener(error -> onErrorStateChanged());
        // Like the label, this hook runs during superclass construction. A hidden patronymic is
        // still wired, and getValue then treats it as empty.
        patronymicField.setVisibility(toShowPatronymic() ? VISIBLE : GONE);
        addView(v);
    }

    protected abstract boolean toShowPatronymic();

    protected abstract String getPersonLabelText();

    /**
     * Repeats the one-argument constructor step for step. Any change to the wiring has to be made
     * in all four constructors.
     */
    public PibInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_pib_input, this, false);
        TextView personLabel = (TextView) v.findViewById(R.id.person_textview);
        String personText = getPersonLabelText();
        if (personText == null) {
            personLabel.setVisibility(GONE);
        } else {
            personLabel.setText(personText);
        }
        surnameField = (EditText) v.findViewById(R.id.surname_field);
        firstNameField = (EditText) v.findViewById(R.id.firstname_field);
        patronymicField = (EditText) v.findViewById(R.id.patronymic_field);
        surnameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                surnameField.setErrorState(false);
            }
        });
        surnameField.addErrorStateChangedListener(error -> onErrorStateChanged());

        surnameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                firstNameField.requestFocusFromTouch();
            }
        });
        firstNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                firstNameField.setErrorState(false);
            }
        });
        firstNameField.addErrorStateChangedListener(error -> onErrorStateChanged());

        firstNameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                patronymicField.requestFocusFromTouch();
            }
        });
        patronymicField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                patronymicField.setErrorState(false);
            }
        });
        patronymicField.addErrorStateChangedListener(error -> onErrorStateChanged());
        patronymicField.setVisibility(toShowPatronymic() ? VISIBLE : GONE);
        addView(v);
    }

    /**
     * Same wiring as the other constructors, with a default style attribute passed to FrameLayout.
     */
    public PibInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_pib_input, this, false);
        TextView personLabel = (TextView) v.findViewById(R.id.person_textview);
        String personText = getPersonLabelText();
        if (personText == null) {
            personLabel.setVisibility(GONE);
        } else {
            personLabel.setText(personText);
        }
        surnameField = (EditText) v.findViewById(R.id.surname_field);
        firstNameField = (EditText) v.findViewById(R.id.firstname_field);
        patronymicField = (EditText) v.findViewById(R.id.patronymic_field);
        surnameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                surnameField.setErrorState(false);
            }
        });
        surnameField.addErrorStateChangedListener(error -> onErrorStateChanged());
        surnameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                firstNameField.requestFocusFromTouch();
            }
        });
        firstNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                firstNameField.setErrorState(false);
            }
        });
        firstNameField.addErrorStateChangedListener(error -> onErrorStateChanged());
        firstNameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                patronymicField.requestFocusFromTouch();
            }
        });
        patronymicField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                patronymicField.setErrorState(false);
            }
        });
        patronymicField.addErrorStateChangedListener(error -> onErrorStateChanged());
        patronymicField.setVisibility(toShowPatronymic() ? VISIBLE : GONE);
        addView(v);

    }

    /**
     * Same wiring as the other constructors, with both a default style attribute and a style
     * resource passed to FrameLayout.
     */
    public PibInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_pib_input, this, false);
        TextView personLabel = (TextView) v.findViewById(R.id.person_textview);
        String personText = getPersonLabelText();
        if (personText == null) {
            personLabel.setVisibility(GONE);
        } else {
            personLabel.setText(personText);
        }
        surnameField = (EditText) v.findViewById(R.id.surname_field);
        firstNameField = (EditText) v.findViewById(R.id.firstname_field);
        patronymicField = (EditText) v.findViewById(R.id.patronymic_field);
        surnameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                surnameField.setErrorState(false);
            }
        });
        surnameField.addErrorStateChangedListener(error -> onErrorStateChanged());
        surnameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                firstNameField.requestFocusFromTouch();
            }
        });
        firstNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                firstNameField.setErrorState(false);
            }
        });
        firstNameField.addErrorStateChangedListener(error -> onErrorStateChanged());
        firstNameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                patronymicField.requestFocusFromTouch();
            }
        });
        patronymicField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                patronymicField.setErrorState(false);
            }
        });
        patronymicField.addErrorStateChangedListener(error -> onErrorStateChanged());
        patronymicField.setVisibility(toShowPatronymic() ? VISIBLE : GONE);
        addView(v);
    }

    /**
     * Takes effect on the next getValue or setValue call.
     */
    public void setAllowOnlyLatinValues(boolean allowOnlyLatinValues) {
        this.allowOnlyLatinValues = allowOnlyLatinValues;
    }

    /**
     * Listeners receive the combined flag each time any field's error state changes.
     */
    public void addErrorStateChangedListener(ValueChangedListener<Boolean> listener) {
        errorStateChangedListeners.add(listener);
    }

    public boolean getErrorState() {
        return errorState;
    }

    /**
     * Starts from false and sets true for each field in error. For example, surname in error and
     * the others clear gives true. Listeners are notified on every call, even when the combined
     * value is the same as before.
     */
    private void onErrorStateChanged() {
        errorState = false;
        if (surnameField.getErrorState()) {
            errorState = true;
        }
        if (firstNameField.getErrorState()) {
            errorState = true;
        }
        if (patronymicField.getErrorState()) {
            errorState = true;
        }
        for (final ValueChangedListener<Boolean> listener : errorStateChangedListeners) {
            listener.onValueChanged(errorState);
        }
    }

    /**
     * The listener is attached to the patronymic field, so it fires from the last field in the
     * okay chain. If the patronymic is hidden, it fires only if that field can still raise okay.
     */
    public void addOnOkayListener(EditText.OnOkayListener listener) {
        patronymicField.addOnOkayListener(listener);
    }

    /**
     * Checks all three parts before throwing, so every bad field is marked in one pass. For
     * example, surname " A " trims to "A", which is shorter than 2, so it is marked and set to
     * null, and the first name is still checked afterward.
     */
    public Pib getValue() throws InvalidValue {
        String localSurname = surnameField.getValue().trim();
        // Under two characters after trimming is rejected before Names.isValidName is consulted.
        if (localSurname.length() < 2) {
            surnameField.setErrorState(true);
            localSurname = null;
        } else if (!Names.isValidName(localSurname, allowOnlyLatinValues)) {
            surnameField.setErrorState(true);
            localSurname = null;
        }
        String localName = firstNameField.getValue().trim();
        if (localName.length() < 2) {
            firstNameField.setErrorState(true);
            localName = null;
        } else if (!Names.isValidName(localName, allowOnlyLatinValues)) {
            firstNameField.setErrorState(true);
            localName = null;
        }
        // The patronymic has no minimum length. Only Names.isValidName decides whether it is
        // accepted, including when it is empty.
        String localPatronymic = null;
        if (toShowPatronymic()) {
            localPatronymic = patronymicField.getValue().trim();
            if (!Names.isValidName(localPatronymic, allowOnlyLatinValues)) {
                patronymicField.setErrorState(true);
                localPatronymic = null;
            }
        } else {
            // A hidden patronymic field counts as an empty patronymic
            localPatronymic = "";
        }
        // The three checks run only after every field is marked, and all of them throw the same
        // bare InvalidValue. A caller can tell which part failed only from the fields' error
        // states.
        if (localSurname == null) {
            throw new InvalidValue();
        }
        if (localName == null) {
            throw new InvalidValue();
        }
        if (localPatronymic == null) {
            throw new InvalidValue();
        }
        return new Pib(localSurname, localName, localPatronymic);
    }

    /**
     * Null clears all three fields. Otherwise each part is checked with the current Latin-only
     * setting.
     */
    public void setValue(Pib value) {
        if (value == null) {
            surnameField.setText("");
            firstNameField.setText("");
            patronymicField.setText("");
        } else {
            // A name that fails validation is shown as an empty field instead of its stored text,
            // so the user re-enters it.
            surnameField.setText(Names.isValidName(value.surname, allowOnlyLatinValues) ? value.surname : "");
            firstNameField.setText(Names.isValidName(value.firstName, allowOnlyLatinValues) ? value.firstName : "");
            // The patronymic is filled even when the field is hidden.
            patronymicField.setText(Names.isValidName(value.patronymic, allowOnlyLatinValues) ? value.patronymic : "");
        }
    }

    @Override
    public Bundle saveState() {
        // Saves the raw, untrimmed text of all three fields, including a hidden patronymic,
        // without validation.
        Bundle result = new Bundle();
        result.putString("firstName", firstNameField.getValue());
        result.putString("surName", surnameField.getValue());
        result.putString("patronymic", patronymicField.getValue());
        return result;
    }

    @Override
    public void restoreFromState(Bundle state) {
        // The keys must match those in saveState exactly, including the "surName" casing. The
        // Bundle is used without a null check.
        firstNameField.setText(state.getString("firstName"));
        surnameField.setText(state.getString("surName"));
        patronymicField.setText(state.getString("patronymic"));
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Any focus request on the layout goes to the surname field, so entry always starts at the
        // first field in the okay chain.
        return surnameField.requestFocus(direction, previouslyFocusedRect);
    }
}
