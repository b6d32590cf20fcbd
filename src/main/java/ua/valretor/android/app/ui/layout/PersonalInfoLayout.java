/*
 * Builds a personal-details form from a name block, a phone block and an optional postcode row,
 * and merges their error states into one flag that it pushes to its own listeners. Subclasses
 * supply the person label, whether a patronymic is shown, and the postcode label, where null hides
 * the postcode row. A postcode of exactly five characters is checked on a background thread
 * through PostCode.findAddressesByPostCode, and the result is published back on the UI thread only
 * if the field still shows that text. getValue then turns the three inputs into a PersonalInfo, or
 * throws InvalidValue.
 */
package ua.valretor.android.app.ui.layout;

import android.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Retainable;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

import throwables.HttpException;
import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Pib;
import ua.valretor.android.app.model.PostCode;
import ua.valretor.android.app.ui.view.EditText;

/**
 * Implements Retainable so a host can save and restore the name and phone blocks through a Bundle.
 */
public abstract class PersonalInfoLayout extends FrameLayout implements Retainable {

    /**
     * Created in code rather than inflated, so that its abstract hooks can forward to this class's
     * hooks.
     */
    private final PibInputLayout pibInputLayout;
    /**
     * Taken from the inflated layout and cast, so layout_personal_info must declare a
     * PhoneInputLayout under this id.
     */
    private final PhoneInputLayout phoneInputLayout;
    private final EditText postCodeField;

    /**
     * Set only after a lookup for the current field text succeeded. It is null while typing, below
     * or above five characters, and after a failed lookup; getValue reads it as the accepted
     * postcode.
     */
    private String postCode;

    /**
     * Only the name block is affected; the phone and postcode inputs ignore this setting.
     */
    public void setAllowOnlyLatinValues(boolean allowOnlyLatinValues){
        pibInputLayout.setAllowOnlyLatinValues(allowOnlyLatinValues);
    }

