/*
 * Shows one dot whose background switches between a plain gray dot and a selected gray dot, and
 * reports each selection call to registered listeners. Every constructor inflates view_dot, keeps
 * its child with id view as the part to repaint, attaches the inflated layout and starts
 * unselected. setSelected is the only place where the drawable changes and where the listeners
 * fire.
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

public class GrayDotView extends FrameLayout implements Selectable {

    /**
     * The inner child whose background is swapped; it must be assigned before the constructors
     * call setSelected, which dereferences it.
     */
    private final View view;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order of notification
     * is not defined.
     */
    private final Set<ValueChangedListener<Boolean>> selectStateChangedListeners = new HashSet<>();

    public GrayDotView(Context context) {
        super(context);
        // The cast needs the context to be an Activity; any other context fails here with
        // ClassCastException.
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        // No listener can have been added yet, so this first call only sets the plain drawable.
        setSelected(false);
    }

    public GrayDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        setSelected(false);
    }

    public GrayDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        setSelected(false);
    }

    public GrayDotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        setSelected(false);
    }

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> valueChangeListener) {
        selectStateChangedListeners.add(valueChangeListener);
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> valueChangeListener) {
        selectStateChangedListeners.remove(valueChangeListener);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        view.setBackgroundResource(selected ? R.drawable.gray_dot_selected : R.drawable.gray_dot);
        // Listeners are told on every call, even when the value did not change. A listener that
        // adds or removes listeners inside its callback makes the HashSet iterator throw
        // ConcurrentModificationException.
        for (ValueChangedListener<Boolean> l : selectStateChangedListeners) {
            l.onValueChanged(selected);
        }
    }
}
