package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;

/**
 * Image-only checkbox. A click flips the state; a disabled checkbox ignores clicks and shows the
 * disabled image while selected.
 */
public class CheckBox extends FrameLayout implements Selectable {

    /**
     * A set, so a listener added twice is registered once, and notification order is not defined.
     */
    private final Set<ValueChangedListener<Boolean>> selectStateChangeListeners = new HashSet<>();
    private ImageView imageView;

    public CheckBox(Context context) {
        super(context);
        init();
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_checkbox_radiobutton, this, false);
        imageView = view.findViewById(R.id.imageview);
        addView(view);

        // Applies the image for the initial state while the listener set is still empty.
        updateImage();

        // A disabled view gets no click, so only enabled checkboxes toggle.
        view.setOnClickListener(v -> {
            if (isEnabled()) {
                setSelected(!isSelected());
            }
        });
    }

    private void updateImage() {
        if (isSelected()) {
            imageView.setBackgroundResource(isEnabled() ? R.mipmap.checkbox_selected : R.mipmap.checkbox_selected_disabled);
        } else {
            imageView.setBackgroundResource(R.drawable.background_checkbox_unselected);
        }
    }

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> listener) {
        selectStateChangeListeners.add(listener);
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> listener) {
        selectStateChangeListeners.remove(listener);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateImage();

        // Listeners are notified on every call, even when the value is unchanged.
        for (ValueChangedListener<Boolean> listener : selectStateChangeListeners) {
            listener.onValueChanged(selected);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateImage();
    }
}
