/*
 * A filter chip that reads its label resource and starting selected flag from XML attributes and
 * applies them once during construction. It keeps the flag in its own field and passes it to
 * View.setSelected.
 */
package ua.valretor.android.app.ui.view.offices;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.QuickFilterButtonBinding;

public class QuickFilterButton extends FrameLayout {

    private QuickFilterButtonBinding layout;

    /**
     * Holds only the value read from XML; it is not updated when setSelected is called later.
     */
    private boolean selected;

    public QuickFilterButton(Context context) {
        super(context);
        // With no attributes, no text is set and setSelected is not called, so the chip starts in
        // the View's default state.
        init(context, null);
    }

    public QuickFilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QuickFilterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public QuickFilterButton(Context context,
                             AttributeSet attrs,
                             int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        layout = QuickFilterButtonBinding.inflate(LayoutInflater.from(context), this, true);

        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is released even when reading an
            // attribute throws.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.QuickFilterButton);
            int textId = R.id.unused;
            try {
                textId = ta.getResourceId(R.styleable.QuickFilterButton_quick_filter_textId, R.id.unused);
                this.selected = ta.getBoolean(R.styleable.QuickFilterButton_quick_filter_selected, false);
            } finally {
                ta.recycle();
            }

            // R.id.unused works as a "not given" marker: text is set only when the attribute
            // points to a real string resource.
            if (textId != R.id.unused) setButtonText(context.getResources().getString(textId));
            // Applies the XML flag through View.setSelected, so selector drawables take effect at
            // once.
            setSelected(selected);
        }
    }

    public void setButtonText(String text) {
        layout.filterButton.setText(text);
    }
}
