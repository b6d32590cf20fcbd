/*
 * Opens the profile from the home screen and edits it through its single-value, phone, name and
 * address screens, checking each result by reopening the profile or by querying the server with
 * LoginTest.call. Each test sets the stored client id itself. Three of them create their own
 * private-entrepreneur client through entrepreneur, so their edits leave the demo client alone.
 * open builds a new home screen every time, so every check reads freshly loaded data. save types a
 * value, submits it and reports whether the screen closed. A false result covers both local
 * refusals and server refusals.
 */
package ua.valretor.android.app.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Bundles;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.valretor.android.app.Harness;
import ua.valretor.android.app.R;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.login.LoginTest;
import ua.valretor.android.app.ui.main.main.MainActivity;

/**
 * Jobs 19 and 24: the logged-in client's profile from the home screen; edits of its email, phone,
 * name, company data and addresses; the values the edit screens refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
  /**
   * Same client id as LoginTest.DEMO.
   */
  static final String DEMO = "0f8fad5b-d9cb-469f-a165-70867728950e";

  /**
   * A new home screen each time makes the profile reload from the server, so edits made on earlier
   * screens show up.
   */
  static ProfileActivity open() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Harness.until(() -> home.findViewById(R.id.profile_button) != null);
    home.findViewById(R.id.profile_button).performClick();
    ProfileActivity p = Harness.next(home, ProfileActivity.class);
    // The layout becomes visible only once the client's data has loaded; reading it earlier would
    // find no values.
    Harness.until(() -> p.findViewById(R.id.profile_info_layout).getVisibility() == View.VISIBLE);
    return p;
  }

  @Test
  public void profileShowsTheClientAndSavesANewEmailAndPhone() throws Exception {
    Harness.host();
    // The id is stored directly, so the profile opens without going through the login screen.
    Profile.setUserId(DEMO, org.robolectric.RuntimeEnvironment.getApplication());
    ProfileActivity profile = open();
    String shown = Harness.texts(profile.findViewById(R.id.profile_info_layout));
    assertTrue(shown, shown.contains("№" + DEMO) && shown.contains("olena.koval@example.com"));

    profile.findViewById(R.id.email_change_button).performClick();
    EnterSingleValueActivity edit = Harness.next(profile, EnterSingleValueActivity.class);
    ((EditText) edit.findViewById(R.id.etValue)).setText("olena-koval");
    edit.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    // The check right after the click shows that the malformed email is refused before any request
    // is made.
    assertFalse(edit.isFinishing());                                    // not an email: refused
    ((EditText) edit.findViewById(R.id.etValue)).setText("olena.k@example.com");
    edit.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(edit::isFinishing);
    // Reopening the profile shows that the new email came back from the server and was not just
    // kept on the edit screen.
    assertTrue(Harness.texts(open().findViewById(R.id.profile_info_layout)).contains("olena.k@example.com"));

    profile = open();
    profile.findViewById(R.id.phone_change_button).performClick();
    EnterPhoneActivity phone = Harness.next(profile, EnterPhoneActivity.class);
    ((EditText) phone.findViewById(R.id.phone_field)).setText("671112233");
    phone.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(phone::isFinishing);
    // The phone is typed as nine digits and shown with the +380 prefix: "671112233" becomes
    // "+380671112233".
    assertTrue(Harness.texts(open().findViewById(R.id.profile_info_layout)).contains("+380671112233"));
    // The PUT sets email and phone back to the values that LoginTest and the other tests look for.
    LoginTest.call("PUT", "/ecom/0.0.1/clients/" + DEMO,
        "{\"email\":\"olena.koval@example.com\",\"phoneNumber\":\"+380501234567\"}");   // as the other tests expect
  }

  @Test
  public void aClientIdOpensItsProfileAndAShortOrUnknownOneIsRefused() {
    Harness.host();
    EnterUserIdActivity enter = Robolectric.buildActivity(EnterUserIdActivity.class).setup().get();
    EditText field = enter.findViewById(R.id.user_id_field);
    View save = enter.findViewById(R.id.submit_button).findViewById(R.id.button);
    // An eight-character fragment of an id is refused on the screen, which stays open.
    field.setText("0f8fad5b");
    save.performClick();
    assertFalse(enter.isFinishing());
    field.setText("00000000-0000-0000-0000-000000000000");
    save.performClick();
    Harness.until(() -> enter.findViewById(R.id.error_textview) != null);
    assertEquals("Client 00000000-0000-0000-0000-000000000000 not found",
        ((android.widget.TextView) enter.findViewById(R.id.error_textview)).getText().toString());
    // A known id closes the screen and is stored as the user id.
    field.setText(DEMO);
    save.performClick();
    Harness.until(enter::isFinishing);
    assertEquals(DEMO, Profile.getUserId(enter));
  }

  /**
   * UA followed by 27 digits, 29 characters in all; the refusal cases below vary its length and
   * country code.
   */
  static final String IBAN = "UA213223130000026007233566001";

  /** A private entrepreneur of this test's own on the fake server, with the demo's address 1. */
  static String entrepreneur(String email) throws Exception {
    // Every client created here starts with address 1, which the entrepreneur test expects to show
    // as its Хрещатик address; the new client's uuid is returned.
    return LoginTest.call("POST", "/ecom/0.0.1/clients", "{\"type\":\"PRIVATE_ENTREPRENEUR\",\"firstName\":\"Іван\","
        + "\"lastName\":\"Мельник\",\"email\":\"" + email + "\",\"phoneNumber\":\"+380671234567\",\"addressId\":1}")
        .getString("uuid");
  }

  /**
   * Clicks the button on the given screen and returns the screen of the given type that the click
   * started.
   */
  static <T extends Activity> T edit(Activity from, int button, Class<T> type) {
    from.findViewById(button).performClick();
    return Harness.next(from, type);
  }

  /** Types the value into the single-value screen and saves; true when the screen closed. */
  static boolean save(EnterSingleValueActivity edit, String value) {
    ((EditText) edit.findViewById(R.id.etValue)).setText(value);
    // The save button is a wrapper, so the click goes to its inner R.id.button.
    edit.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    // The wait ends when the screen closes or its waiting layout is no longer visible, which
    // covers both a finished request and a refusal made before any request.
    Harness.until(() -> edit.isFinishing() || edit.findViewById(R.id.submit_button)
        .findViewById(R.id.waiting_layout).getVisibility() != View.VISIBLE);
    return edit.isFinishing();
  }

  static String shown(Activity profile) {
    return Harness.texts(profile.findViewById(R.id.profile_info_layout));
  }

  /**
   * Each later edit reopens the profile, so every save is made from a screen that has reloaded the
   * server's current data.
   */
  @Test
  public void anEntrepreneurEditsNameCompanyDataAndAddresses() throws Exception {
    Harness.host();
    String client = entrepreneur("fop.melnyk@example.com");
    Profile.setUserId(client, RuntimeEnvironment.getApplication());
    ProfileActivity profile = open();
    // The message argument prints the whole shown text if either part is missing.
    assertTrue(shown(profile), shown(profile).contains("Мельник Іван ") && shown(profile).contains("Хрещатик"));

    EnterPibActivity pib = edit(profile, R.id.pib_change_button, EnterPibActivity.class);
    ((TextView) pib.findViewById(R.id.patronymic_field)).setText("Олегович");
    pib.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(pib::isFinishing);
    // The IBAN, both company names and the tax number each go through the same single-value screen
    // and must close it.
    assertTrue(save(edit(open(), R.id.iban_add_button, EnterSingleValueActivity.class), IBAN));
    assertTrue(save(edit(open(), R.id.companyUAChangeButton, EnterSingleValueActivity.class), "ФОП Мельник І. О."));
    assertTrue(save(edit(open(), R.id.companyENAddButton, EnterSingleValueActivity.class), "FOP Melnyk I. O."));
    assertTrue(save(edit(open(), R.id.ipn_add_button, EnterSingleValueActivity.class), "3012345678"));
    String s = shown(open());
    for (String v : new String[]{"Мельник Іван Олегович", IBAN, "ФОП Мельник І. О.", "FOP Melnyk I. O.", "3012345678"})
      assertTrue(v + " in " + s, s.contains(v));

    // A new address as the main one, then the former one deleted.
    AddressesActivity list = edit(open(), R.id.addresses_change_button, AddressesActivity.class);
    EnterAddressActivity add = edit(list, R.id.add_button, EnterAddressActivity.class);
    ((TextView) add.findViewById(R.id.postcode_field)).setText("79007");
    // A postcode that yields a street fills the street selector; the house is typed only after
    // that.
    Harness.until(() -> ((TextView) add.findViewById(R.id.street_selector)).getText().length() > 0);
    ((TextView) add.findViewById(R.id.house_field)).setText("7");
    ((ViewGroup) add.findViewById(R.id.cbMain)).getChildAt(0).performClick();     // main
    add.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(add::isFinishing);
    ViewGroup rows = open().findViewById(R.id.addresses_container);
    // The new address joins address 1, so two rows are expected.
    assertEquals(2, rows.getChildCount());
    String t = Harness.texts(rows);
    // The order of indexes requires the earlier Хрещатик row to come first, then the main-address
    // label, then the new 79007 address.
    assertTrue(t, t.indexOf("Хрещатик") < t.indexOf("Основна адреса") && t.indexOf("Основна адреса") < t.indexOf("79007"));

    list = edit(open(), R.id.addresses_change_button, AddressesActivity.class);
    ((ViewGroup) list.findViewById(R.id.addresses_container)).getChildAt(0).performClick();
    EnterAddressActivity former = Harness.next(list, EnterAddressActivity.class);
    former.findViewById(R.id.delete_button).performClick();
    Harness.until(former::isFinishing);
    rows = open().findViewById(R.id.addresses_container);
    // Deleting it leaves only the 79007 address, with no Хрещатик left anywhere.
    assertEquals(1, rows.getChildCount());
    assertFalse(Harness.texts(rows).contains("Хрещатик"));

    // The name screen's individual choice is saved with the name.
    EnterPibActivity individual = edit(open(), R.id.pib_change_button, EnterPibActivity.class);
    ((android.view.ExpandableListView<String>) individual.findViewById(R.id.individual_listview))
        .setValue(individual.getString(R.string.individual_true));
    individual.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(individual::isFinishing);
    // The choice is confirmed on the server, where the type changes from PRIVATE_ENTREPRENEUR to
    // INDIVIDUAL.
    assertEquals("INDIVIDUAL", LoginTest.call("GET", "/ecom/0.0.1/clients/" + client, null).getString("type"));
  }

  @Test
  public void editScreensRefuseValuesTheyCheckAndTheServerRefuses() throws Exception {
    Harness.host();
    String id = entrepreneur("fop.refused@example.com");
    Profile.setUserId(id, RuntimeEnvironment.getApplication());
    ProfileActivity profile = open();
    EnterPibActivity pib = edit(profile, R.id.pib_change_button, EnterPibActivity.class);
    ((TextView) pib.findViewById(R.id.surname_field)).setText("M");                  // too short
    pib.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    assertFalse(pib.isFinishing());
    // The IBAN has 27 characters, UA followed by 25 digits, two short of the 29 that are expected.
    assertFalse(save(edit(profile, R.id.iban_add_button, EnterSingleValueActivity.class), "UA2132231300000260072335660")); // 27 characters
    assertFalse(save(edit(profile, R.id.ipn_add_button, EnterSingleValueActivity.class), "301234567"));  // 9 digits
    // The two company-name checks mix scripts: Cyrillic in the English field and Latin in the
    // Ukrainian one.
    assertFalse(save(edit(profile, R.id.companyENAddButton, EnterSingleValueActivity.class), "ФОП Melnyk"));
    assertFalse(save(edit(profile, R.id.companyUAChangeButton, EnterSingleValueActivity.class), "FOP Мельник"));
    EnterSingleValueActivity iban = edit(profile, R.id.iban_add_button, EnterSingleValueActivity.class);
    // A German country code at the full length passes the screen's own checks, so the refusal
    // shown comes from the server.
    assertFalse(save(iban, "DE213223130000026007233566001"));       // the right length, not an IBAN of Ukraine
    Harness.until(() -> iban.findViewById(R.id.error_textview) != null);
    assertEquals("bankAccount must be an IBAN: UA and 27 digits",
        ((TextView) iban.findViewById(R.id.error_textview)).getText().toString());

    // Address 1 is the main one; the loop adds four more, houses 1 to 4 at postcode 79007, so five
    // addresses are set in all.
    StringBuilder five = new StringBuilder("{\"addresses\":[{\"addressId\":1,\"main\":true}");
    for (int i = 1; i < 5; i++)
      five.append(",{\"addressId\":").append(LoginTest.call("POST", "/ecom/0.0.1/addresses", "{\"postcode\":\"79007\",\"houseNumber\":\"" + i + "\"}").getLong("id")).append('}');
    LoginTest.call("PUT", "/ecom/0.0.1/clients/" + id, five.append("]}").toString());
    AddressesActivity list = edit(open(), R.id.addresses_change_button, AddressesActivity.class);
    // With five addresses the add button shows a warning instead of opening an editor.
    list.findViewById(R.id.add_button).performClick();                 // a sixth address
    Harness.until(() -> list.findViewById(R.id.error_textview) != null);
    assertEquals(list.getString(R.string.overflow_address_warning), ((TextView) list.findViewById(R.id.error_textview)).getText().toString());
    assertFalse(list.isFinishing());                                     // no editor opened
  }

  @Test
  public void aCompanyNameThatCannotBeSentKeepsTheScreenOpen() throws Exception {
    Harness.host();
    Profile.setUserId(entrepreneur("fop.offline@example.com"), RuntimeEnvironment.getApplication());
    EnterSingleValueActivity name = edit(open(), R.id.companyUAChangeButton, EnterSingleValueActivity.class);
    // The edit screen was opened while the server was up, so only the save request fails.
    Harness.serverDown();   // the network fails
    try {
      assertFalse(save(name, "ФОП Мельник І. О."));
      Harness.until(() -> name.findViewById(R.id.error_textview) != null);
    } finally {
      // The server comes back in finally so later tests can reach it.
      Harness.host();
    }
  }

  /**
   * No client id is set here, so the profile works from company data kept in the app's shared
   * preferences.
   */
  @Test
  public void withoutAClientIdTheCompanyDataSavedOnTheDeviceShow() {
    Harness.host();
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Profile.PREFS_PROFILE, Context.MODE_PRIVATE);
    SharedPreferences.Editor e = prefs.edit();         // a company profile kept on the device
    // The CompanyInfo bundle is stored under PREF_COMPANY_INFO in PREFS_PROFILE, the preferences
    // the profile reads from.
    Bundles.toSharedPreferences(e, Profile.PREF_COMPANY_INFO, new CompanyInfo("ФОП Мельник", "", null, null, null, null).toBundle());
    // commit writes synchronously, so the data is in place before the profile is built.
    e.commit();
    // The profile is built directly rather than from the home screen.
    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    Harness.until(() -> profile.findViewById(R.id.profile_info_layout).getVisibility() == View.VISIBLE);
    assertTrue(save(edit(profile, R.id.iban_add_button, EnterSingleValueActivity.class), IBAN));
    // An eight-digit tax number is saved for this device-kept company, unlike the nine digits
    // refused for a server client above.
    assertTrue(save(edit(profile, R.id.ipn_add_button, EnterSingleValueActivity.class), "12345678"));
    // A second, newly built profile shows that both values were written back to the device.
    ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    Harness.until(() -> again.findViewById(R.id.profile_info_layout).getVisibility() == View.VISIBLE);
    assertTrue(shown(again), shown(again).contains(IBAN) && shown(again).contains("12345678"));
  }
}
