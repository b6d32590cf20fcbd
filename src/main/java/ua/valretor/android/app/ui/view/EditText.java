/*
 * An EditText that scales its styled text size by the user's font-size setting once at
 * construction, and colors its text and hint for an error state. Each of the three constructors
 * repeats the same scaling step after the superclass has applied its attributes.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Settings;

public class EditText extends android.view.EditText {
    public EditText(Context context) {
        super(context);
        // Settings font sizes FONT_SIZE_STANDARD, FONT_SIZE_LARGE and FONT_SIZE_HUGE scale the styled
        // size by 1.0, 1.125 and 1.25. Any other value throws AssertionError. For example, 16px at
        // FONT_SIZE_HUGE becomes 20px.
        final byte fontSize = Settings.getFontSize(getContext());
        float fontScale;
        if(fontSize == Settings.FONT_SIZE_STANDARD) fontScale = 1.0f;
        else if(fontSize == Settings.FONT_SIZE_LARGE) fontScale = 1.125f;
        else if(fontSize == Settings.FONT_SIZE_HUGE) fontScale = 1.25f;
        else throw new AssertionError("fontSize: "+fontSize);
        // getTextSize() returns pixels, so the scaled size is set in COMPLEX_UNIT_PX to avoid a
        // second density conversion.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * fontScale);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same scaling as the one-argument constructor, applied after layout attributes have set
        // the base size.
        final byte fontSize = Settings.getFontSize(getContext());
        float fontScale;
        if(fontSize == Settings.FONT_SIZE_STANDARD) fontScale = 1.0f;
        else if(fontSize == Settings.FONT_SIZE_LARGE) fontScale = 1.125f;
        else if(fontSize == Settings.FONT_SIZE_HUGE) fontScale = 1.25f;
        else throw new AssertionError("fontSize: "+fontSize);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * fontScale);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same scaling again, applied after the default style.
        final byte fontSize = Settings.getFontSize(getContext());
        float fontScale;
        if(fontSize == Settings.FONT_SIZE_STANDARD) fontScale = 1.0f;
        else if(fontSize == Settings.FONT_SIZE_LARGE) fontScale = 1.125f;
        else if(fontSize == Settings.FONT_SIZE_HUGE) fontScale = 1.25f;
        else throw new AssertionError("fontSize: "+fontSize);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * fontScale);
    }

    @Override
    protected void implementSetErrorState(boolean value) {
        // An error state sets both text and hint to 0xfff95050. Clearing it restores the
        // headerTextColorLight resource for the text and 0xff87919a for the hint, not any colors
        // set elsewhere.
        if (value) {
            setTextColor(0xfff95050);
            setHintTextColor(0xfff95050);
        } else {
            setTextColor(getResources().getColor(R.color.headerTextColorLight));
            setHintTextColor(0xff87919a);
        }
    }
}
