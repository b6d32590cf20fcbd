/*
 * Specializes the shared PibInputLayout through two hooks: the person label text is null and the
 * patronymic field is always shown. Its four constructors forward to the matching parent
 * constructors, so it can be built in code or inflated from XML with style attributes.
 */
package ua.valretor.android.app.ui.main.profile;

import android.content.Context;
import android.util.AttributeSet;

public class PibInputLayout extends ua.valretor.android.app.ui.layout.PibInputLayout {

	public PibInputLayout(Context context) {
		super(context);
	}

	public PibInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PibInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PibInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected String getPersonLabelText() {
		return null;
	}

	@Override
	protected boolean toShowPatronymic() {
		return true;
	}
}
