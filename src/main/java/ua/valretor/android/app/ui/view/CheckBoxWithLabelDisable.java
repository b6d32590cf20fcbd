/*
 * A label row whose box image follows two flags: the view's own selected state and a separate
 * disabled flag that, unlike setEnabled, leaves the view enabled. init inflates through a view
 * binding, applies the optional label attribute, wires the row tap to flip the selection and
 * paints the first image; setSelected and setDisabled each repaint through updateState.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.ViewCheckboxWithLabelDisableBinding;

/**
 * Checkbox row whose label may come from the cbwldText attribute. While disabled, taps do nothing
 * and a selected box shows the disabled image.
 */
public class CheckBoxWithLabelDisable extends FrameLayout {
    private ViewCheckboxWithLabelDisableBinding layout;
    /**
     * Separate from View.isEnabled; only the tap handler and updateState read it, so setSelected
     * called from code still changes the state while disabled.
     */
    private boolean disabled;

    /**
     * super stores the flag first, so isSelected in updateState reads the new value; unlike
     * CheckBox, no listeners are notified.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateState();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        updateState();
    }

    public void setLabelText(int res) {
        layout.label.setText(res);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        layout = ViewCheckboxWithLabelDisableBinding.inflate(inflater, this, true);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CheckBoxWithLabelDisable);
            int textId;
            try {
                // R.id.unused is the default that getResourceId returns when the attribute is
                // absent or holds no resource, so only a real resource id sets the label.
                textId = ta.getResourceId(R.styleable.CheckBoxWithLabelDisable_cbwldText, R.id.unused);
            } finally {
                ta.recycle();
            }
            if (textId != R.id.unused) {
                layout.label.setText(textId);
            }
        }
        layout.getRoot().setOnClickListener(v -> {
            if (!disabled) {
                setSelected(!isSelected());
            }
        });

        updateState();
    }

    public CheckBoxWithLabelDisable(Context context) {
        super(context);
        init(null);
    }

    public CheckBoxWithLabelDisable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckBoxWithLabelDisable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CheckBoxWithLabelDisable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void updateState() {
        if (isSelected()) {
            layout.checkBox.setBackgroundResource(disabled ? R.mipmap.checkbox_selected_disabled : R.mipmap.checkbox_selected);
        } else {
            layout.checkBox.setBackgroundResource(R.drawable.background_checkbox_unselected);
        }
    }
}
