package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;

/**
 * A CheckBox with a label and a text field for an amount. The state lives in the inner checkbox;
 * any text in the field, typed or set, selects it, so a restored or prefilled amount counts as
 * chosen. Unselecting keeps the text.
 */
public class CheckBoxWithField extends FrameLayout implements Selectable {
    private CheckBox checkBox;
    private android.widget.TextView label;
    protected android.view.EditText field;

    public CheckBoxWithField(Context context) {
        super(context);
        init();
    }

    public CheckBoxWithField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxWithField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckBoxWithField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(layout(), this, false);
        checkBox = view.findViewById(R.id.checkbox);
        label = view.findViewById(R.id.label);
        field = view.findViewById(R.id.field);
        checkBox.addSelectStateChangeListener(value ->
                label.setTextColor(value ? 0xff2f3d4b : 0xff87919a));
        // Added first, so the box is selected before the callers' value listeners run.
        field.addValueChangedListener(value -> {
            if (!value.isEmpty() && !isSelected()) {
                setSelected(true);
            }
        });
        view.findViewById(R.id.layout).setOnClickListener(v -> {
            if (isEnabled()) {
                setSelected(!isSelected());
            }
        });
        addView(view);
    }

    /** The row's layout, with the ids layout, checkbox, label and field. */
    protected int layout() {
        return R.layout.view_checkbox_with_field;
    }

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> listener) {
        checkBox.addSelectStateChangeListener(listener);
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> listener) {
        checkBox.removeSelectStateChangedListener(listener);
    }

    @Override
    public boolean isSelected() {
        return checkBox.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        checkBox.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    public void setLabelText(int resId) {
        label.setText(resId);
    }

    public void setHint(String hint) {
        field.setHint(hint);
    }

    public String getValue() {
        return field.getValue();
    }

    /**
     * Value listeners fire, as for typed text.
     */
    public void setValue(String value) {
        field.setText(value);
    }

    public void addValueChangedListener(ValueChangedListener<String> listener) {
        field.addValueChangedListener(listener);
    }

    public void addOnOkayListener(android.view.EditText.OnOkayListener listener) {
        field.addOnOkayListener(listener);
    }

    public void setErrorState(boolean errorState) {
        field.setErrorState(errorState);
    }

    public void addErrorStateChangedListener(ValueChangedListener<Boolean> listener) {
        field.addErrorStateChangedListener(listener);
    }
}
