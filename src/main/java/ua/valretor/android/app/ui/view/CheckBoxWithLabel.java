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
 * A CheckBox with a text label. The state lives in the inner checkbox, so a tap on the box itself
 * and a tap anywhere else on the row give the same result, and listeners go straight to the box.
 */
public class CheckBoxWithLabel extends FrameLayout implements Selectable {
    private CheckBox checkBox;
    private android.widget.TextView label;

    public CheckBoxWithLabel(Context context) {
        super(context);
        init();
    }

    public CheckBoxWithLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxWithLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckBoxWithLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_checkbox_with_label, this, false);
        checkBox = view.findViewById(R.id.checkbox);
        label = view.findViewById(R.id.label);
        // The label switches between two colours with the state, as in CheckBoxWithLabelAndValue.
        checkBox.addSelectStateChangeListener(value ->
                label.setTextColor(value ? getContext().getColor(R.color.colorTextDark) : 0xff87919a));
        // A disabled row ignores taps.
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

    /**
     * Listeners are notified on every call, even when the value is unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        checkBox.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public void setLabelText(int resId) {
        label.setText(resId);
    }

    public void setLabelTextString(String text) {
        label.setText(text);
    }
}
