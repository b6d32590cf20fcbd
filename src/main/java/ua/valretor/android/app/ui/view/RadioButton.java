/*
 * Selectable toggle control built from an inflated image layout, whose background image shows the
 * selected or unselected state. setSelected is the single path for a state change: it updates the
 * base View state, swaps the image and notifies each registered listener. Clicks on the inflated
 * view invert the current state through the same method.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;

public class RadioButton extends FrameLayout implements Selectable {

    /**
     * Listeners are held in a HashSet, so adding the same listener twice registers it once, and
     * the order of notification is unspecified.
     */
    private Set<ValueChangedListener<Boolean>> selectStateChangeListeners = new HashSet<>();
    private final ImageView imageView;

    public RadioButton(final Context context) {
        super(context);
        // Needs an Activity context for the cast. The layout is inflated with attachToRoot false
        // and added explicitly; every constructor repeats these steps.
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_radiobutton, this, false);
        imageView = view.findViewById(R.id.imageview);
        addView(view);

        // Brings the image in line with the initial selected state. The listener set is still
        // empty at this point, so nobody is notified.
        setSelected(isSelected());

        // A click inverts the state, so a second click deselects the button.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
    }

    public RadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_radiobutton, this, false);
        imageView = view.findViewById(R.id.imageview);
        addView(view);

        setSelected(isSelected());

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
    }

    public RadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_radiobutton, this, false);
        imageView = view.findViewById(R.id.imageview);
        addView(view);

        setSelected(isSelected());

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
    }

    public RadioButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_radiobutton, this, false);
        imageView = view.findViewById(R.id.imageview);
        addView(view);

        setSelected(isSelected());

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
    }

    @Override
    public void addSelectStateChangeListener(final ValueChangedListener<Boolean> listener) {
        selectStateChangeListeners.add(listener);
    }

    @Override
    public void removeSelectStateChangedListener(final ValueChangedListener<Boolean> listener) {
        selectStateChangeListeners.remove(listener);
    }

    /**
     * Listeners are notified on every call, even when the value does not change, as with the
     * constructor's own sync or setSelected(true) on a button that is already selected.
     */
    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);

        if (selected) {
            imageView.setBackgroundResource(R.mipmap.radiobutton_selected);
        } else {
            imageView.setBackgroundResource(R.mipmap.radiobutton_unselected);
        }

        for (ValueChangedListener<Boolean> listener : selectStateChangeListeners) {
            listener.onValueChanged(selected);
        }
    }

}
