/*
 * Abstract toggle button that inflates a layout with an icon and a label, flips its selected state
 * on each click, and reports every selection change to registered listeners. Subclasses supply the
 * label and an icon resource for each state. setSelected applies the icon and text colour again
 * and then notifies listeners, so click changes and changes made in code follow the same path.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;

public abstract class VerticalSelectButton extends FrameLayout implements Selectable {
    /**
     * Each constructor calls the subclass's getText and, through setSelected(false),
     * getIconResourceId before the subclass constructor body has run, so those methods must not
     * rely on subclass instance fields. The listener set is already initialised at that point
     * because field initialisers run right after super returns. icon and textView are assigned
     * before setSelected uses them.
     */
    @SuppressWarnings("WeakerAccess")
    public VerticalSelectButton(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(view);
    }

    public VerticalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(view);
    }

    @SuppressWarnings("WeakerAccess")
    public VerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(view);
    }

    public VerticalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(view);
    }

    /**
     * A HashSet, so adding the same listener twice keeps one copy and the notification order is
     * not fixed.
     */
    private Set<ValueChangedListener<Boolean>> selectStateChangeListeners = new HashSet<>();

    private final ImageView icon;
    private final TextView textView;

    protected abstract String getText();

    /**
     * Called with the new state on every setSelected, including the constructor's initial false,
     * so it must return a valid drawable id for both values.
     */
    protected abstract int getIconResourceId(boolean selected);

    /**
     * Listeners are notified on every call, even when the state does not change. The constructor's
     * initial call happens before any listener can have been added.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setImageResource(getIconResourceId(selected));
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.headerTextColor));
        }
        else {
            textView.setTextColor(0xff87919a);
        }
        for (ValueChangedListener<Boolean> listener : selectStateChangeListeners) {
            listener.onValueChanged(selected);
        }
    }

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> listener) {
        selectStateChangeListeners.add(listener);
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> listener) {
        selectStateChangeListeners.remove(listener);
    }
}
