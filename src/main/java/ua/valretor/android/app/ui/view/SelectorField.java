/*
 * A RubikEditText with no behaviour of its own; its three constructors only forward to the
 * matching RubikRegular-styled constructors.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class SelectorField extends RubikEditText
{
    public SelectorField(Context context)
    {
        super(context);
    }

    public SelectorField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SelectorField(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
