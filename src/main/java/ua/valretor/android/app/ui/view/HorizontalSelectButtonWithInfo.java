/*
 * Base for an icon-and-label toggle like HorizontalSelectButton, with an extra info line whose
 * text callers can set at any time. Each constructor inflates button_select_horizontal_with_info,
 * which must hold the ids icon, textview, info_textview and button. It then fixes the info line's
 * color, starts unselected and attaches the layout, and a click on the button child flips the
 * selection. Subclasses supply the icon for each state and the label. setSelected swaps the icon,
 * recolors only the main label and notifies the registered listeners.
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

public abstract class HorizontalSelectButtonWithInfo extends FrameLayout implements Selectable {

    private final ImageView icon;
    private final android.widget.TextView textView;
    /**
     * Colored once at construction and never touched by setSelected, so it looks the same whether
     * the button is selected or not.
     */
    private final android.widget.TextView infoTextView;
    private Set<ValueChangedListener<Boolean>> selectStateChangeListeners = new HashSet<>();

    /**
     * Invoked through setSelected from the constructor, before subclass fields exist, so an
     * override should rely only on its argument, constants or resources.
     */
    protected abstract int getIconResourceId(boolean active);

    /**
     * Read once during construction; changing what it returns later has no effect on the label
     * shown.
     */
    protected abstract String getText();

    /**
     * The text goes straight to the info view and survives selection changes, since setSelected
     * never writes it. It can be called any time after construction, because every constructor
     * assigns infoTextView.
     */
    public void setInfoText(String text) {
        infoTextView.setText(text);
    }

    public HorizontalSelectButtonWithInfo(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal_with_info, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());

        // Must be assigned in every constructor because the field is final and setInfoText depends
        // on it.
        infoTextView = (android.widget.TextView) view.findViewById(R.id.info_textview);

        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the current state, so two clicks return the button to where it started;
                // the change reaches listeners through setSelected.
                setSelected(!isSelected());
            }
        });
        infoTextView.setTextColor(0xff99a2aa);
        // Runs after icon, textView and infoTextView are assigned, since setSelected needs the
        // first two. No listener has been added yet, so nothing is notified.
        setSelected(false);
        addView(view);
    }


    /**
     * Same construction as the one-argument form, with attrs forwarded to FrameLayout.
     */
    public HorizontalSelectButtonWithInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal_with_info, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());

        infoTextView = (android.widget.TextView) view.findViewById(R.id.info_textview);
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        infoTextView.setTextColor(0xff99a2aa);
        setSelected(false);
        addView(view);
    }

    /**
     * Same construction again, also forwarding the default style attribute.
     */
    public HorizontalSelectButtonWithInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal_with_info, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());

        infoTextView = (android.widget.TextView) view.findViewById(R.id.info_textview);
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        infoTextView.setTextColor(0xff99a2aa);
        setSelected(false);
        addView(view);
    }

    /**
     * Same construction again, forwarding both style arguments.
     */
    public HorizontalSelectButtonWithInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_horizontal_with_info, this, false);
        icon = (ImageView) view.findViewById(R.id.icon);
        textView = (android.widget.TextView) view.findViewById(R.id.textview);
        textView.setText(getText());

        infoTextView = (android.widget.TextView) view.findViewById(R.id.info_textview);
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        infoTextView.setTextColor(0xff99a2aa);
        setSelected(false);
        addView(view);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setImageResource(getIconResourceId(selected));
        // When selected, the label takes colorTextDark from resources. When unselected, it takes
        // the same hard-coded value as the info line, so the two lines then read alike.
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.colorTextDark));
        } else {
            textView.setTextColor(0xff99a2aa);
        }
        // Each listener is notified on every call, even when the state did not change. Adding or
        // removing a listener inside the callback makes the HashSet iterator throw
        // ConcurrentModificationException.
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
