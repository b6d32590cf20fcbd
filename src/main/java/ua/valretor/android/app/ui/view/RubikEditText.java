/*
 * An EditText whose three constructors each replace the typeface with the one held by the
 * RubikRegular singleton, right after the superclass constructor has run.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.util.fonts.RubikRegular;

public class RubikEditText extends EditText
{
    public RubikEditText(Context context)
    {
        super(context);
        // getContext returns the context handed to super, so this is the same context the caller
        // passed.
        setTypeface(RubikRegular.getInstance(getContext()).getTypeFace());
    }

    public RubikEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(RubikRegular.getInstance(getContext()).getTypeFace());
    }

    public RubikEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setTypeface(RubikRegular.getInstance(getContext()).getTypeFace());
    }
}
