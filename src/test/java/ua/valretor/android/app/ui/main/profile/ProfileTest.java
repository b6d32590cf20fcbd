package ua.valretor.android.app.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.valretor.android.app.Harness;
import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.login.LoginTest;
import ua.valretor.android.app.ui.main.main.MainActivity;

/** Job 19: the logged-in client's profile from the home screen; edits of its email and phone. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
  static final String DEMO = "0f8fad5b-d9cb-469f-a165-70867728950e";

  static ProfileActivity open() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Harness.until(() -> home.findViewById(R.id.profile_button) != null);
    home.findViewById(R.id.profile_button).performClick();
    ProfileActivity p = Harness.next(home, ProfileActivity.class);
    Harness.until(() -> p.findViewById(R.id.profile_info_layout).getVisibility() == View.VISIBLE);
    return p;
  }

  @Test
  public void profileShowsTheClientAndSavesANewEmailAndPhone() throws Exception {
    Harness.host();
    Profile.setUserId(DEMO, org.robolectric.RuntimeEnvironment.getApplication());
    ProfileActivity profile = open();
    String shown = Harness.texts(profile.findViewById(R.id.profile_info_layout));
    assertTrue(shown, shown.contains("№" + DEMO) && shown.contains("olena.koval@example.com"));

    profile.findViewById(R.id.email_change_button).performClick();
    EnterSingleValueActivity edit = Harness.next(profile, EnterSingleValueActivity.class);
    ((EditText) edit.findViewById(R.id.etValue)).setText("olena-koval");
    edit.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    assertFalse(edit.isFinishing());                                    // not an email: refused
    ((EditText) edit.findViewById(R.id.etValue)).setText("olena.k@example.com");
    edit.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(edit::isFinishing);
    assertTrue(Harness.texts(open().findViewById(R.id.profile_info_layout)).contains("olena.k@example.com"));

    profile = open();
    profile.findViewById(R.id.phone_change_button).performClick();
    EnterPhoneActivity phone = Harness.next(profile, EnterPhoneActivity.class);
    ((EditText) phone.findViewById(R.id.phone_field)).setText("671112233");
    phone.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(phone::isFinishing);
    assertTrue(Harness.texts(open().findViewById(R.id.profile_info_layout)).contains("+380671112233"));
    LoginTest.call("PUT", "/ecom/0.0.1/clients/" + DEMO,
        "{\"email\":\"olena.koval@example.com\",\"phoneNumber\":\"380501234567\"}");   // as the other tests expect
  }

  @Test
  public void aClientIdOpensItsProfileAndAShortOrUnknownOneIsRefused() {
    Harness.host();
    EnterUserIdActivity enter = Robolectric.buildActivity(EnterUserIdActivity.class).setup().get();
    EditText field = enter.findViewById(R.id.user_id_field);
    View save = enter.findViewById(R.id.submit_button).findViewById(R.id.button);
    field.setText("0f8fad5b");
    save.performClick();
    assertFalse(enter.isFinishing());
    field.setText("00000000-0000-0000-0000-000000000000");
    save.performClick();
    Harness.until(() -> enter.findViewById(R.id.error_textview) != null);
    assertEquals("Client 00000000-0000-0000-0000-000000000000 not found",
        ((android.widget.TextView) enter.findViewById(R.id.error_textview)).getText().toString());
    field.setText(DEMO);
    save.performClick();
    Harness.until(enter::isFinishing);
    assertEquals(DEMO, Profile.getUserId(enter));
  }
}