    /**
     * All four constructors run the same body and differ only in the super call, so any change to
     * the wiring must be repeated in each.
     */
    public PersonalInfoLayout(Context context) {
        super(context);

        // The context must be an Activity, otherwise this cast throws ClassCastException; the
        // activity is also needed later for runOnUiThread.
        final Activity activity = (Activity) getContext();
        // Inflated with this as parent but not attached, so the XML layout params resolve against
        // this FrameLayout; the view is attached by the addView at the end.
        final View contentView = activity.getLayoutInflater().inflate(R.layout.layout_personal_info, this, false);

        ViewGroup pibInputLayoutContainer = (ViewGroup) contentView.findViewById(R.id.pib_input_layout_container);
        // Anonymous subclass whose label and patronymic hooks defer to this class's abstract
        // methods, so the subclass controls both.
        this.pibInputLayout = new PibInputLayout(activity){
            @Override
            protected String getPersonLabelText() {
                return PersonalInfoLayout.this.getPersonLabelText();
            }

            @Override
            protected boolean toShowPatronymic() {
                return PersonalInfoLayout.this.toShowPatronymic();
            }
        };
        pibInputLayoutContainer.addView(this.pibInputLayout);
        this.phoneInputLayout = (PhoneInputLayout) contentView.findViewById(R.id.phone_input_layout);

        // The boolean from a child is ignored; onErrorStateChanged recomputes the combined state
        // from all three inputs instead.
        this.pibInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());
        // When the name block reports okay, focus moves on to the phone input.
        this.pibInputLayout.addOnOkayListener(s -> phoneInputLayout.requestFocusFromTouch());
        this.phoneInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());

        View postCodeLayout = contentView.findViewById(R.id.postcode_layout);
        TextView postCodeLabel = (TextView) contentView.findViewById(R.id.postcode_label);
        // Called while the object is still being constructed, so an override runs before the
        // subclass's own field initializers and must not depend on them.
        String label = getPostCodeLabelText();

        // A null label hides the whole postcode row, and getValue then no longer requires a
        // postcode.
        if (label == null) {
            postCodeLayout.setVisibility(GONE);
        } else {
            postCodeLayout.setVisibility(VISIBLE);
            postCodeLabel.setText(label);
        }
        this.postCodeField = (EditText) contentView.findViewById(R.id.postcode_field);
        this.postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(final String value) {
                // Every edit first clears the error and the accepted postcode and notifies
                // listeners, so an accepted value never outlives a change to the text.
                postCodeField.setErrorState(false);
                postCode = null;
                onErrorStateChanged();
                // Only exactly five characters start a lookup: "0123" and "012345" return here,
                // "01234" goes on.
                if (value.length() != 5) {
                    return;
                }
                // Each five-character value gets its own thread, because the lookup can throw IO,
                // JSON and HTTP exceptions and must not block the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The returned addresses are not used; only whether the call completes
                            // or throws decides the outcome.
                            PostCode.findAddressesByPostCode(activity, value);
                            activity.runOnUiThread(() -> {
                                // The text may have changed while the lookup ran. If the user
                                // typed "01234" and then "01235", a late success for "01234" is
                                // dropped here rather than marking the new text accepted.
                                if (!postCodeField.getValue().equals(value)) {
                                    return;
                                }
                                postCode = value;
                                onErrorStateChanged();
                            });
                        } catch (IOException | JSONException | HttpException e) {
                            // A failure marks the field as an error only if it still shows the
                            // same text, so a stale failure cannot flag newer input.
                            activity.runOnUiThread(() -> {
                                if (postCodeField.getValue().equals(value)) {
                                    postCodeField.setErrorState(true);
                                    onErrorStateChanged();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        // The inflated content becomes the only child added by this constructor.
        addView(contentView);
    }

    /**
     * Same wiring as the single-argument constructor; only the super call differs.
     */
    public PersonalInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Activity activity = (Activity) getContext();
        final View contentView = activity.getLayoutInflater().inflate(R.layout.layout_personal_info, this, false);

        ViewGroup pibInputLayoutContainer = (ViewGroup) contentView.findViewById(R.id.pib_input_layout_container);
        this.pibInputLayout = new PibInputLayout(activity){
            @Override
            protected String getPersonLabelText() {
                return PersonalInfoLayout.this.getPersonLabelText();
            }

            @Override
            protected boolean toShowPatronymic() {
                return PersonalInfoLayout.this.toShowPatronymic();
            }
        };
        pibInputLayoutContainer.addView(this.pibInputLayout);
        this.phoneInputLayout = (PhoneInputLayout) contentView.findViewById(R.id.phone_input_layout);

        this.pibInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());
        this.pibInputLayout.addOnOkayListener(s -> phoneInputLayout.requestFocusFromTouch());
        this.phoneInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());

        View postCodeLayout = contentView.findViewById(R.id.postcode_layout);
        TextView postCodeLabel = (TextView) contentView.findViewById(R.id.postcode_label);
        String label = getPostCodeLabelText();

        if (label == null) {
            postCodeLayout.setVisibility(GONE);
        } else {
            postCodeLayout.setVisibility(VISIBLE);
            postCodeLabel.setText(label);
        }
        this.postCodeField = (EditText) contentView.findViewById(R.id.postcode_field);
        this.postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(final String value) {
                postCodeField.setErrorState(false);
                postCode = null;
                onErrorStateChanged();
                if (value.length() != 5) {
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            PostCode.findAddressesByPostCode(activity, value);
                            activity.runOnUiThread(() -> {
                                if (!postCodeField.getValue().equals(value)) {
                                    return;
                                }
                                postCode = value;
                                onErrorStateChanged();
                            });
                        } catch (IOException | JSONException | HttpException e) {
                            activity.runOnUiThread(() -> {
                                if (postCodeField.getValue().equals(value)) {
                                    postCodeField.setErrorState(true);
                                    onErrorStateChanged();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        addView(contentView);
    }

    /**
     * Same wiring as the single-argument constructor; only the super call differs.
     */
    public PersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Activity activity = (Activity) getContext();
        final View contentView = activity.getLayoutInflater().inflate(R.layout.layout_personal_info, this, false);

        ViewGroup pibInputLayoutContainer = (ViewGroup) contentView.findViewById(R.id.pib_input_layout_container);
        this.pibInputLayout = new PibInputLayout(activity){
            @Override
            protected String getPersonLabelText() {
                return PersonalInfoLayout.this.getPersonLabelText();
            }

            @Override
            protected boolean toShowPatronymic() {
                return PersonalInfoLayout.this.toShowPatronymic();
            }
        };
        pibInputLayoutContainer.addView(this.pibInputLayout);
        this.phoneInputLayout = (PhoneInputLayout) contentView.findViewById(R.id.phone_input_layout);

        this.pibInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());
        this.pibInputLayout.addOnOkayListener(s -> phoneInputLayout.requestFocusFromTouch());
        this.phoneInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());

        View postCodeLayout = contentView.findViewById(R.id.postcode_layout);
        TextView postCodeLabel = (TextView) contentView.findViewById(R.id.postcode_label);
        String label = getPostCodeLabelText();

        if (label == null) {
            postCodeLayout.setVisibility(GONE);
        } else {
            postCodeLayout.setVisibility(VISIBLE);
            postCodeLabel.setText(label);
        }
        this.postCodeField = (EditText) contentView.findViewById(R.id.postcode_field);
        this.postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(final String value) {
                postCodeField.setErrorState(false);
                postCode = null;
                onErrorStateChanged();
                if (value.length() != 5) {
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            PostCode.findAddressesByPostCode(activity, value);
                            activity.runOnUiThread(() -> {
                                if (!postCodeField.getValue().equals(value)) {
                                    return;
                                }
                                postCode = value;
                                onErrorStateChanged();
                            });
                        } catch (IOException | JSONException | HttpException e) {
                            activity.runOnUiThread(() -> {
                                if (postCodeField.getValue().equals(value)) {
                                    postCodeField.setErrorState(true);
                                    onErrorStateChanged();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        addView(contentView);
    }

    /**
     * Same wiring as the single-argument constructor; only the super call differs.
     */
    public PersonalInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final Activity activity = (Activity) getContext();
        final View contentView = activity.getLayoutInflater().inflate(R.layout.layout_personal_info, this, false);

        ViewGroup pibInputLayoutContainer = (ViewGroup) contentView.findViewById(R.id.pib_input_layout_container);
        this.pibInputLayout = new PibInputLayout(activity){
            @Override
            protected String getPersonLabelText() {
                return PersonalInfoLayout.this.getPersonLabelText();
            }

            @Override
            protected boolean toShowPatronymic() {
                return PersonalInfoLayout.this.toShowPatronymic();
            }
        };
        pibInputLayoutContainer.addView(this.pibInputLayout);
        this.phoneInputLayout = (PhoneInputLayout) contentView.findViewById(R.id.phone_input_layout);

        this.pibInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());
        this.pibInputLayout.addOnOkayListener(s -> phoneInputLayout.requestFocusFromTouch());
        this.phoneInputLayout.addErrorStateChangedListener(b -> onErrorStateChanged());

        View postCodeLayout = contentView.findViewById(R.id.postcode_layout);
        TextView postCodeLabel = (TextView) contentView.findViewById(R.id.postcode_label);
        String label = getPostCodeLabelText();

        if (label == null) {
            postCodeLayout.setVisibility(GONE);
        } else {
            postCodeLayout.setVisibility(VISIBLE);
            postCodeLabel.setText(label);
        }
        this.postCodeField = (EditText) contentView.findViewById(R.id.postcode_field);
        this.postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(final String value) {
                postCodeField.setErrorState(false);
                postCode = null;
                onErrorStateChanged();
                if (value.length() != 5) {
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            PostCode.findAddressesByPostCode(activity, value);
                            activity.runOnUiThread(() -> {
                                if (!postCodeField.getValue().equals(value)) {
                                    return;
                                }
                                postCode = value;
                                onErrorStateChanged();
                            });
                        } catch (IOException | JSONException | HttpException e) {
                            activity.runOnUiThread(() -> {
                                if (postCodeField.getValue().equals(value)) {
                                    postCodeField.setErrorState(true);
                                    onErrorStateChanged();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
        addView(contentView);
    }

    /**
     * Forwarded to the name block through its anonymous subclass.
     */
    protected abstract String getPersonLabelText();

    /**
     * Forwarded to the name block, which decides from it whether to show the patronymic input.
     */
    protected abstract boolean toShowPatronymic();

    /**
     * Read in the constructors and again in getValue, so it should return the same value for the
     * life of the view; null means no postcode row and no postcode requirement.
     */
    protected abstract String getPostCodeLabelText();

    /**
     * Field initializers run before the constructor bodies, so the set exists before any child
     * listener can call onErrorStateChanged. Being a HashSet, one listener added twice is notified
     * once, in no fixed order.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();

    public void addErrorStateChangedListener(ValueChangedListener<Boolean> listener) {
        this.errorStateChangedListeners.add(listener);
    }

    /**
     * Recomputes the merged state and sends it to every listener on each call, even when it has
     * not changed. On the postcode paths this always runs on the UI thread.
     */
    private void onErrorStateChanged() {
        boolean errorState = getErrorState();
        for (ValueChangedListener<Boolean> listener : this.errorStateChangedListeners) {
            listener.onValueChanged(errorState);
        }
    }

    /**
     * An OR of the three inputs. The postcode counts as an error only after a failed lookup, so a
     * short or pending postcode gives false here. For example, with a valid name and phone and
     * postcode "012", this returns false while getValue throws if the row is shown.
     */
    public boolean getErrorState() {
        boolean errorState = this.pibInputLayout.getErrorState();
        if (this.phoneInputLayout.getErrorState()) {
            errorState = true;
        }
        if (this.postCodeField.getErrorState()) {
            errorState = true;
        }
        return errorState;
    }

    /**
     * Both child values are read before any check, and each child's InvalidValue becomes null. A
     * single InvalidValue, with no detail, is thrown for whichever part is missing: name first,
     * then phone, then the postcode when its row is shown.
     */
    public PersonalInfo getValue() throws InvalidValue {
        Pib pib = null;
        try {
            pib = this.pibInputLayout.getValue();
        } catch (InvalidValue e) {
            // Ignore
        }
        String phone = null;
        try {
            phone = this.phoneInputLayout.getValue();
        } catch (InvalidValue e) {
            // Ignore
        }
        if (pib == null) {
            throw new InvalidValue();
        }
        if (phone == null) {
            throw new InvalidValue();
        }
        if (getPostCodeLabelText() != null && this.postCode == null) {
            throw new InvalidValue();
        }
        // postCode is passed as it stands, so it is null whenever the row is hidden and nothing
        // was accepted.
        return new PersonalInfo(pib, phone, this.postCode);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests for the whole form go to the name block, so the first input gets focus.
        return this.pibInputLayout.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Only the name and phone blocks contribute, each under its own key, which restoreFromState
     * must read back with the same names.
     */
    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putBundle("pib", this.pibInputLayout.saveState());
        state.putBundle("phone", this.phoneInputLayout.saveState());
        return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
        // Reads the keys written by saveState, so renaming one requires changing both methods
        // together.
        this.pibInputLayout.restoreFromState(state.getBundle("pib"));
        this.phoneInputLayout.restoreFromState(state.getBundle("phone"));
    }

    /**
     * Only name and phone are pushed into the children. The postcode field and postCode are left
     * as they were, and value must not be null.
     */
    public void setValue(PersonalInfo value) {
        this.pibInputLayout.setValue(value.pib);
        this.phoneInputLayout.setValue(value.phone);
    }
}
