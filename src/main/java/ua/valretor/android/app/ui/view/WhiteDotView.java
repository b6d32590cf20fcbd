/*
 * Shows one white dot that can be selected. The FrameLayout inflates a dot layout and keeps its
 * inner view. setSelected swaps that view's background between a selected and an unselected
 * drawable, then notifies the registered listeners. All four constructors run the same inflate,
 * attach and deselect steps, so a new dot starts unselected.
 */
package ua.valretor.android.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;

public class WhiteDotView extends FrameLayout implements Selectable {

    private final View view;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, removing an absent one does
     * nothing, and the order of notification is unspecified.
     */
    private final Set<ValueChangedListener<Boolean>> selectStateChangedListeners = new HashSet<>();

    public WhiteDotView(Context context) {
        super(context);
        // The context must be an Activity or this cast throws. The layout is inflated unattached
        // and then added to this frame two lines below.
        final View view = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        // Must come after view is assigned, because setSelected paints that view's background.
        setSelected(false);
    }

    public WhiteDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        setSelected(false);
    }

    public WhiteDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        setSelected(false);
    }

    public WhiteDotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final View view = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.view_dot, this, false);
        this.view = view.findViewById(R.id.view);
        addView(view);
        setSelected(false);
    }

    @Override
    public void addSelectStateChangeListener(final ValueChangedListener<Boolean> listener) {
        selectStateChangedListeners.add(listener);
    }

    @Override
    public void removeSelectStateChangedListener(final ValueChangedListener<Boolean> listener) {
        selectStateChangedListeners.remove(listener);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        view.setBackgroundResource(selected ? R.drawable.white_dot_selected : R.drawable.white_dot);
        // Listeners hear every call, not only changes: calling setSelected(false) twice notifies
        // each listener twice.
        for (ValueChangedListener<Boolean> listener : selectStateChangedListeners) {
            listener.onValueChanged(selected);
        }
    }
}
