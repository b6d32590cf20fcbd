/*
 * Pairs a RadioButton with a text label inside one inflated layout and treats the two as one
 * selectable control. A click on the layout container inverts this view's selected state.
 * setSelected then pushes the state into the inner RadioButton, recolours the label and notifies
 * this view's own listeners. Listeners registered here are separate from those of the inner
 * RadioButton, which notifies its own through its setSelected.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;

public class RadioButtonWithLabel extends FrameLayout implements Selectable {

    /**
     * The HashSet keeps each listener once, and the order of notification is unspecified.
     */
    private final Set<ValueChangedListener<Boolean>> selectStateChangedListeners = new HashSet<>();
    private final RadioButton radioButton;
    private final android.widget.TextView label;

    public RadioButtonWithLabel(final Context context) {
        super(context);
        // Needs an Activity context for the cast. The click listener is attached before
        // radioButton and label are assigned, but it only fires after construction, when both
        // fields are set; every constructor repeats these steps.
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_radiobutton_with_label, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
        radioButton = view.findViewById(R.id.radiobutton);
        label = view.findViewById(R.id.label);
        addView(view);
    }

    public RadioButtonWithLabel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_radiobutton_with_label, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
        radioButton = view.findViewById(R.id.radiobutton);
        label = view.findViewById(R.id.label);
        addView(view);
    }

    public RadioButtonWithLabel(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_radiobutton_with_label, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
        radioButton = view.findViewById(R.id.radiobutton);
        label = view.findViewById(R.id.label);
        addView(view);
    }

    public RadioButtonWithLabel(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_radiobutton_with_label, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelected(!isSelected());
            }
        });
        radioButton = view.findViewById(R.id.radiobutton);
        label = view.findViewById(R.id.label);
        addView(view);
    }

    @Override
    public void addSelectStateChangeListener(final ValueChangedListener<Boolean> listener) {
        selectStateChangedListeners.add(listener);
    }

    @Override
    public void removeSelectStateChangedListener(final ValueChangedListener<Boolean> listener) {
        selectStateChangedListeners.remove(listener);
    }

    /**
     * The base state is set first, so isSelected() already reports the new value when listeners
     * run. Selected uses the colour resource and unselected a fixed ARGB value. No setSelected
     * runs in the constructor, so the label keeps its layout colour until the first call.
     */
    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        radioButton.setSelected(selected);
        if (selected) {
            label.setTextColor(getResources().getColor(R.color.headerTextColor));
        } else {
            label.setTextColor(0xff87919a);
        }
        // Listeners are notified on every call, even when the state does not change.
        for (ValueChangedListener<Boolean> listener : selectStateChangedListeners) {
            listener.onValueChanged(selected);
        }
    }

    /**
     * Takes a string resource id, passed straight to the label's setText(int).
     */
    public void setLabelText(final int resId) {
        label.setText(resId);
    }

}
