/*
 * Extends AppCompatEditText so that text changes, keyboard done/search/next actions, focus and
 * blur, and error changes reach listeners registered through its own methods. Each constructor
 * installs the same internal watcher, editor-action and focus listeners, which forward to the
 * collections kept in fields. Validation runs the overridable implementValidate on the current
 * text and mirrors the outcome through setError, which informs the error listener only when the
 * message actually changes. The error state flag, with its own listeners and subclass hook, is
 * separate from the message and is not changed by validation.
 */
package android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditText extends AppCompatEditText implements Validatable {
    /**
     * Created at declaration, unlike the other collections, which each constructor creates.
     */
    private final List<ValueChangedListener<String>> valueChangedListeners = new ArrayList<>();
    private final List<OnOkayListener> onOkayListeners;
    /**
     * A set, so adding the same listener twice has no effect, and notification order is not fixed.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangedListeners;
    private boolean errorState;
    /**
     * Single slots: a later setter call replaces the earlier listener.
     */
    private EditText.OnErrorListener onErrorListener;
    private EditText.OnFocusListener onFocusListener;
    private List<EditText.OnBlurListener> onBlurListeners;

    public EditText(@NonNull Context context) {
        super(context);

        // Reports the whole current text after every edit, including changes made through setText.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                for (ValueChangedListener<String> listener : valueChangedListeners)
                    listener.onValueChanged(getValue());
            }
        });

        onOkayListeners = new ArrayList<>();
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView ignored, int actionId, KeyEvent ignored1) {
                // Only these three actions reach the okay listeners, each of which gets the
                // current text.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT)
                    for (OnOkayListener onOkayListener : onOkayListeners)
                        onOkayListener.onOkay(getValue());

                // Returning true for any action id marks it as handled, so the keyboard's default
                // behaviour is consumed for every action.
                return true;
            }
        });

        // Must exist before the setErrorState call below, which iterates it; that call also runs
        // implementSetErrorState during construction, before a subclass's own fields are
        // initialised.
        errorStateChangedListeners = new HashSet<>();
        setErrorState(false);
        onBlurListeners = new ArrayList<>();
        // Goes to super because this class's setOnFocusChangeListener throws.
        super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus goes to the single focus listener, and blur goes to every blur listener in
                // the order they were added.
                if (hasFocus) {
                    if (onFocusListener != null)
                        onFocusListener.onFocus();
                } else {
                    for (OnBlurListener onBlurListener : onBlurListeners)
                        onBlurListener.onBlur();
                }
            }
        });
    }

    public EditText(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        // Same wiring as the single-argument constructor; a change to it has to be made in all
        // three.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                for (ValueChangedListener<String> listener : valueChangedListeners)
                    listener.onValueChanged(getValue());
            }
        });

        onOkayListeners = new ArrayList<>();
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView ignored, int actionId, KeyEvent ignored1) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT)
                    for (OnOkayListener onOkayListener : onOkayListeners)
                        onOkayListener.onOkay(getValue());

                return true;
            }
        });

        errorStateChangedListeners = new HashSet<>();
        setErrorState(false);
        onBlurListeners = new ArrayList<>();
        super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (onFocusListener != null)
                        onFocusListener.onFocus();
                } else {
                    for (OnBlurListener onBlurListener : onBlurListeners)
                        onBlurListener.onBlur();
                }
            }
        });
    }

    public EditText(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        // Same wiring as the single-argument constructor; a change to it has to be made in all
        // three.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                for (ValueChangedListener<String> listener : valueChangedListeners)
                    listener.onValueChanged(getValue());
            }
        });

        onOkayListeners = new ArrayList<>();
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView ignored, int actionId, KeyEvent ignored1) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT)
                    for (OnOkayListener onOkayListener : onOkayListeners)
                        onOkayListener.onOkay(getValue());

                return true;
            }
        });

        errorStateChangedListeners = new HashSet<>();
        setErrorState(false);
        onBlurListeners = new ArrayList<>();
        super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (onFocusListener != null)
                        onFocusListener.onFocus();
                } else {
                    for (OnBlurListener onBlurListener : onBlurListeners)
                        onBlurListener.onBlur();
                }
            }
        });
    }

    @NonNull
    public String getValue() {
        return getText().toString();
    }

    public void addValueChangedListener(@NonNull ValueChangedListener<String> listener) {
        valueChangedListeners.add(listener);
    }

    public void addOnOkayListener(@NonNull OnOkayListener listener) {
        onOkayListeners.add(listener);
    }

    public boolean getErrorState() {
        return errorState;
    }

    public void addErrorStateChangedListener(@NonNull ValueChangedListener<Boolean> listener) {
        errorStateChangedListeners.add(listener);
    }

    protected void implementSetErrorState(boolean errorState) {
    }

    /**
     * Final so that the stored flag, the hook and the listeners always run together; subclasses
     * react through implementSetErrorState. Listeners are told even when the value is unchanged.
     */
    final public void setErrorState(boolean errorState) {
        this.errorState = errorState;
        implementSetErrorState(errorState);

        for (ValueChangedListener<Boolean> listener : errorStateChangedListeners)
            listener.onValueChanged(errorState);
    }

    public void setOnErrorListener(@NonNull OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * Calls super and the error listener only when the message changes, so setting the same text
     * twice notifies once, and null followed by null returns early. Passing null clears the error,
     * and the listener then receives null.
     */
    @Override
    public void setError(CharSequence s) {
        CharSequence e = super.getError();

        if (e == null && s == null)
            return;

        // The last test only runs when both values are non-null, since the first two tests cover
        // either being null.
        if ((e != null && s == null) || (e == null && s != null) || !s.equals(e)) {
            super.setError(s);

            if (onErrorListener != null)
                onErrorListener.onError(s == null ? null : s.toString());
        }
    }

    public void setOnFocusListener(@NonNull EditText.OnFocusListener onFocusListener) {
        this.onFocusListener = onFocusListener;
    }

    public void addOnBlurListener(@NonNull EditText.OnBlurListener onBlurListener) {
        this.onBlurListeners.add(onBlurListener);
    }

    /**
     * Any call throws, because this class owns the framework focus listener; use
     * setOnFocusListener and addOnBlurListener instead.
     */
    @Override
    final public void setOnFocusChangeListener(@NonNull OnFocusChangeListener onFocusChangeListener) {
        throw new RuntimeException("Not supported. Use OnFocusListener and OnBlurListener");
    }

    /**
     * Hook for subclasses: throw ValidateException with the message to show; the default accepts
     * any value.
     */
    protected void implementValidate(@NonNull String value) throws ValidateException {
    }

    /**
     * On success it clears the shown error; on failure it shows the exception's message and
     * rethrows the same exception.
     */
    @Override
    public void validate() throws ValidateException {
        try {
            implementValidate(getValue());
            setError(null);
        } catch (ValidateException e) {
            setError(e.getMessage());
            throw e;
        }
    }

    public interface OnFocusListener {
        void onFocus();
    }

    public interface OnBlurListener {
        void onBlur();
    }

    /**
     * Receives the current text when done, search or next is pressed.
     */
    public interface OnOkayListener {
        void onOkay(@NonNull String value);
    }

    /**
     * Receives null when the error is cleared.
     */
    public interface OnErrorListener {
        void onError(@Nullable String error);
    }
}
