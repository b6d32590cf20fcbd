/*
 * Drives the login screen under Robolectric against the server that Harness.host() provides,
 * checking a successful login, each refusal popup, an unreachable server and the forgot-password
 * link. call sends raw HTTP requests to that server. demoAccount creates an auth account and links
 * its uid to the DEMO client. openLogin, next, enter and popup walk the screens in the order a
 * user would, so each test reads as a sequence of taps followed by checks. popup empties the popup
 * container after reading it, so one test can check several popups in a row.
 */
package ua.valretor.android.app.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.valretor.android.app.Harness;
import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.main.profile.ProfileActivity;

/** Job 17: log in from the home screen's profile button; the refusals; forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  /**
   * Client id of the server's demo client; ProfileTest repeats the same value and both rely on the
   * server already holding it.
   */
  static final String DEMO = "0f8fad5b-d9cb-469f-a165-70867728950e";

  /** A request to the fake server, as the host's own tools would make it. */
  public static JSONObject call(String method, String path, String body) throws Exception {
    // The path is appended to the base URL as given, so callers pass it with its leading slash, as
    // in "/ecom/0.0.1/clients/" + id.
    HttpURLConnection c = (HttpURLConnection) new URL(Harness.host().baseUrl() + path).openConnection();
    c.setRequestMethod(method);
    // With a null body no output stream is opened, which is how GET and the body-less PUT in
    // demoAccount are sent.
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    // Status codes of 400 and above are read from the error stream, so a refusal still comes back
    // as the server's JSON object instead of throwing an IOException.
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
      // The whole body must parse as one JSON object; any other body makes the JSONObject
      // constructor throw.
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /** The stand-in's account for the demo client's email, linked to that client on the server. */
  static void demoAccount(String password) throws Exception {
    // Signs in after creating the account only so that getCurrentUser() has the uid needed for the
    // link below.
    FirebaseAuth auth = FirebaseAuth.getInstance();
    auth.createUserWithEmailAndPassword("olena.koval@example.com", password);
    auth.signInWithEmailAndPassword("olena.koval@example.com", password);
    // Binding this uid to DEMO is what lets a later login with the same email resolve to the demo
    // client.
    call("PUT", "/ecom/0.0.1/clients/" + DEMO + "/firebase-id/" + auth.getCurrentUser().getUid(), null);
    // Signing out leaves the login screen to perform the sign-in itself.
    auth.signOut();
  }

  /**
   * Calls Harness.host() before the home screen is built, so the screens load against the server.
   */
  static LoginActivity openLogin() {
    Harness.host();
    // setup() runs the home screen through its create, start and resume steps before its profile
    // button is pressed.
    return next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
  }

  /** The screen that the home screen's profile button opens. */
  static <T extends Activity> T next(MainActivity home, Class<T> type) {
    // The profile button is looked up only once it exists, because the click below would otherwise
    // hit a null view.
    Harness.until(() -> home.findViewById(R.id.profile_button) != null);
    home.findViewById(R.id.profile_button).performClick();
    T next = Harness.next(home, type);
    // Each getNextStartedActivity call removes one queued intent, so the empty loop drains
    // everything the home screen started and leaves later checks on it with no stale intents.
    while (shadowOf(home).getNextStartedActivity() != null) {
      // the onboarding that the home screen starts first
    }
    return next;
  }

  /** Types login and password into the login tab and presses its button (or the link `id`). */
  static void enter(Activity login, String email, String password, int id) {
    // Both fields are searched inside the login tab, because the register tab reuses the id
    // password_edit_text.
    View tab = login.findViewById(R.id.login_layout);
    ((EditText) tab.findViewById(R.id.phone_postid_edit_text)).setText(email);
    ((EditText) tab.findViewById(R.id.password_edit_text)).setText(password);
    // The enter button is a wrapper whose inner R.id.button takes the click; any other id, such as
    // forgot_password, is clicked directly.
    View button = tab.findViewById(id);
    (id == R.id.enter_button ? button.findViewById(R.id.button) : button).performClick();
  }

  /** The message of the popup shown on the screen, once it is there. */
  static String popup(Activity a) {
    // Either popup layout counts: tvMessage is preferred when both exist, and error_textview is
    // the fallback.
    Harness.until(() -> a.findViewById(R.id.tvMessage) != null || a.findViewById(R.id.error_textview) != null);
    TextView t = a.findViewById(R.id.tvMessage) != null ? a.findViewById(R.id.tvMessage) : a.findViewById(R.id.error_textview);
    // The text is taken before the popup container is emptied, so the next popup call waits for a
    // fresh message rather than rereading this one.
    String text = t.getText().toString();
    ((android.view.ViewGroup) a.findViewById(R.id.popup_container)).removeAllViews();
    return text;
  }

  /**
   * After a login the app starts the home screen and stores the client id, and from then on the
   * profile button leads to the profile instead of the login screen.
   */
  @Test
  public void logInOpensTheProfileFromThenOn() throws Exception {
    demoAccount("secret77");
    LoginActivity login = openLogin();
    enter(login, "olena.koval@example.com", "secret77", R.id.enter_button);
    // The condition uses peek, which leaves the intent queued so the next line can still take it.
    Harness.until(() -> shadowOf(login).peekNextStartedActivity() != null);
    assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    // The stored id equals DEMO because demoAccount linked this email's uid to that client.
    assertEquals(DEMO, Profile.getUserId(login));

    // A fresh home screen is built so that the profile button reads the stored id rather than the
    // state it had before the login.
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Harness.until(() -> home.findViewById(R.id.profile_button) != null);
    home.findViewById(R.id.profile_button).performClick();
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
  }

  /**
   * The refusals come in this order: empty email, empty password, wrong password, unknown email,
   * and an account linked to no client. popup clears each message before the next attempt.
   */
  @Test
  public void emptyFieldsWrongPasswordUnknownEmailAndNoClientAreRefused() throws Exception {
    demoAccount("secret77");
    // This account is never linked to a client, so its sign-in succeeds while the client lookup
    // fails.
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("nobody@example.com", "secret77");
    LoginActivity login = openLogin();
    enter(login, "", "secret77", R.id.enter_button);
    assertEquals(login.getString(R.string.login_not_empty), popup(login));
    enter(login, "olena.koval@example.com", "", R.id.enter_button);
    assertEquals(login.getString(R.string.password_not_empty), popup(login));
    enter(login, "olena.koval@example.com", "wrong77", R.id.enter_button);
    assertEquals(login.getString(R.string.password_error), popup(login));
    enter(login, "unknown@example.com", "secret77", R.id.enter_button);
    assertEquals(login.getString(R.string.user_error), popup(login));
    enter(login, "nobody@example.com", "secret77", R.id.enter_button);    // an account with no client
    assertEquals(login.getString(R.string.txt_login_failed), popup(login));
    // None of the five refusals may start any screen.
    assertEquals(null, shadowOf(login).getNextStartedActivity());

    // Facebook's button starts the Facebook flow; Google's is hidden without Play services.
    login.findViewById(R.id.bFacebookN).performClick();
    // Only the class name prefix is checked, because the started activity belongs to the Facebook
    // library.
    assertTrue(shadowOf(login).getNextStartedActivity().getComponent().getClassName().startsWith("com.facebook."));
    // The Google button is expected to be INVISIBLE rather than GONE, so it still takes up its
    // space in the layout.
    assertEquals(View.INVISIBLE, login.findViewById(R.id.bGoogleN).getVisibility());
  }

  @Test
  public void aServerThatCannotBeReachedAfterSignInShowsAnError() throws Exception {
    // The login screen opens while the server is up; only the request made after sign-in meets the
    // outage.
    demoAccount("secret77");
    LoginActivity login = openLogin();
    Harness.serverDown();
    try {
      enter(login, "olena.koval@example.com", "secret77", R.id.enter_button);
      assertEquals(login.getString(R.string.txt_error_login), popup(login));
      assertEquals(null, shadowOf(login).getNextStartedActivity());
    } finally {
      // Harness.host() runs again in finally, even when an assertion fails, so the server is back
      // for later tests.
      Harness.host();
    }
  }

  /**
   * No account is created here: the forgot-password link takes only the email, and the password
   * field is left empty.
   */
  @Test
  public void forgotPasswordShowsTheServersAnswer() {
    LoginActivity login = openLogin();
    enter(login, "olena.koval@example.com", "", R.id.forgot_password);
    assertTrue(popup(login).contains("olena.koval@example.com"));
    enter(login, "unknown@example.com", "", R.id.forgot_password);
    // The server's own message is compared verbatim, so any change to its wording on the server
    // breaks this check.
    assertEquals("Клієнта з електронною поштою unknown@example.com не знайдено", popup(login));
    enter(login, "not-an-email", "", R.id.forgot_password);
    // A malformed address is answered with the app's own hint string rather than with a server
    // message.
    assertEquals(login.getString(R.string.txt_forgot_password_hint), popup(login));
  }
}
