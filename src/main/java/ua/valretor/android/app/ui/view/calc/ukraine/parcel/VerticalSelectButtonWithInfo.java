/*
 * A toggleable button with an icon, a label and header and footer info texts, built from one
 * inflated layout. Subclasses supply the icon for each selection state and the label text. Tapping
 * the inner button flips the selection. Each call to setSelected then swaps the icon, recolours
 * the label and header, and notifies every registered listener. Selection state itself lives in
 * the View.
 */
package ua.valretor.android.app.ui.view.calc.ukraine.parcel;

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

public abstract class VerticalSelectButtonWithInfo extends FrameLayout implements Selectable {
    /**
     * A HashSet, so adding the same listener twice registers it only once, and listeners are
     * notified in no set order.
     */
    private Set<ValueChangedListener<Boolean>> selectStateChangeListeners = new HashSet<>();

    private final ImageView icon;
    private final TextView textView;
    private final TextView infoHeaderTextView;
    private final TextView infoFooterTextView;

    /**
     * Called on every setSelected, including the one made inside each constructor, so it must work
     * before the subclass has finished initialising.
     */
    protected abstract int getIconResourceId(boolean selected);

    /**
     * Called once per constructor; the label is not read again later, so changing the returned
     * text afterwards has no effect on a button that already exists.
     */
    protected abstract String getText();

    public void setInfoHeaderText(String text) {
        this.infoHeaderTextView.setText(text);
    }

    public void setInfoFooterText(String text) {
        this.infoFooterTextView.setText(text);
    }

    public VerticalSelectButtonWithInfo(Context context) {
        super(context);
        // Inflated with attachToRoot false and added with addView only at the end of the
        // constructor, after all child lookups and the initial state are done.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical_with_info, this, false);

        icon = view.findViewById(R.id.icon);
        textView = view.findViewById(R.id.textview);
        textView.setText(getText());

        infoHeaderTextView = view.findViewById(R.id.info_header_textview);
        infoFooterTextView = view.findViewById(R.id.info_footer_textview);

        // The click listener sits on the inner button view, not on this FrameLayout, and toggles
        // this view's own selection, which runs the full setSelected path.
        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VerticalSelectButtonWithInfo.this.setSelected(!isSelected());
            }
        });

        // Sets the initial icon and colours. The listener set already exists here, because field
        // initialisers run before the constructor body, and it is still empty.
        setSelected(false);
        addView(view);
    }

    /**
     * Same steps as the single-argument constructor; only the superclass call differs.
     */
    public VerticalSelectButtonWithInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical_with_info, this, false);

        icon = view.findViewById(R.id.icon);
        textView = view.findViewById(R.id.textview);
        textView.setText(getText());

        infoHeaderTextView = view.findViewById(R.id.info_header_textview);
        infoFooterTextView = view.findViewById(R.id.info_footer_textview);

        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VerticalSelectButtonWithInfo.this.setSelected(!isSelected());
            }
        });

        setSelected(false);
        addView(view);
    }

    /**
     * Same steps as the single-argument constructor; only the superclass call differs.
     */
    public VerticalSelectButtonWithInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical_with_info, this, false);

        icon = view.findViewById(R.id.icon);
        textView = view.findViewById(R.id.textview);
        textView.setText(getText());

        infoHeaderTextView = view.findViewById(R.id.info_header_textview);
        infoFooterTextView = view.findViewById(R.id.info_footer_textview);

        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VerticalSelectButtonWithInfo.this.setSelected(!isSelected());
            }
        });

        setSelected(false);
        addView(view);
    }

    /**
     * Same steps as the single-argument constructor; only the superclass call differs.
     */
    public VerticalSelectButtonWithInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_select_vertical_with_info, this, false);

        icon = view.findViewById(R.id.icon);
        textView = view.findViewById(R.id.textview);
        textView.setText(getText());

        infoHeaderTextView = view.findViewById(R.id.info_header_textview);
        infoFooterTextView = view.findViewById(R.id.info_footer_textview);

        view.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VerticalSelectButtonWithInfo.this.setSelected(!isSelected());
            }
        });

        setSelected(false);
        addView(view);
    }

    /**
     * Notifies listeners on every call, even when the value does not change, so listeners must
     * tolerate repeated notifications with the same value.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setImageResource(getIconResourceId(selected));
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.headerTextColorLight));
            infoHeaderTextView.setTextColor(getResources().getColor(R.color.headerTextColorLight));
        } else {
            // Unselected colour as an opaque ARGB literal. The footer text view is never
            // recoloured in either branch.
            textView.setTextColor(0xff99a2aa);
            infoHeaderTextView.setTextColor(0xff99a2aa);
        }

        // Iterates the live HashSet, so a listener must not add or remove listeners inside
        // onValueChanged, or the iterator throws ConcurrentModificationException.
        for (ValueChangedListener<Boolean> selectListener : selectStateChangeListeners) {
            selectListener.onValueChanged(selected);
        }
    }

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> valueChangedListener) {
        selectStateChangeListeners.add(valueChangedListener);
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> valueChangedListener) {
        selectStateChangeListeners.remove(valueChangedListener);
    }
}
