/*
 * A LinearLayout login button whose logo and title come from the custom attributes clbImage and
 * clbText, applied once in init by every constructor.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.ButtonCompatLoginBinding;

public final class CompatLoginButton extends LinearLayout {
    private ButtonCompatLoginBinding layout;

    public CompatLoginButton(Context context) {
        super(context);
        init(context, null);
    }

    public CompatLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CompatLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        layout = ButtonCompatLoginBinding.inflate(LayoutInflater.from(context), this, true);
        // R.id.unused is the sentinel for a missing attribute, so an absent clbImage or clbText
        // leaves the inflated defaults untouched; with null attrs both stay unset.
        final int unused = R.id.unused;
        int image;
        int text;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompatLoginButton);
        try {
            image = a.getResourceId(R.styleable.CompatLoginButton_clbImage, unused);
            text = a.getResourceId(R.styleable.CompatLoginButton_clbText, unused);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading a resource id
            // throws.
            a.recycle();
        }
        // The image is applied as the logo view's background, not as its source.
        if (image != unused) layout.ivLogo.setBackgroundResource(image);
        if (text != unused) layout.tvTitle.setText(text);
    }
}
