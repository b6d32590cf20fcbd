/*
 * EditText whose every constructor replaces the typeface with OpenSans Regular loaded from the
 * app's assets, so instances created in XML and in code look the same. Each instance loads the
 * font file again through createFromAsset.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class OpenSansEditText extends EditText {

    public OpenSansEditText(final Context context) {
        super(context);
        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
    }

    public OpenSansEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
    }

    public OpenSansEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));
    }

}
