/*
 * A composite row that inflates a layout holding a check box and two text views, and keeps one
 * selected flag in step across the row and the check box. A click anywhere on the inflated root
 * toggles the row's own selected state. setSelected then pushes that state into the check box,
 * whose listener recolors both texts. Outside listeners register directly on the inner check box,
 * so they see every change made through setSelected. Each constructor needs a context that is an
 * Activity, since it inflates through that activity's layout inflater.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Selectable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;

public class CheckBoxWithText extends FrameLayout implements Selectable {
    /**
     * Holds the selection state that listeners observe; it stays in step with this row only
     * through setSelected.
     */
    private final CheckBox checkBox;
    /**
     * label shows the caption set by setLabelText and textView the value set by setValue; both are
     * recolored together whenever the selection changes.
     */
    private final android.widget.TextView label, textView;

    @Override
    public void addSelectStateChangeListener(ValueChangedListener<Boolean> listener) {
        checkBox.addSelectStateChangeListener(listener);
    }

    @Override
    public void removeSelectStateChangedListener(ValueChangedListener<Boolean> listener) {
        checkBox.removeSelectStateChangedListener(listener);
    }

    @Override
    public void setSelected(boolean selected) {
        // The row's own View state is updated first because the click handler toggles from
        // isSelected(), which reads this view, not the check box; dropping either call would let
        // the two states drift apart.
        super.setSelected(selected);
        checkBox.setSelected(selected);
    }

    public void setLabelText(int resId) {
        label.setText(resId);
    }

    /**
     * Both setValue overloads write only to the second text view; the caption is set separately
     * through setLabelText.
     */
    public void setValue(String text) {
        textView.setText(text);
    }

    public void setValue(int resId) {
        textView.setText(resId);
    }

    public CheckBoxWithText(Context context) {
        super(context);
        // Inflated without attaching so the child can be wired up before addView adds it at the
        // end; the cast throws ClassCastException when the context is not an Activity.
        View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_with_textview, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from this row's state, so repeated clicks alternate: false becomes true,
                // then false again.
                setSelected(!isSelected());
            }
        });
        checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        // The listener reads label and textView only when it runs, so those fields, assigned just
        // below, must be set before any selection change. Selected text gets the headerTextColor
        // resource and unselected text the fixed color 0xff87919a.
        checkBox.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                if (value) {
                    label.setTextColor(getResources().getColor(R.color.headerTextColor));
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                } else {
                    label.setTextColor(0xff87919a);
                    textView.setTextColor(0xff87919a);
                }
            }
        });
        label = (android.widget.TextView)view.findViewById(R.id.label);
        textView = (android.widget.TextView)view.findViewById(R.id.textview);
        addView(view);
    }

    public CheckBoxWithText(Context context, AttributeSet attrs) {
        // Same setup as the one-argument constructor, with layout attributes passed on to
        // FrameLayout.
        super(context, attrs);
        View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_with_textview, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
        checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        checkBox.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                if (value) {
                    label.setTextColor(getResources().getColor(R.color.headerTextColor));
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                } else {
                    label.setTextColor(0xff87919a);
                    textView.setTextColor(0xff87919a);
                }
            }
        });
        label = (android.widget.TextView)view.findViewById(R.id.label);
        textView = (android.widget.TextView)view.findViewById(R.id.textview);
        addView(view);
    }

    public CheckBoxWithText(Context context, AttributeSet attrs, int defStyle) {
        // Same setup again, also forwarding the default style attribute.
        super(context, attrs, defStyle);
        View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_with_textview, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
        checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        checkBox.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                if (value) {
                    label.setTextColor(getResources().getColor(R.color.headerTextColor));
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                } else {
                    label.setTextColor(0xff87919a);
                    textView.setTextColor(0xff87919a);
                }
            }
        });
        label = (android.widget.TextView)view.findViewById(R.id.label);
        textView = (android.widget.TextView)view.findViewById(R.id.textview);
        addView(view);
    }
    
    public CheckBoxWithText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Same setup again, forwarding both the style attribute and the style resource.
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.view_checkbox_with_textview, this, false);
        view.findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
        checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        checkBox.addSelectStateChangeListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                if (value) {
                    label.setTextColor(getResources().getColor(R.color.headerTextColor));
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                } else {
                    label.setTextColor(0xff87919a);
                    textView.setTextColor(0xff87919a);
                }
            }
        });
        label = (android.widget.TextView)view.findViewById(R.id.label);
        textView = (android.widget.TextView)view.findViewById(R.id.textview);
        addView(view);
    }
}
