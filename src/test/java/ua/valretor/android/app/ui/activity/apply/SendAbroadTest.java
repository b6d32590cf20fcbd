/*
 * Drives ApplyActivity's abroad tab under Robolectric, from the package choice through sender,
 * receiver, enclosures, customs and delivery steps to the success screen and its customs PDF. Each
 * test builds an activity, calls fill to choose the package type, country, sizes and weight, and
 * then calls toReceiverAddress and the other helpers, one per step. Between steps a test waits
 * with Harness.until until getMainFragment is the next step's fragment. Typing, submitting and the
 * visibility-aware view search come from SendUkraineTest's static helpers. The signed-in flows
 * save the sender's name and phone into the client, so the @After method PUTs that client's fields
 * back after every test.
 */
package ua.valretor.android.app.ui.activity.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.valretor.android.app.ui.activity.apply.SendUkraineTest.submit;
import static ua.valretor.android.app.ui.activity.apply.SendUkraineTest.type;
import static ua.valretor.android.app.ui.activity.apply.SendUkraineTest.visible;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ua.valretor.android.app.Harness;
import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.fragment.apply.abroad.DeliveryMethodAndProcessingFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.InfoForCustomsFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.InfoForCustomsFragmentEms;
import ua.valretor.android.app.ui.fragment.apply.abroad.InfoForCustomsFragmentPrime;
import ua.valretor.android.app.ui.fragment.apply.abroad.ReceiverAddressFragmentLetter;
import ua.valretor.android.app.ui.fragment.apply.abroad.ReceiverInfoFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.SenderAddressFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.SenderInfoFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.SpoilerEmsEnclosureAbroadFragment;
import ua.valretor.android.app.ui.fragment.apply.abroad.SpoilerEnclosureAbroadFragment;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.view.CountrySelector;

/** Jobs 11 and 16, sending abroad: the apply screen's abroad tab, as the home tile opens it, to the customs forms. */
@RunWith(RobolectricTestRunner.class)
public class SendAbroadTest {

