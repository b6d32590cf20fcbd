/*
 * Specializes the shared phone input layout by overriding two hooks, turning off the mask and
 * fixing the maximum length, while all four standard view constructors pass their arguments
 * straight to the parent.
 */
package ua.valretor.android.app.ui.layout.apply.abroad;

import android.content.Context;
import android.util.AttributeSet;

import ua.valretor.android.app.ui.layout.PhoneInputLayout;

public class AbroadPhoneInputLayout extends PhoneInputLayout {
    
    public AbroadPhoneInputLayout(Context context) {
        super(context);
    }

    public AbroadPhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbroadPhoneInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbroadPhoneInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Answers the base layout's mask hook with a constant false.
     */
    @Override
    protected boolean toShowMask() {
        return false;
    }

    /**
     * Supplies a constant 16 for the base layout's length hook.
     */
    @Override
    protected Integer getMaxLength() {
        return 16;
    }
}
