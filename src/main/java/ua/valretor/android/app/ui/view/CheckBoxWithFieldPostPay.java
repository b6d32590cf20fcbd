package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;

/**
 * The post pay row: CheckBoxWithField with its own layout, no hint and no error listener. Focus
 * requested for the row goes to its field.
 */
public class CheckBoxWithFieldPostPay extends FrameLayout implements Selectable {
    private CheckBox checkBox;
    private android.widget.TextView label;
    private android.view.EditText field;

    public CheckBoxWithFieldPostPay(Context context) {
        super(context);
        init();
    }

    public CheckBoxWithFieldPostPay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxWithFieldPostPay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckBoxWithFieldPostPay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_checkbox_with_field_postpay, this, false);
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

    /**
     * requestFocusFromTouch ends here. Without it the clickable row, which comes first, would
     * take the focus instead of the field.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return field.requestFocus(direction, previouslyFocusedRect);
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
}