  /**
   * Calls Harness.host() before building the activity, so the activity runs against the host the
   * harness provides. setup() takes the activity through its lifecycle up to a resumed, visible
   * state.
   */
  private static ApplyActivity open() {
    Harness.host();
    return Robolectric.buildActivity(ApplyActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class)).setup().get();
  }

  /** The abroad tab: a parcel to a country, its size and weight, next. */
  private static void fill(ApplyActivity a, String iso, String weightKg) {
    // The plain parcel case: box_button and PackageType.PARCEL, so the country comes from the
    // parcel list.
    fill(a, R.id.box_button, PackageType.PARCEL, iso, weightKg);
  }

  /** The abroad tab: a package type (its button), a country of its list, size and weight, next. */
  private static void fill(ApplyActivity a, int button, PackageType type, String iso, String weightKg) {
    // The second child of the tab bar is the abroad tab, and clicking it shows abroad_layout,
    // which every lookup below searches.
    ViewGroup tabs = a.findViewById(R.id.tabs_container);
    tabs.getChildAt(1).performClick();
    View abroad = a.findViewById(R.id.abroad_layout);
    // Each package-type button is a compound view, so the click goes to its inner R.id.button.
    abroad.findViewById(button).findViewById(R.id.button).performClick();
    CountrySelector country = abroad.findViewById(R.id.country_field);
    // The country list depends on the package type. The loop sets the entry whose apiCode equals
    // iso. If none matches, the selector keeps its earlier value, and if several match, the last
    // one is set.
    for (Country c : Country.getCountries(a, type)) {
      if (c.apiCode.equals(iso)) {
        country.setValue(c);
      }
    }
    ((TextView) abroad.findViewById(R.id.length_field)).setText("30");
    ((TextView) abroad.findViewById(R.id.height_field)).setText("20");
    ((TextView) abroad.findViewById(R.id.width_field)).setText("10");
    ((TextView) abroad.findViewById(R.id.weight_field)).setText(weightKg);
    // The sides are always 30 × 20 × 10 cm. Only the weight varies, and
    // aParcelOverTheCountrysLimitIsRefused relies on that.
    abroad.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
  }

  /** Home to the customs forms: a signed-in client's parcel, its enclosure, customs, return, a new folder. */
  @Test
  public void aParcelAbroadFromHomeToItsCustomsForms() throws Exception {
    Harness.host();
    // Signing in as the DEMO client makes the sender steps prefill from that client's profile,
    // which the @After method restores.
    Profile.setUserId(SendUkraineTest.DEMO, RuntimeEnvironment.getApplication());
    Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Home builds its tiles after setup returns, so the test waits for tiles_block before it taps
    // the apply tile.
    Harness.until(() -> home.findViewById(R.id.tiles_block) != null);
    home.findViewById(R.id.apply_tile).performClick();
    // Takes the ApplyActivity intent that home started and builds it, skipping any other
    // activities home started.
    ApplyActivity a = SendUkraineTest.open(home, ApplyActivity.class);
    toReceiverAddress(a, "DE", "5");
    receiverAddress(a);
    Harness.until(() -> a.getMainFragment() instanceof SpoilerEnclosureAbroadFragment);
    enclosure(a, "Book", "490199", "1.5", "20");
    submit(a);
    Harness.until(() -> a.getMainFragment() instanceof InfoForCustomsFragment);
    submit(a);   // a gift
    Harness.until(() -> a.getMainFragment() instanceof DeliveryMethodAndProcessingFragment);
    // 14 storage days is within the 30-day limit that theStepsAfterTheReceiverRefuseWhatTheyCheck
    // exercises.
    type(a, R.id.days_field, "14");
    submit(a);

    intoNewFolder(a, "Parcels abroad");
    Harness.until(a::isFinishing);
    // The apply activity finishes once the shipment is sent and starts the success screen, which
    // open builds from that intent.
    ApplySuccessActivity success = SendUkraineTest.open(a, ApplySuccessActivity.class);
    String barcode = ((TextView) success.findViewById(R.id.package_barcode)).getText().toString();
    // A parcel abroad gets a barcode of CP, nine digits and UA.
    assertTrue(barcode, barcode.matches("CP\\d{9}UA"));
    success.findViewById(R.id.download_button).performClick();
    PostalLabelAbroadPdfActivity forms = SendUkraineTest.open(success, PostalLabelAbroadPdfActivity.class);
    Harness.until(() -> forms.findViewById(R.id.pdf_view) != null);
    // Reading the PDF as ISO-8859-1 maps every byte to one char, so plain text inside it can be
    // searched with contains. The enclosure's 1.5 kg appears as 1500 g, with the value 20 and the
    // HS code as typed.
    String pdf = new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DOWNLOADS), "Shipment " + barcode + ".pdf").toPath()), "ISO-8859-1");
    assertTrue(pdf, pdf.contains("CN23") && pdf.contains("Book x1, 1500 g, value 20, HS 490199, origin UA"));
  }

  /** EMS and PRIME end at their own customs step, which sends the shipment (enclosures named twice
   * for EMS); a letter is sent from the receiver's address; a small bag has no return options. */
  @Test
  public void emsPrimeALetterAndASmallBagAbroadToTheSuccessScreen() {
    Harness.host();
    Profile.setUserId(SendUkraineTest.DEMO, RuntimeEnvironment.getApplication());
    // One test sends four shipments, each through a fresh ApplyActivity. Every one asserts its own
    // barcode prefix: EE for EMS, LX for PRIME, RR for a letter and RB for a small bag.
    ApplyActivity a = open();
    fill(a, R.id.ems_button, PackageType.EMS, "GB", "2");
    toReceiverAddress(a);
    receiverAddress(a);
    Harness.until(() -> a.getMainFragment() instanceof SpoilerEmsEnclosureAbroadFragment);
    enclosure(a, "Tea", "090230", "1", "15");
    // EMS enclosures also take a Ukrainian name, besides the English one typed by enclosure.
    type(a, R.id.name_field_ua, "Чай");
    submit(a);
    Harness.until(() -> a.getMainFragment() instanceof InfoForCustomsFragmentEms);
    // For EMS the customs step's submit sends the shipment, so the folder choice follows directly
    // and no delivery step comes.
    submit(a);
    intoNewFolder(a, "EMS abroad");
    assertTrue(success(a).matches("EE\\d{9}UA"));

    ApplyActivity b = open();
    fill(b, R.id.package_prime_button, PackageType.PRIME, "PL", "1");
    toReceiverAddress(b);
    receiverAddress(b);
    Harness.until(() -> b.getMainFragment() instanceof SpoilerEnclosureAbroadFragment);
    enclosure(b, "Socks", "611595", "0.3", "10");
    submit(b);
    Harness.until(() -> b.getMainFragment() instanceof InfoForCustomsFragmentPrime);
    submit(b);
    intoNewFolder(b, "PRIME abroad");
    assertTrue(success(b).matches("LX\\d{9}UA"));

    ApplyActivity c = open();
    fill(c, R.id.letter_button, PackageType.LETTER, "PL", "0.1");
    // A letter has no enclosure or customs step: after the receiver's address it goes straight to
    // the folder choice.
    toReceiverAddress(c, true);   // to a company
    receiverAddress(c);
    intoNewFolder(c, "Letters abroad");
    assertTrue(success(c).matches("RR\\d{9}UA"));

    ApplyActivity d = open();
    fill(d, R.id.package_button, PackageType.SMALL_BAG, "PL", "1");
    toReceiverAddress(d);
    receiverAddress(d);
    Harness.until(() -> d.getMainFragment() instanceof SpoilerEnclosureAbroadFragment);
    enclosure(d, "Gloves", "611610", "0.2", "12");
    submit(d);
    Harness.until(() -> d.getMainFragment() instanceof InfoForCustomsFragment);
    submit(d);
    Harness.until(() -> d.getMainFragment() instanceof DeliveryMethodAndProcessingFragment);
    // visible returns null for a field that is hidden or absent, so this proves that a small bag
    // shows no storage days.
    assertEquals(null, visible(d, R.id.days_field));
    submit(d);
    intoNewFolder(d, "Small bags abroad");
    assertTrue(success(d).matches("RB\\d{9}UA"));
  }

  /** After the receiver: an empty address, an enclosure without value, a short HS code, too heavy
   * enclosures, "other" contents unexplained and a storage over 30 days are refused. */
  @Test
  public void theStepsAfterTheReceiverRefuseWhatTheyCheck() {
    Harness.host();
    Profile.setUserId(SendUkraineTest.DEMO, RuntimeEnvironment.getApplication());
    ApplyActivity a = open();
    toReceiverAddress(a, "DE", "5");
    // An empty address is submitted, and the postcode, city and house fields are then expected to
    // show errors.
    submit(a);
    assertTrue(error(a, R.id.postcode_field) && error(a, R.id.city_field) && error(a, R.id.house_field));
    receiverAddress(a);
    Harness.until(() -> a.getMainFragment() instanceof SpoilerEnclosureAbroadFragment);

    // The empty value is the only missing field, so the error must land on cost_field.
    enclosure(a, "Book", "490199", "1.5", "");
    submit(a);
    assertTrue(error(a, R.id.cost_field));
    type(a, R.id.cost_field, "20");
    // A four-digit HS code is refused, and the test waits for the message that asks for at least
    // six digits.
    type(a, R.id.code_goods_field, "4901");
    submit(a);
    Harness.until(() -> Harness.texts(a.getWindow().getDecorView()).contains("щонайменше 6 цифр"));
    type(a, R.id.code_goods_field, "490199");
    // With the parcel declared at 5 kg, 6 kg of enclosures is refused, and later 1.5 kg passes.
    type(a, R.id.weight_field, "6");
    submit(a);
    Harness.until(() -> Harness.texts(a.getWindow().getDecorView()).contains("Загальна вага вкладень"));
    SpoilerEnclosureAbroadFragment enclosures = a.getMainFragment();
    visible(enclosures.getView(), R.id.title_textview).performClick();   // the checked item closed: open it again
    type(a, R.id.weight_field, "1.5");
    submit(a);

    Harness.until(() -> a.getMainFragment() instanceof InfoForCustomsFragment);
    // The radio item is compound: the click goes to its inner layout.
    visible(a, R.id.other_radio_button).findViewById(R.id.layout).performClick();
    submit(a);
    assertTrue(error(a, R.id.about_field));
    type(a, R.id.about_field, "Books and socks");
    // add_more_info reveals the licence and additional-info fields that are typed next.
    visible(a, R.id.add_more_info).performClick();
    type(a, R.id.licensed_field, "L-17");
    type(a, R.id.additional_iInfo_for_customs, "Used books");
    submit(a);
    Harness.until(() -> a.getMainFragment() instanceof DeliveryMethodAndProcessingFragment);
    a.onBackPressed();   // the customs screen again, as it was left
    Harness.until(() -> a.getMainFragment() instanceof InfoForCustomsFragment);
    assertEquals("Used books", ((TextView) visible(a, R.id.additional_iInfo_for_customs)).getText().toString());
    submit(a);

    Harness.until(() -> a.getMainFragment() instanceof DeliveryMethodAndProcessingFragment);
    type(a, R.id.days_field, "31");
    assertTrue(error(a, R.id.days_field));
    // An alpha of 0.5 on the inner button is how the screen shows that it is disabled, and 1 shows
    // that it is enabled again.
    assertEquals(0.5f, visible(a, R.id.submit_button).findViewById(R.id.button).getAlpha(), 0);   // dimmed: disabled
    type(a, R.id.days_field, "14");
    assertEquals(1f, visible(a, R.id.submit_button).findViewById(R.id.button).getAlpha(), 0);
    type(a, R.id.days_field, "");   // the day count cleared again: refused, not sent
    assertTrue(error(a, R.id.days_field));
    assertEquals(0.5f, visible(a, R.id.submit_button).findViewById(R.id.button).getAlpha(), 0);
    visible(a, R.id.submit_button).findViewById(R.id.button).performClick();
    // No wait follows the tap: the step must still be shown straight after it, because the
    // disabled button sent nothing.
    assertTrue(a.getMainFragment() instanceof DeliveryMethodAndProcessingFragment);

    // A declared price typed and emptied again: the price refresh 2 s later keeps the screen alive.
    TextView declared = visible(a, R.id.declared_price_check_box).findViewById(R.id.field);
    declared.setText("20");
    declared.setText("");
    // The test waits 4 s of wall-clock time, twice the 2 s refresh, so the delayed refresh has run
    // on the emptied field before the check.
    long later = System.currentTimeMillis() + 4000;
    Harness.until(() -> System.currentTimeMillis() > later);
    assertTrue(a.getMainFragment() instanceof DeliveryMethodAndProcessingFragment);
  }

  /**
   * The field must be visible, since visible returns null for a hidden one. The cast is to the
   * error-aware EditText type that this file imports.
   */
  private static boolean error(Activity a, int id) {
    return ((android.view.EditText) visible(a, id)).getErrorState();
  }

  /**
   * One Berlin address serves every destination in these tests. The country itself was chosen
   * earlier, in fill.
   */
  private static void receiverAddress(ApplyActivity a) {
    type(a, R.id.postcode_field, "10115");
    type(a, R.id.city_field, "Berlin");
    type(a, R.id.street_field, "Invalidenstrasse");
    type(a, R.id.house_field, "1");
    submit(a);
  }

  /** The barcode that the success screen shows. */
  private static String success(ApplyActivity a) {
    // Sending finishes the apply activity, and the barcode is read from the success screen that it
    // started.
    Harness.until(a::isFinishing);
    ApplySuccessActivity success = SendUkraineTest.open(a, ApplySuccessActivity.class);
    return ((TextView) success.findViewById(R.id.package_barcode)).getText().toString();
  }

  /** The client's folders of this kind of shipment: a new one, and the shipment goes into it. */
  private static void intoNewFolder(ApplyActivity a, String folder) {
    // The folder step loads after the send step's submit, so the test waits for its add button.
    Harness.until(() -> visible(a, R.id.llAddFolder) != null);
    visible(a, R.id.llAddFolder).performClick();
    // The add button opens a dialog. ShadowDialog's latest dialog is that prompt, and its first
    // EditText takes the folder name.
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ((TextView) first(ask.getWindow().getDecorView(), android.widget.EditText.class)).setText(folder);
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    RecyclerView folders = (RecyclerView) visible(a, R.id.rvFolders);
    // The new folder arrives asynchronously, so the test waits for the adapter to hold at least
    // one item.
    Harness.until(() -> folders.getAdapter().getItemCount() > 0);
    // A RecyclerView creates its child views only in layout, so it is measured and laid out at a
    // fixed 480 × 800. Without this, getChildAt(0) would find no row.
    folders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    folders.layout(0, 0, 480, 800);
    // Taps the first row, which files the shipment in that folder and sends it.
    folders.getChildAt(0).performClick();
  }

  /** The abroad tab to the receiver's address: a parcel, the signed-in sender, a Latin receiver. */
  private static void toReceiverAddress(ApplyActivity a, String iso, String weightKg) {
    // Goes through fill for a parcel and then through the sender and receiver steps, as a private
    // individual.
    fill(a, iso, weightKg);
    toReceiverAddress(a);
  }

  private static void toReceiverAddress(ApplyActivity a) {
    // The receiver is a private individual, not a company.
    toReceiverAddress(a, false);
  }

  /** From the sender (signed in: name and address from the profile) to the receiver's address. */
  @SuppressWarnings("unchecked")
  private static void toReceiverAddress(ApplyActivity a, boolean company) {
    // fill's submit can switch fragments later, so the test waits for the sender step before
    // typing.
    Harness.until(() -> a.getMainFragment() instanceof SenderInfoFragment);
    // Typed: a send saves the Latin name as "first patronymic surname", and with no patronymic the
    // next prefill splits it into an empty surname.
    type(a, R.id.surname_field, "Koval");
    // Nine digits with no country code, the form the phone field takes in these tests.
    type(a, R.id.phone_field, "501234567");
    submit(a);
    Harness.until(() -> a.getMainFragment() instanceof SenderAddressFragment);
    // The sender's address is prefilled from the profile. The test waits until the street selector
    // holds text before it submits.
    Harness.until(() -> ((TextView) visible(a, R.id.street_selector)).length() > 0);
    submit(a);
    Harness.until(() -> a.getMainFragment() instanceof ReceiverInfoFragment);
    // For a company the receiver-type list is set to the company entry, which swaps in the company
    // fields.
    if (company) {
      ((android.view.ExpandableListView<String>) visible(a, R.id.receiver_expandable_list))
          .setValue(a.getString(R.string.company));
      type(a, R.id.company_name_field, "Muller GmbH");
      // Inside the company form, visible finds the outer PhoneInputLayout that carries
      // phone_field's id first. The real input is found again inside its first child.
      ViewGroup phone = (ViewGroup) visible(a, R.id.phone_field);   // a PhoneInputLayout
      ((TextView) phone.getChildAt(0).findViewById(R.id.phone_field)).setText("501234567");
    } else {
      // A private receiver needs a Latin name and takes a phone number with its international
      // prefix.
      type(a, R.id.latin_field, "Hans Muller");
      type(a, R.id.phone_field, "+4930123456");
    }
    submit(a);
    // Every package type in these tests goes on to ReceiverAddressFragmentLetter after the
    // receiver step.
    Harness.until(() -> a.getMainFragment() instanceof ReceiverAddressFragmentLetter);
  }

  /** Fills the open enclosure: English name, HS code, origin UA, weight in kg, value in $, one piece. */
  private static void enclosure(Activity a, String name, String hsCode, String kg, String value) {
    // The weight is in kg, and the quantity is always 1, which the PDF shows as x1.
    type(a, R.id.name_field_en, name);
    type(a, R.id.code_goods_field, hsCode);
    type(a, R.id.country_created_field, "UA");
    type(a, R.id.weight_field, kg);
    type(a, R.id.cost_field, value);
    type(a, R.id.quantity_field, "1");
  }

  /**
   * A depth-first, pre-order search that returns the first view of the given class, including root
   * itself, or null if there is none. Unlike visible, it ignores visibility.
   */
  private static View first(View root, Class<?> type) {
    if (type.isInstance(root)) return root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View v = first(((ViewGroup) root).getChildAt(i), type);
        if (v != null) return v;
      }
    }
    return null;
  }

  /** A send saves the sender's name and phone into the client (PUT clients): the demo client as it was. */
  @After
  public void restoreTheDemoClient() throws Exception {
    // PUTs the names and phone back onto the DEMO client on the host that Harness.host() returns.
    HttpURLConnection c = (HttpURLConnection) new URL(Harness.host().baseUrl() + "/ecom/0.0.1/clients/" + SendUkraineTest.DEMO).openConnection();
    c.setRequestMethod("PUT");
    c.setDoOutput(true);
    c.getOutputStream().write(("{\"latinName\":\"Olena Koval\",\"name\":\"Олена Петрівна Коваль\",\"firstName\":\"Олена\","
        + "\"middleName\":\"Петрівна\",\"lastName\":\"Коваль\",\"phoneNumber\":\"+380501234567\"}").getBytes(StandardCharsets.UTF_8));
    // Any answer other than 200 fails the test after it has run, so a client that was not restored
    // is not silently kept.
    assertEquals(200, c.getResponseCode());
  }

  @Test
  public void aSignedInClientSendsAParcelAbroad() {
    Harness.host();
    // This literal is the same id as SendUkraineTest.DEMO.
    Profile.setUserId("0f8fad5b-d9cb-469f-a165-70867728950e", RuntimeEnvironment.getApplication());
    ApplyActivity a = open();
    fill(a, "DE", "5");
    Harness.until(() -> a.getMainFragment() instanceof SenderInfoFragment);

    // The sender's Latin name comes from the profile; the address from the profile's main one.
    View sender = ((SenderInfoFragment) a.getMainFragment()).getView();
    // The Latin surname is read from the prefilled profile, which the @After method resets to
    // Koval.
    assertEquals("Koval", ((TextView) sender.findViewById(R.id.surname_field)).getText().toString());
    ((TextView) sender.findViewById(R.id.phone_field)).setText("501234567");
    // next taps the step's button at once, without waiting as submit does for the waiting layout
    // to hide.
    next(sender);
    Harness.until(() -> a.getMainFragment() instanceof SenderAddressFragment);
    View address = ((SenderAddressFragment) a.getMainFragment()).getView();
    Harness.until(() -> ((TextView) address.findViewById(R.id.street_selector)).length() > 0);
    next(address);
    Harness.until(() -> a.getMainFragment() instanceof ReceiverInfoFragment);

    // The receiver: without a Latin name the step is refused.
    View receiver = ((ReceiverInfoFragment) a.getMainFragment()).getView();
    ((TextView) receiver.findViewById(R.id.phone_field)).setText("+4930123456");
    next(receiver);
    // A phone alone is refused: the Latin name field shows an error and the step stays.
    assertTrue(((EditText) receiver.findViewById(R.id.latin_field)).getErrorState());
    assertTrue(a.getMainFragment() instanceof ReceiverInfoFragment);
    TextView latin = receiver.findViewById(R.id.latin_field);
    latin.setText("Hans");   // typed on: the second change lifts the refusal
    latin.append(" Muller");
    next(receiver);
    Harness.until(() -> a.getMainFragment() instanceof ReceiverAddressFragmentLetter);
  }

  @Test
  public void aSendersNameMustBeLatin() {
    ApplyActivity a = open();
    fill(a, "DE", "5");
    Harness.until(() -> a.getMainFragment() instanceof SenderInfoFragment);

    View sender = ((SenderInfoFragment) a.getMainFragment()).getView();
    ((TextView) sender.findViewById(R.id.surname_field)).setText("Коваль");
    ((TextView) sender.findViewById(R.id.firstname_field)).setText("Olena");
    ((TextView) sender.findViewById(R.id.phone_field)).setText("501234567");
    // The surname is Cyrillic and the first name Latin: the surname alone is flagged, and the
    // sender step stays.
    next(sender);
    assertTrue(((EditText) sender.findViewById(R.id.surname_field)).getErrorState());
    assertTrue(a.getMainFragment() instanceof SenderInfoFragment);
  }

  private static void next(View step) {
    // Searches only inside the given step's view, so another step's submit_button cannot be hit.
    step.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
  }

  @Test
  public void aParcelOverTheCountrysLimitIsRefused() {
    ApplyActivity a = open();
    // France has no limits of its own at the server: 20 kg by ground and by air.
    fill(a, "FR", "25");
    // The weight 25 is over the 20 kg limit. The test waits for the refusal text and then checks
    // the full sentence with the country's name and the limit.
    Harness.until(() -> Harness.texts(a.getWindow().getDecorView()).contains("можна надіслати"));
    assertTrue(Harness.texts(a.getWindow().getDecorView()).contains("До країни Франція можна надіслати не більше 20"));
    // The refusal keeps the flow off the sender step.
    assertFalse(a.getMainFragment() instanceof SenderInfoFragment);
  }
}
