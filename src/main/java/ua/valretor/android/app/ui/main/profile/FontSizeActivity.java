/*
 * Shows a settings screen with three buttons, each writing one font size code through
 * Settings.setFontSize the moment it is tapped. There is no separate save step, and the screen
 * stays open after a choice. The back button hides the keyboard and then navigates back. Content
 * is built in implementOnCreate of the base Activity.
 */
package ua.valretor.android.app.ui.main.profile;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Settings;

public class FontSizeActivity extends Activity {

	@Override
	protected void implementOnCreate(Bundle state) {
		setContentView(R.layout.activity_settings_font_size);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				hideKeyboard();
				onBackPressed();
			}
		});

		findViewById(R.id.font_size_standard_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stored codes are FONT_SIZE_STANDARD, FONT_SIZE_LARGE and FONT_SIZE_HUGE. These are the
				// only values this screen writes.
				Settings.setFontSize(FontSizeActivity.this, Settings.FONT_SIZE_STANDARD);
			}
		});

		findViewById(R.id.font_size_large_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each tap writes its value immediately. Tapping the same button again just writes
				// the same code again.
				Settings.setFontSize(FontSizeActivity.this, Settings.FONT_SIZE_LARGE);
			}
		});

		findViewById(R.id.font_size_huge_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Settings.setFontSize(FontSizeActivity.this, Settings.FONT_SIZE_HUGE);
			}
		});
	}

	/**
	 * The screen needs no extras, so any Context can open it.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, FontSizeActivity.class));
	}
}
