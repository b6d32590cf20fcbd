/*
 * Drives registration from the login screen's register tab through the name and address steps,
 * then checks the client that the server stored. register fills the tab and returns the
 * RegisterActivity it opened, or null when the tab itself refused. step returns the newest
 * fragment's view after the main looper has run, and address completes the shared address step.
 * Refusals are read from Robolectric's latest toast. Refusals from the tab appear before any step,
 * while those from the server appear only after the address step.
 */
package ua.valretor.android.app.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.firebase.auth.FirebaseAuth;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import ua.valretor.android.app.Harness;
import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.view.StreetSelector;

/** Job 18: register from the login screen's register tab; the refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

  /** Fills the register tab and presses its button; returns the screen it opened, if any. */
  static RegisterActivity register(LoginActivity login, String email, String password, String repeat) {
    // All fields are searched within the register tab, because the login tab uses the same
    // password field id.
    View tab = login.findViewById(R.id.register_layout);
    ((CheckBox) tab.findViewById(R.id.i_agree)).setChecked(true);
    ((EditText) tab.findViewById(R.id.email)).setText(email);
    ((EditText) tab.findViewById(R.id.password_edit_text)).setText(password);
    ((EditText) tab.findViewById(R.id.repeat_password_edit_text)).setText(repeat);
    tab.findViewById(R.id.register_button).findViewById(R.id.button).performClick();
    // peek keeps the intent queued, so a refused form returns null without consuming anything,
    // while an accepted one is handed to Harness.next.
    return shadowOf(login).peekNextStartedActivity() == null ? null : Harness.next(login, RegisterActivity.class);
  }

  /** The view of the registration step shown last. */
  static View step(FragmentActivity a) {
    // Idling the main looper commits pending fragment transactions, so the list read next includes
    // the step that the last click opened.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    List<Fragment> f = a.getSupportFragmentManager().getFragments();
    // The last fragment is taken as the visible step; an empty list would throw
    // IndexOutOfBoundsException here.
    return f.get(f.size() - 1).getView();
  }

  static void type(View v, int id, String text) {
    ((EditText) v.findViewById(id)).setText(text);
  }

  /** The address step: a postcode with one street fills the rest; house 5; register. */
  static void address(RegisterActivity reg) {
    View a = step(reg);
    type(a, R.id.postcode_field, "08720");
    // The house number is typed only after the street selector holds a value filled from postcode
    // "08720".
    Harness.until(() -> ((StreetSelector) a.findViewById(R.id.street_selector)).getValueNoError() != null);
    type(a, R.id.house_field, "5");
    // The address step's button is a wrapper and is clicked through its inner R.id.button, unlike
    // the name step's bPrivatButton, which is clicked directly.
    a.findViewById(R.id.bPrivatButton).findViewById(R.id.button).performClick();
  }

  @Test
  public void registerAPersonAndLogIn() throws Exception {
    LoginActivity login = LoginTest.openLogin();
    TextView politic = login.findViewById(R.id.tvPolitic);
    ((Spanned) politic.getText()).getSpans(0, 68, ClickableSpan.class)[0].onClick(politic);
    Harness.until(() -> login.findViewById(R.id.wvMain) != null);

    RegisterActivity reg = register(login, "taras.melnyk@example.com", "secret77", "secret77");
    View name = step(reg).findViewById(R.id.frag_name_container);
    type(name, R.id.surname_field, "Мельник");
    type(name, R.id.firstname_field, "Тарас");
    type(name, R.id.patronymic_field, "Петрович");
    type(name, R.id.phone_field, "0671234567");
    // The phone "0671234567" is sent in the form that the app accepts on this step.
    name.findViewById(R.id.bPrivatButton).performClick();
    address(reg);
    // bOk appears on the last screen only after the server has accepted the registration.
    Harness.until(() -> reg.findViewById(R.id.bOk) != null);
    reg.findViewById(R.id.bOk).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

    // The id stored during registration is then used to fetch the new client straight from the
    // server.
    String uuid = Profile.getUserId(reg);
    JSONObject client = LoginTest.call("GET", "/ecom/0.0.1/clients/" + uuid, null);
    // All the fields are joined into one string, so a failure shows every value at once. The name
    // comes back as first name, patronymic, surname, and the street is the one the postcode filled
    // in.
    assertEquals("INDIVIDUAL Тарас Петрович Мельник taras.melnyk@example.com 08720 Центральна вулиця",
        client.getString("type") + " " + client.getString("name") + " " + client.getString("email") + " "
            + client.getJSONArray("addresses").getJSONObject(0).getJSONObject("address").getString("postcode") + " "
            + client.getJSONArray("addresses").getJSONObject(0).getJSONObject("address").getString("street"));
    // The server's firebaseId matches the currently signed-in uid, which shows that registration
    // both signed in and linked the account.
    assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), client.getString("firebaseId"));
  }

  @Test
  public void mismatchedPasswordsTakenEmailAndMalformedTaxNumberAreRefused() {
    // An existing account makes this email taken for the second attempt below.
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("ivan.bondar@example.com", "secret77");
    LoginActivity login = LoginTest.openLogin();
    // Passwords that differ are refused on the tab itself, so no registration screen starts.
    assertEquals(null, register(login, "ivan.bondar@example.com", "secret77", "secret78"));
    assertEquals("Паролі мають співпадати та містити принаймні 6 символів", ShadowToast.getTextOfLatestToast());

    // Matching passwords pass the tab's checks even for a taken email; that refusal comes only
    // after the address step.
    RegisterActivity reg = register(login, "ivan.bondar@example.com", "secret77", "secret77");
    View name = step(reg).findViewById(R.id.frag_name_container);
    type(name, R.id.surname_field, "Бондар");
    type(name, R.id.firstname_field, "Іван");
    name.findViewById(R.id.bPrivatButton).performClick();
    address(reg);
    Harness.until(() -> login.getString(R.string.user_already_exist).equals(ShadowToast.getTextOfLatestToast()));

    reg = register(login, "tov.svitanok@example.com", "secret77", "secret77");
    // Changing the registration type replaces the name fragment, so step is called again below to
    // reach the company fields.
    View types = step(reg);
    ((ua.valretor.android.app.ui.view.ExpandableListView<String>) types.findViewById(R.id.type_registration)).setValue("Юридична особа/ФОП");
    View company = step(reg).findViewById(R.id.frag_name_container);
    type(company, R.id.company_name_field, "ТОВ Світанок");
    // "12ab" gets through the step locally, and the toast checked below is the server's refusal
    // once the address step submits.
    type(company, R.id.company_tax_number_field, "12ab");
    company.findViewById(R.id.bCompanyButton).performClick();
    address(reg);
    Harness.until(() -> "tin must have 10 digits".equals(ShadowToast.getTextOfLatestToast()));
  }
}
