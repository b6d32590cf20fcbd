/*
 * Builds a toggle button from the button_select_complex layout and keeps its icon, label color and
 * header color in step with the selected state. Each constructor inflates the layout, wires a
 * click on the button view to flip the state, applies the unselected look, and only then adds the
 * inflated view to this FrameLayout. Subclasses supply the icon for each state and the label text.
 * setSelected redraws from these and then notifies every registered ValueChangedListener, while
 * the header and footer texts are set from outside through the two setters.
 */
package ua.valretor.android.app.ui.view.calc.ukraine.letter;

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

public abstract class ComplexSelectButton extends FrameLayout implements Selectable {
    private final TextView textView;
    private final ImageView icon;
    private final TextView infoFooterTextView;
    private final TextView infoHeaderTextView;

    public void setInfoHeaderText(String text) {
        infoHeaderTextView.setText(text);
    }
    public void setInfoFooterText(String text) {
        infoFooterTextView.setText(text);
    }

    /**
     * Being a HashSet, it holds a listener only once however often it is added, and the order of
     * notification is not fixed.
     */
    private Set<ValueChangedListener<Boolean>> selectStateChangeListeners = new HashSet<>();

    /**
     * All four constructors repeat the same steps and differ only in the super call. getText and
     * getIconResourceId are called here, while the object is still being built, so subclass
     * versions must not depend on subclass fields; the subclasses shown read only resources.
     */
    public ComplexSelectButton(Context context) {
        super(context);
        // The view is inflated with attachToRoot false so it can be set up first and then attached
        // by the addView at the end.
        View selectButtonView = LayoutInflater.from(getContext()).inflate(R.layout.button_select_complex, this, false);
        icon = (ImageView) selectButtonView.findViewById(R.id.icon);
        textView = (TextView) selectButtonView.findViewById(R.id.textview);
        textView.setText(getText());
        infoHeaderTextView = (TextView) selectButtonView.findViewById(R.id.info_header_textview);
        infoFooterTextView = (TextView) selectButtonView.findViewById(R.id.info_footer_textview);
        selectButtonView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the state, so a second click unselects the button and notifies
                // listeners again.
                setSelected(!isSelected());
            }
        });
        // This call must come after the view lookups above, because setSelected uses icon,
        // textView and infoHeaderTextView. No listener can be registered yet, so none is notified
        // of this initial state.
        setSelected(false);
        addView(selectButtonView);
    }

    public ComplexSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View selectButtonView = LayoutInflater.from(getContext()).inflate(R.layout.button_select_complex, this, false);
        icon = (ImageView) selectButtonView.findViewById(R.id.icon);
        textView = (TextView) selectButtonView.findViewById(R.id.textview);
        textView.setText(getText());
        infoHeaderTextView = (TextView) selectButtonView.findViewById(R.id.info_header_textview);
        infoFooterTextView = (TextView) selectButtonView.findViewById(R.id.info_footer_textview);
        selectButtonView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(selectButtonView);
    }

    public ComplexSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View selectButtonView = LayoutInflater.from(getContext()).inflate(R.layout.button_select_complex, this, false);
        icon = (ImageView) selectButtonView.findViewById(R.id.icon);
        textView = (TextView) selectButtonView.findViewById(R.id.textview);
        textView.setText(getText());
        infoHeaderTextView = (TextView) selectButtonView.findViewById(R.id.info_header_textview);
        infoFooterTextView = (TextView) selectButtonView.findViewById(R.id.info_footer_textview);
        selectButtonView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(selectButtonView);
    }

    public ComplexSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View selectButtonView = LayoutInflater.from(getContext()).inflate(R.layout.button_select_complex, this, false);
        icon = (ImageView) selectButtonView.findViewById(R.id.icon);
        textView = (TextView) selectButtonView.findViewById(R.id.textview);
        textView.setText(getText());
        infoHeaderTextView = (TextView) selectButtonView.findViewById(R.id.info_header_textview);
        infoFooterTextView = (TextView) selectButtonView.findViewById(R.id.info_footer_textview);
        selectButtonView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
            }
        });
        setSelected(false);
        addView(selectButtonView);
    }

    /**
     * Listeners are told on every call, even when the state does not change, so calling
     * setSelected(false) twice notifies them twice. The footer color is never touched and stays as
     * the layout set it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setImageResource(getIconResourceId(selected));
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.headerTextColorLight));
            infoHeaderTextView.setTextColor(getResources().getColor(R.color.headerTextColorLight));
        } else {
            // In the unselected state the label and header use a fixed color literal rather than a
            // color resource.
            textView.setTextColor(0xff99a2aa);
            infoHeaderTextView.setTextColor(0xff99a2aa);
        }
        for (ValueChangedListener<Boolean> selectStateChangeListener: selectStateChangeListeners) {
            selectStateChangeListener.onValueChanged(selected);
        }
    }

    /**
     * Called on every setSelected with the new state, so its result sets the icon in both states.
     */
    protected abstract int getIconResourceId(boolean isActive);

    protected abstract String getText();

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> selectStateChangeListener) {
        selectStateChangeListeners.add(selectStateChangeListener);
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> selectStateChangeListener) {
        // Removing a listener that was never added leaves the set unchanged.
        selectStateChangeListeners.remove(selectStateChangeListener);
    }
}
