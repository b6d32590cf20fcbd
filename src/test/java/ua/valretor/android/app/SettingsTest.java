/*
 * Robolectric tests drive the settings screen as a signed-in client reaches it from the home
 * screen: open launches the app, drops the onboarding start, stores the client id through Profile
 * and starts SettingsActivity, and click presses a view and returns the intent it started. The
 * first test walks the font size, the FAQ spoilers, the privacy page, the contact buttons and
 * logging out, and checks the night mode switch last. The second test creates a client over HTTP
 * and checks that removing the account deletes it only after the dialog's positive button. A
 * @Before hook empties AppCompat's static list of activity delegates, and an @After hook puts the
 * default night mode back to day.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatDelegate;
import com.facebook.internal.FacebookInitProvider;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Settings;
import ua.valretor.android.app.ui.activity.login.LoginActivity;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.main.profile.FontSizeActivity;
import ua.valretor.android.app.ui.main.profile.settings.FaqActivity;
import ua.valretor.android.app.ui.main.profile.settings.PrivacyPolicyActivity;
import ua.valretor.android.app.ui.main.profile.settings.SettingsActivity;

/** Job 20: settings, help pages, contacts, log out and removing the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /** SettingsActivity as the profile screen opens it, for a signed-in client. */
  static Activity open(String client) {
    // The Facebook library's provider from the manifest, which Android creates and Robolectric doesn't.
    Robolectric.setupContentProvider(FacebookInitProvider.class, "ua.valretor.android.app.FacebookInitProvider");
    Activity home = StartTest.launch();
    shadowOf(home).getNextStartedActivity(); // the first start's onboarding
    // The id is stored before SettingsActivity starts, so the screen opens for that client; the
    // removal test passes a client it has just created.
    Profile.setUserId(client, home);
    SettingsActivity.start(home);
    return Harness.next(home, SettingsActivity.class);
  }

  /**
   * Presses the view and pops the next intent from the shadow's started-activity queue; if the
   * click started nothing this returns null, so callers that dereference it fail with a
   * NullPointerException rather than an assertion.
   */
  static Intent click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    return shadowOf(activity).getNextStartedActivity();
  }

  /**
   * Each test is a new process: AppCompat's list of live activities, a static that Robolectric
   * keeps from the earlier tests (whose activities fail to recreate), starts empty.
   */
  @Before
  public void noActivities() throws ReflectiveOperationException {
    // The private static field is reached by reflection; if AppCompat has no field by this name,
    // getDeclaredField throws NoSuchFieldException and every test here fails in setup.
    Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
    live.setAccessible(true);
    ((Collection<?>) live.get(null)).clear();
  }

  @After
  public void dayMode() {
    // The default night mode is a process-wide static in AppCompatDelegate; resetting it keeps the
    // first test's switch from carrying into the next test's themes.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
  }

  @Test
  public void settingsTakeEffectPagesShowAndLogOutEndsTheSession() {
    // The demo client from StampTest is reused, so this test creates no client of its own.
    Activity settings = open(StampTest.DEMO);


    settings.findViewById(R.id.font_size_button).performClick();
    Activity font = Harness.next(settings, FontSizeActivity.class);
    assertEquals(MainActivity.class.getName(), click(font, R.id.font_size_large_button).getComponent().getClassName());
    assertTrue(font.isFinishing()); // the app restarts from the home screen
    // The stored size is read back through Settings rather than from a layout, so the check holds
    // before any restart takes place; the large choice is expected to store 1.
    assertEquals(1, Settings.getFontSize(font));

    settings.findViewById(R.id.faq_button).performClick();
    Activity faq = Harness.next(settings, FaqActivity.class);
    // Only the first spoiler is checked, and the answer is looked up inside that spoiler so that
    // another spoiler's body_textview cannot be picked.
    View spoiler = ((ViewGroup) faq.findViewById(R.id.spoilers_container)).getChildAt(0);
    View answer = spoiler.findViewById(R.id.body_textview);
    // Answers start collapsed; one click on the header's first child shows the answer and a second
    // click hides it again.
    assertEquals(View.GONE, answer.getVisibility());
    ((ViewGroup) spoiler.findViewById(R.id.spoiler_view)).getChildAt(0).performClick();
    assertEquals(View.VISIBLE, answer.getVisibility());
    ((ViewGroup) spoiler.findViewById(R.id.spoiler_view)).getChildAt(0).performClick();
    assertEquals(View.GONE, answer.getVisibility());

    settings.findViewById(R.id.privacy_policy_button).performClick();
    WebView page = Harness.next(settings, PrivacyPolicyActivity.class).findViewById(R.id.webview);
    // The policy is loaded as data from a string resource rather than from a URL, so the shadow's
    // last loaded data is compared with that resource.
    assertEquals(settings.getString(R.string.privacy_policy_content), shadowOf(page).getLastLoadData().data);

    // The grant is made on the shadow application before the click, because ACTION_CALL needs
    // CALL_PHONE on Android.
    shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    assertEquals(Intent.ACTION_CALL, click(settings, R.id.call_button).getAction());
    Intent write = click(settings, R.id.write_button);
    // The mail button wraps its mailto intent in a chooser, so the scheme is read from the
    // chooser's EXTRA_INTENT.
    assertEquals(Intent.ACTION_CHOOSER, write.getAction());
    assertEquals("mailto", ((Intent) write.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
    // Each of the three site buttons must start an ACTION_VIEW intent.
    for (int site : new int[] {R.id.ukrpost_site_button, R.id.facebook_button, R.id.instagram_button}) {
      assertEquals(Intent.ACTION_VIEW, click(settings, site).getAction());
    }

    // Logging out starts two activities in order, LoginActivity first and then MainActivity, both
    // read from the same queue.
    assertEquals(LoginActivity.class.getName(), click(settings, R.id.logout_button).getComponent().getClassName());
    assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    // Both the stored client id and the Firebase user must be gone.
    assertNull(Profile.getUserId(settings));
    assertNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
    // A fresh launch shows that the logged-out state persists: its profile button now leads to
    // login instead of the profile.
    Activity home = StartTest.launch();
    shadowOf(home).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), click(home, R.id.profile_button).getComponent().getClassName());

    // Last, as the night mode recreates every live activity (the tests' leftovers too) when the
    // looper next runs.
    int[] day = background(home);
    // Switching the control both stores the setting and sets the process default to night at once.
    settings.findViewById(R.id.darkMode).performClick();
    assertTrue(Settings.getDayNightMode(settings));
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    // The next start, in a new process: MainActivity sets the night mode from the setting.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    int[] night = background(StartTest.launch());
    // Both entries, the root view's colour and the theme's colorBackground, must go from light
    // (luminance above 0.5) to dark (below 0.1); for example white has luminance 1 and black has
    // luminance 0.
    for (int i = 0; i < day.length; i++) {
      assertTrue("night leaves the background as in day", Color.luminance(day[i]) > 0.5f && Color.luminance(night[i]) < 0.1f);
    }
  }

  /** The home screen's background colour and its theme's. */
  static int[] background(Activity home) {
    TypedValue theme = new TypedValue();
    // With resolveRefs true, data holds the final colour rather than a reference to it.
    home.getTheme().resolveAttribute(android.R.attr.colorBackground, theme, true);
    // The title bar's parent is taken as the screen's root; its background is cast to
    // ColorDrawable, so a background that is not a solid colour would throw ClassCastException.
    View root = (View) home.findViewById(R.id.titlebar).getParent();
    return new int[] {((ColorDrawable) root.getBackground()).getColor(), theme.data};
  }

  @Test
  public void removingTheAccountDeletesTheClientOnlyWhenConfirmed() throws Exception {
    Harness.host();
    // The clients endpoint is built from the server address in the SERVER_PROPERTY system
    // property; base ends with a slash, so a uuid can be appended later.
    String base = System.getProperty(android.util.Streams.SERVER_PROPERTY) + "/ecom/0.0.1/clients/";
    // The client is created over HTTP without going through the app, with a JSON body of type
    // INDIVIDUAL and a first and last name.
    HttpURLConnection post = (HttpURLConnection) new URL(base).openConnection();
    post.setRequestMethod("POST");
    post.setDoOutput(true);
    post.setRequestProperty("Content-Type", "application/json");
    try (OutputStream out = post.getOutputStream()) {
      out.write("{\"type\":\"INDIVIDUAL\",\"firstName\":\"Іван\",\"lastName\":\"Гнатюк\"}".getBytes(StandardCharsets.UTF_8));
    }
    // The uuid field of the response is the new client's id; getInputStream throws IOException on
    // an error status, which fails the test at this point.
    String client = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("uuid");

    Activity settings = open(client);
    settings.findViewById(R.id.remove_account_button).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(client, Profile.getUserId(settings));

    settings.findViewById(R.id.remove_account_button).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(Profile.getUserId(settings));
    // The deletion is checked with GET requests on the client's URL until the server answers 404;
    // an IOException is rethrown as an AssertionError so the lambda stays a plain boolean
    // condition.
    Harness.until(() -> {
      try {
        return ((HttpURLConnection) new URL(base + client).openConnection()).getResponseCode() == 404;
      } catch (java.io.IOException e) {
        throw new AssertionError(e);
      }
    });
  }
}
