/*
 * Shows a popup where the user types an id, which is checked with a remote GET request before it
 * is stored through Profile.setUserId. A click first checks the length locally and then starts a
 * background thread that calls Streams.getJsonObject. The id is saved and the screen closed on the
 * UI thread only if that call returns without an exception. Server, connection and parse failures
 * each lead to a different popup. The finally block, and any later edit of the field, re-enable
 * the submit button.
 */
package ua.valretor.android.app.ui.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Streams;
import android.view.EditText;
import android.view.ValueChangedListener;
import android.view.View;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

public class EnterUserIdActivity extends PopupActivity {

	@Override
	protected void implementCreateContent(Bundle state) {
		setContentView(R.layout.activity_profile_enter_user_id);

		SubmitButton submitButton = (SubmitButton) findViewById(R.id.submit_button);
		submitButton.setText(R.string.save);

		findViewById(R.id.back_button).setOnClickListener((view) -> finish());

		EditText userIdField = (EditText) findViewById(R.id.user_id_field);

		// Any edit clears the error mark and re-enables the button, so an id that was rejected or
		// refused by the server can be corrected and sent again.
		userIdField.addValueChangedListener(new ValueChangedListener<String>() {

			@Override
			public void onValueChanged(String value) {
				userIdField.setErrorState(false);
				submitButton.setState(SubmitButton.STATE_ENABLED);
			}
		});

		submitButton.setOnClickListener((View view) -> {
			String userId = userIdField.getValue().trim();

			// Ids shorter than 36 characters after trimming are rejected. For example, "abc" has
			// length 3, so the field is marked as an error and the button stays disabled until the
			// next edit.
			if (userId.length() < 36) {
				userIdField.setErrorState(true);
				userId = null;
			}

			if (userId == null) {
				submitButton.setState(SubmitButton.STATE_DISABLED);
				return;
			}

			submitButton.setState(SubmitButton.STATE_WAITING);

			// userId may be reassigned above, so it is not effectively final. The lambda can
			// capture only this copy.
			String userId2 = userId;

			new Thread(() -> {
				try {
					// The returned JSON is not read. Reaching the next statement without an
					// exception is what counts as a valid id.
					Streams.getJsonObject("https://www.postal.example/ecom/0.0.1/clients/" +
							userId2 +
							"?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
						EnterUserIdActivity.this, Streams.MODE_REMOTE_FIRST, "GET", null, new String[]{
							"Content-Type",
							"application/json",
							"Authorization",
							Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")
						});
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Profile.setUserId(userId2, EnterUserIdActivity.this);
							finish();
						}
					});
				} catch (HttpException e) {
					try {
						// The HTTP error body is parsed as JSON and its "message" field is shown.
						// If the body is not JSON or lacks that field, the raw errorMessage is
						// shown instead.
						final String message = new JSONObject(e.errorMessage).getString("message");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showWarningPopup(message);
							}
						});
					} catch (JSONException f) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showWarningPopup(e.errorMessage);
							}
						});
					}
				} catch (IOException e) {
					// Every other IOException is treated here as a lost connection.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showNoConnectionPopup();
						}
					});
				} catch (JSONException e) {
					// A JSONException from parsing the success response leads to the support
					// popup, not to a warning.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showWriteToSupportPopUp();
						}
					});
				} finally {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							submitButton.setState(SubmitButton.STATE_ENABLED);
						}
					});
				}
			}).start();
		});
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, EnterUserIdActivity.class));
	}
}
