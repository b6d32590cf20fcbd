package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import ua.valretor.android.app.R;

/**
 * The post pay row: CheckBoxWithField with its own layout. Focus requested for the row goes to its
 * field.
 */
public class CheckBoxWithFieldPostPay extends CheckBoxWithField {
    public CheckBoxWithFieldPostPay(Context context) {
        super(context);
    }

    public CheckBoxWithFieldPostPay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxWithFieldPostPay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxWithFieldPostPay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int layout() {
        return R.layout.view_checkbox_with_field_postpay;
    }

    /**
     * requestFocusFromTouch ends here. Without it the clickable row, which comes first, would
     * take the focus instead of the field.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return field.requestFocus(direction, previouslyFocusedRect);
    }
}
