package ua.valretor.android.app.ui.main.profile;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Settings;

/**
 * Font size screen. Each button stores its size as soon as it is tapped, with no separate save
 * step.
 */
public class FontSizeActivity extends Activity {

	@Override
	protected void implementOnCreate(Bundle state) {
		setContentView(R.layout.activity_settings_font_size);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard();
				onBackPressed();
			}
		});

		findViewById(R.id.font_size_standard_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stored codes are 0 for standard, 1 for large and 2 for huge. These are the only
				// values this screen writes.
				Settings.setFontSize(FontSizeActivity.this, (byte) 0);
			}
		});

		findViewById(R.id.font_size_large_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Settings.setFontSize(FontSizeActivity.this, (byte) 1);
			}
		});

		findViewById(R.id.font_size_huge_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Settings.setFontSize(FontSizeActivity.this, (byte) 2);
			}
		});
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, FontSizeActivity.class));
	}
}
