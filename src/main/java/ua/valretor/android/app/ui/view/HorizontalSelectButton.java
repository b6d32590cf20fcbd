/*
 * Base for a toggle button made of an icon and a label; a subclass decides which icon goes with
 * each state and what the label says. Each constructor inflates button_select_horizontal and keeps
 * its icon and text views. It sets the label once from getText(), makes a click on the button
 * child flip the selection, starts unselected and attaches the layout. From then on, setSelected
 * drives everything: it swaps the icon, recolors the label and notifies every registered listener.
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

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;

public abstract class HorizontalSelectButton extends FrameLayout implements Selectable {

    private final ImageView icon;
    private final android.widget.TextView textView;
    private Set<ValueChangedListener<Boolean>> selectStateChangeListeners = new HashSet<>();

    /**
     * Called from every setSelected, including the one in the constructor. That call runs before
     * any subclass field is initialized, so an override must not depend on one.
     */
    protected abstract int getIconResourceId(boolean active);

    /**
     * Called once, from the constructor, before subclass fields are set; the label is never
     * refreshed afterwards.
     */
    protected abstract String getText();

    public HorizontalSelectButton(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles rather than sets, so a second click deselects. The change goes through
                // setSelected and therefore reaches the listeners.
                setSelected(!isSelected());
            }
        });
        // Must come after the icon and textView assignments, because setSelected uses both. No
        // listener has been added yet, so this first call notifies no one.
        setSelected(false);
        addView(view);
    }


    public HorizontalSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(view);
    }

    public HorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(view);
    }

    public HorizontalSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(view);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setImageResource(getIconResourceId(selected));
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.headerTextColor));
        } else {
            // Unselected labels use a hard-coded ARGB value rather than a color resource, so
            // changing a resource does not affect this state.
            textView.setTextColor(0xff87919a);
        }
        // Every call notifies, even when the value is unchanged. Because the set is a HashSet,
        // duplicate listeners collapse into one and the order is not defined.
        for (ValueChangedListener<Boolean> listener : selectStateChangeListeners) {
            listener.onValueChanged(selected);
        }
    }

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> valueChangeListener) {
        selectStateChangeListeners.add(valueChangeListener);
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> valueChangeListener) {
        selectStateChangeListeners.remove(valueChangeListener);
    }
}
