/*
 * A checkbox-style filter row whose checked state is the standard View selected flag. Clicking the
 * inflated root toggles that flag. Each setSelected call then swaps the box background and
 * notifies one optional listener. The label text comes from the cbfvText attribute or from
 * setLabelText.
 */
package ua.valretor.android.app.ui.view.offices.filters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.ViewCheckBoxFilterBinding;

public class CheckBoxFilterView extends FrameLayout implements Selectable {
    private ViewCheckBoxFilterBinding layout;
    private OnSelectedChangeListener listener;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The background is refreshed before the listener runs. The listener fires on every call,
        // including programmatic ones and calls that leave the value unchanged.
        updateState();

        if (listener != null) {
            listener.onChange(selected);
        }
    }

    public void setLabelText(int res) {
        layout.label.setText(res);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        layout = ViewCheckBoxFilterBinding.inflate(inflater, this, true);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CheckBoxFilterView);
            int textId;
            try {
                // R.id.unused is the default when the attribute is absent, which lets the check
                // below skip setting the label.
                textId = ta.getResourceId(R.styleable.CheckBoxFilterView_cbfvText, R.id.unused);
            } finally {
                ta.recycle();
            }
            if (textId != R.id.unused) {
                layout.label.setText(textId);
            }
        }
        // Clicking anywhere on the root inverts the current state through setSelected, so the
        // listener is notified as well.
        layout.getRoot().setOnClickListener(v -> setSelected(!isSelected()));

        // This must come after the inflate above, because updateState dereferences layout. A
        // freshly built view starts unselected, so it shows the unselected drawable.
        updateState();
    }

    public CheckBoxFilterView(Context context) {
        super(context);
        init(null);
    }

    public CheckBoxFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CheckBoxFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CheckBoxFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public interface OnSelectedChangeListener {
        void onChange(boolean isSelected);
    }

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> valueChangedListener) {
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> valueChangedListener) {
    }

    /**
     * Replaces any previous listener and returns this so calls can be chained.
     */
    public CheckBoxFilterView setListener(OnSelectedChangeListener listener) {
        this.listener = listener;
        return this;
    }

    private void updateState() {
        layout.checkBox.setBackgroundResource(isSelected() ? R.mipmap.checkbox_selected
                : R.drawable.filters_checkbox_unselected);
    }
}
