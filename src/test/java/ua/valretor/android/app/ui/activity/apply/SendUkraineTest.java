/*
 * Drives ApplyActivity's Ukraine tab and the screens it leads to under Robolectric, and holds the
 * static helpers that SendAbroadTest imports as well. A test types into fields found by id among
 * the visible views, and taps a step's submit button once its waiting layout has hidden.
 * Harness.until waits for the next step's marker view, and open follows each activity a screen
 * starts. Results are checked on screen and through LoginTest.call against the server's REST
 * paths. client() creates a new client and group for each caller, so tests that share the server
 * do not see each other's shipments.
 */
package ua.valretor.android.app.ui.activity.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.valretor.android.app.Harness;
import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.login.LoginTest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.main.myshipments.BeforePaymentActivity;
import ua.valretor.android.app.ui.controller.apply.ukraine.smartbox.ActivateCodeLayoutController;
import ua.valretor.android.app.ui.layout.apply.ukraine.UkraineLayout;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.fragment.apply.ukraine.express.ShowDialogMapFragment;

/**
 * Sending within Ukraine (home's apply tile to the success screen and its label; documents with
 * return; a logged-in sender's group and pay button; share; an edit from my shipments) and with a
 * smart box (from its controller: nothing in the code joins it), against the fake server; the inputs
 * the forms refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class SendUkraineTest {

  @Test
  public void expressFromHomeToSuccess() {
    Harness.host();
    Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Harness.until(() -> home.findViewById(R.id.tiles_block) != null);
    home.findViewById(R.id.apply_tile).performClick();
    // The intent that home's tile started is taken from home's queue of started activities and
    // built.
    ApplyActivity apply = open(home, ApplyActivity.class);
    // 2 kg with sides of 30, 20 and 10 cm, submitted as the parcel step.
    parcel(apply, "2", "30", "20", "10");
    submit(apply);
    toPrice(apply);
    // This submit, on the price step, sends the shipment.
    submit(apply);
    Harness.until(apply::isFinishing);
    ApplySuccessActivity success = open(apply, ApplySuccessActivity.class);
    String barcode = ((TextView) success.findViewById(R.id.package_barcode)).getText().toString();
    // A domestic barcode has 13 characters.
    assertEquals(13, barcode.length());

    // The label: the fake server's PDF reaches the viewer and the Downloads file.
    success.findViewById(R.id.download_button).performClick();
    PostalLabelPdfActivity label = open(success, PostalLabelPdfActivity.class);
    Harness.until(() -> label.findViewById(R.id.pdf_view) != null);
    // The label is saved to Downloads as "Shipment <barcode>.pdf", and a non-empty file shows that
    // the PDF was written.
    java.io.File pdf = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
        android.os.Environment.DIRECTORY_DOWNLOADS), "Shipment " + barcode + ".pdf");
    assertTrue(pdf.length() > 0);
  }

  @Test
  public void aLabelThatCannotBeSavedIsReported() {
    ApplyActivity apply = openApply();
    // A document needs no sizes, so the first submit goes straight to the sender.
    visible(apply, R.id.document_button).findViewById(R.id.button).performClick();
    submit(apply);
    toPrice(apply);
    submit(apply);
    Harness.until(apply::isFinishing);
    ApplySuccessActivity success = open(apply, ApplySuccessActivity.class);
    String barcode = ((TextView) success.findViewById(R.id.package_barcode)).getText().toString();
    // mkdirs puts a directory where the label file would go, so saving it fails. The assertTrue
    // makes sure the directory was created.
    assertTrue(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(      // the file's place is taken
        android.os.Environment.DIRECTORY_DOWNLOADS), "Shipment " + barcode + ".pdf").mkdirs());
    success.findViewById(R.id.download_button).performClick();
    PostalLabelPdfActivity label = open(success, PostalLabelPdfActivity.class);
    // The failure screen shows close_button and no pdf_view.
    Harness.until(() -> label.findViewById(R.id.close_button) != null);
    assertTrue(label.findViewById(R.id.pdf_view) == null);
  }

  @Test
  public void documentsWithReturnGetTheirDocumentBackAndTheLabelIsShared() throws Exception {
    ApplyActivity apply = openApply();
    visible(apply, R.id.document_button).findViewById(R.id.button).performClick();
    submit(apply);
    toPrice(apply);
    // The checkbox is compound: the click goes to its inner layout, and ticking it reloads the
    // price. That is why the test waits for the cost again.
    visible(apply, R.id.document_back_checkbox).findViewById(R.id.layout).performClick();
    Harness.until(() -> visible(apply, R.id.service_cost_textview) != null);
    submit(apply);
    Harness.until(apply::isFinishing);
    ApplySuccessActivity success = open(apply, ApplySuccessActivity.class);
    String barcode = ((TextView) success.findViewById(R.id.package_barcode)).getText().toString();
    // The stored shipment, read by its barcode, must have its document sent back to the sender's
    // own address.
    org.json.JSONObject stored = LoginTest.call("GET", "/ecom/0.0.1/shipments/barcode/" + barcode, null);
    assertEquals("DOCUMENT", stored.getString("type"));
    assertTrue(stored.getBoolean("documentBack"));
    assertEquals(stored.get("senderAddressId"), stored.get("documentBackRecipientAddressId"));

    // Share: the label goes out through the file provider. A device's shared storage holds
    // Downloads (the same place as StampTest's, as the file provider keeps the roots it found first).
    java.nio.file.Path storage = java.nio.file.Paths.get("target/external-storage").toAbsolutePath();
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
    org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    success.findViewById(R.id.share_button).performClick();
    // Sharing starts a chooser asynchronously. The SEND intent is wrapped in the chooser's
    // EXTRA_INTENT, and the file URI sits in its EXTRA_STREAM.
    Harness.until(() -> shadowOf(success).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(success).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("ua.valretor.android.app.ui.GenericFileProvider", uri.getAuthority());
    assertTrue(uri.getPath().endsWith("Shipment " + barcode + ".pdf"));
    // The shared URI's file is read from the redirected storage's Download folder, as ISO-8859-1
    // so the PDF's text can be searched.
    String label = new String(java.nio.file.Files.readAllBytes(storage.resolve("Download/Shipment " + barcode + ".pdf")),
        java.nio.charset.StandardCharsets.ISO_8859_1);
    assertTrue(label, label.contains("Document back"));
  }

  /** A logged-in sender's parcel goes into the client's group; paying it by card shows it with its sum and is declined. */
  @Test
  public void aLoggedInSendersShipmentGoesIntoAGroupAndIsPaidByCard() throws Exception {
    Harness.host();
    android.app.Application app = RuntimeEnvironment.getApplication();
    // A new client with its own group, so that the group list and shipment are this test's alone.
    String[] client = client();
    ua.valretor.android.app.model.Profile.setUserId(client[0], app);
    Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Harness.until(() -> home.findViewById(R.id.tiles_block) != null);
    home.findViewById(R.id.apply_tile).performClick();
    ApplyActivity apply = open(home, ApplyActivity.class);
    // The standard type is picked before the parcel fields are filled.
    visible(apply, R.id.standard_button).findViewById(R.id.button).performClick();
    parcel(apply, "1", "30", "20", "10");
    submit(apply);
    // The sender and the sender's address come from the profile.
    Harness.until(() -> visible(apply, R.id.surname_field) != null);
    assertEquals("Коваль", ((TextView) visible(apply, R.id.surname_field)).getText().toString());
    submit(apply);
    Harness.until(() -> visible(apply, R.id.house_field) != null
        && ((TextView) visible(apply, R.id.street_selector)).getText().length() > 0);
    // client() gives the client addressId 1, whose house the prefilled address form shows as 15.
    // The test waits until the street has also loaded.
    assertEquals("15", ((TextView) visible(apply, R.id.house_field)).getText().toString());
    submit(apply);
    receiverToPrice(apply);
    submit(apply);

    // The client's groups of this type: the shipment goes into the one picked.
    Harness.until(() -> visible(apply, R.id.rvFolders) != null && Harness.texts(visible(apply, R.id.rvFolders)).contains("Мої відправлення"));
    androidx.recyclerview.widget.RecyclerView folders = (androidx.recyclerview.widget.RecyclerView) visible(apply, R.id.rvFolders);
    folders.getChildAt(0).performClick();
    Harness.until(apply::isFinishing);
    ApplySuccessActivity success = open(apply, ApplySuccessActivity.class);
    String barcode = ((TextView) success.findViewById(R.id.package_barcode)).getText().toString();
    org.json.JSONObject stored = LoginTest.call("GET", "/ecom/0.0.1/shipments/barcode/" + barcode, null);
    // The shipment was filed in the group that client() created.
    assertEquals(client[1], stored.getString("shipmentGroupUuid"));

    // Pay by card: the shipment with its price and the sum; the billing stand-in declines it.
    success.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    BeforePaymentActivity pay = open(success, BeforePaymentActivity.class);
    Harness.until(() -> ((TextView) pay.findViewById(R.id.total_price)).length() > 0);
    String shown = Harness.texts(pay.findViewById(R.id.content_container));
    // The payment page lists the barcode and the sum, formatted through amount_of_payment from the
    // stored deliveryPrice.
    assertTrue(shown, shown.contains(barcode) && shown.contains(pay.getString(R.string.amount_of_payment, stored.get("deliveryPrice").toString())));
    submit(pay);
    Harness.until(() -> visible(pay, R.id.error_textview) != null);
    // The payment is expected to fail, with a message that starts with "Payment declined".
    assertTrue(((TextView) visible(pay, R.id.error_textview)).getText().toString().startsWith("Payment declined"));
  }

  @Test
  public void aSignedInSendersPhoneIsTheOneTheServerHolds() {
    Harness.host();
    ua.valretor.android.app.model.Profile.setUserId(DEMO, RuntimeEnvironment.getApplication());
    Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Harness.until(() -> home.findViewById(R.id.tiles_block) != null);
    home.findViewById(R.id.apply_tile).performClick();
    ApplyActivity apply = open(home, ApplyActivity.class);
    parcel(apply, "1", "30", "20", "10");
    submit(apply);
    // The signed-in sender's phone loads asynchronously, so the test waits for text before
    // comparing.
    Harness.until(() -> visible(apply, R.id.phone_field) != null && ((TextView) visible(apply, R.id.phone_field)).getText().length() > 0);
    assertEquals("501234567", ((TextView) visible(apply, R.id.phone_field)).getText().toString());
    // The country code is shown apart, in mask_textview beside the field, and the field itself
    // holds only the nine digits after it.
    assertEquals("+380", ((TextView) ((View) visible(apply, R.id.phone_field).getParent()).findViewById(R.id.mask_textview)).getText().toString());
  }

  @Test
  public void editingAShipmentFromMyShipmentsReopensTheFlowFilledIn() throws Exception {
    Harness.host();
    android.app.Application app = RuntimeEnvironment.getApplication();
    // A shipment the client made earlier, in its group.
    String to = LoginTest.call("POST", "/ecom/0.0.1/addresses", "{\"postcode\":\"79000\"}").getString("id");
    String receiver = LoginTest.call("POST", "/ecom/0.0.1/clients", "{\"type\":\"INDIVIDUAL\",\"firstName\":\"Іван\","
        + "\"middleName\":\"Олегович\",\"lastName\":\"Мельник\",\"phoneNumber\":\"+380501112233\",\"addressId\":" + to + "}").getString("uuid");
    String[] client = client();
    org.json.JSONObject made = LoginTest.call("POST", "/ecom/0.0.1/shipments", "{\"type\":\"STANDARD\",\"sender\":{\"uuid\":\"" + client[0]
        + "\"},\"recipient\":{\"uuid\":\"" + receiver + "\"},\"senderAddressId\":1,\"recipientAddressId\":" + to
        + ",\"deliveryType\":\"W2W\",\"onFailReceiveType\":\"RETURN\",\"parcels\":[{\"weight\":1500,\"length\":30,\"width\":20,\"height\":10}]}");
    String uuid = made.getString("uuid"), barcode = made.getString("barcode");
    try {
      LoginTest.call("PUT", "/ecom/0.0.1/shipment-groups/" + client[1] + "/shipments", "[\"" + uuid + "\"]");
    } catch (org.json.JSONException anArray) {
      // the answer is a list of the shipments added
    }
    // Signs in only after the shipment exists, so My shipments loads it.
    ua.valretor.android.app.model.Profile.setUserId(client[0], app);

    // My shipments, created, standard, the group, the shipment's menu: edit.
    Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Harness.until(() -> home.findViewById(R.id.tiles_block) != null);
    home.findViewById(R.id.my_dispatches_tile).performClick();
    Activity mine = open(home, ua.valretor.android.app.ui.main.myshipments.MyShipmentsActivity.class);
    ((android.view.SwitchView) mine.findViewById(R.id.switchview)).switchToChild(1);
    mine.findViewById(R.id.rlStandart).performClick();
    // laidOut measures again on every poll, so rows that arrive later are created and seen.
    Harness.until(() -> Harness.texts(laidOut(mine, R.id.rvData)).contains("Мої відправлення"));
    // The first row is the group, and opening it lists its shipments, including this barcode.
    laidOut(mine, R.id.rvData).getChildAt(0).performClick();
    Harness.until(() -> Harness.texts(laidOut(mine, R.id.rvData)).contains(barcode));
    laidOut(mine, R.id.rvData).getChildAt(0).findViewById(R.id.menu_button).performClick();
    // The row's menu is a PopupWindow, found through the application's shadow, and its edit entry
    // starts ApplyActivity.
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_edit).performClick();
    // Skips other started activities until ApplyActivity is queued, and leaves it there for open.
    Harness.until(() -> started(mine, ApplyActivity.class));
    ApplyActivity apply = open(mine, ApplyActivity.class);

    // Each step shows what the shipment holds; a new weight goes to the server.
    Harness.until(() -> visible(apply, R.id.weight_field) != null);
    // The stored 1500 g comes back as 1.5 in the kg field, and the 2 typed here is later stored as
    // 2000.
    assertEquals("1.5", ((TextView) visible(apply, R.id.weight_field)).getText().toString());
    type(apply, R.id.weight_field, "2");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.surname_field) != null);
    assertEquals("Коваль", ((TextView) visible(apply, R.id.surname_field)).getText().toString());
    submit(apply);
    Harness.until(() -> visible(apply, R.id.house_field) != null
        && ((TextView) visible(apply, R.id.street_selector)).getText().length() > 0);
    submit(apply);
    // title_role marks the receiver step, which shows the receiver's surname, Мельник.
    Harness.until(() -> visible(apply, R.id.title_role) != null);
    assertEquals("Мельник", ((TextView) visible(apply, R.id.surname_field)).getText().toString());
    submit(apply);
    // index_radiobutton marks the receiver's address step, prefilled with the post code 79000.
    Harness.until(() -> visible(apply, R.id.index_radiobutton) != null);
    assertEquals("79000", ((TextView) visible(apply, R.id.postcode_field)).getText().toString());
    // The hidden address form, given the same post code, enables the button when it has loaded,
    // which can be before the post code's own lookup ends: a user's pace, then the post code again.
    long later = System.currentTimeMillis() + 1500;
    Harness.until(() -> System.currentTimeMillis() > later);
    type(apply, R.id.postcode_field, "79000");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.return_radiobutton) != null);
    submit(apply);
    Harness.until(() -> visible(apply, R.id.service_cost_textview) != null);
    submit(apply);
    Harness.until(apply::isFinishing);
    ApplySuccessActivity success = open(apply, ApplySuccessActivity.class);
    // An edit ends with the success_edited text, and the stored shipment keeps its barcode with
    // the new weight.
    assertEquals(app.getString(R.string.success_edited), ((TextView) success.findViewById(R.id.success_formed)).getText().toString());
    org.json.JSONObject stored = LoginTest.call("GET", "/ecom/0.0.1/shipments/" + uuid, null);
    assertEquals(barcode, stored.getString("barcode"));
    assertEquals(2000, stored.getInt("weight"));
  }

  /** Whether `from` has started an activity of this type (other starts, such as the onboarding, skipped). */
  static boolean started(Activity from, Class<? extends Activity> type) {
    // Peeks at the queue and drops each intent that starts another class. The first match stays
    // queued, so a following open can take it.
    Intent next = shadowOf(from).peekNextStartedActivity();
    while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
      shadowOf(from).getNextStartedActivity();
      next = shadowOf(from).peekNextStartedActivity();
    }
    return next != null;
  }

  /**
   * A RecyclerView creates its rows only in layout, so this measures and lays it out at exactly
   * 480 × 800 before it is read. Rows beyond that height are not created.
   */
  static androidx.recyclerview.widget.RecyclerView laidOut(Activity a, int id) {
    androidx.recyclerview.widget.RecyclerView rv = a.findViewById(id);
    rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 480, 800);
    return rv;
  }

  /** A client of its own (the tests share the fake server): [uuid, its group of standard shipments]. */
  static String[] client() throws Exception {
    // Two POSTs: an individual client with addressId 1, then a STANDARD group named "Мої
    // відправлення" for that client. The result holds the client's uuid first and the group's uuid
    // second.
    String uuid = LoginTest.call("POST", "/ecom/0.0.1/clients", "{\"type\":\"INDIVIDUAL\",\"firstName\":\"Олена\","
        + "\"middleName\":\"Петрівна\",\"lastName\":\"Коваль\",\"phoneNumber\":\"+380671234567\",\"addressId\":1}").getString("uuid");
    return new String[] {uuid, LoginTest.call("POST", "/ecom/0.0.1/shipment-groups", "{\"name\":\"Мої відправлення\",\"clientUuid\":\""
        + uuid + "\",\"type\":\"STANDARD\"}").getString("uuid")};
  }

  /** Sender, its address, receiver, its address and on-receive-failed, as a guest fills them in, up to the price. */
  static void toPrice(ApplyActivity apply) {
    // Submits the receiver's post code 79000, passes the on-receive-failed step marked by
    // return_radiobutton, and stops when the price shows in service_cost_textview.
    toReceiverPostcode(apply, "79000");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.return_radiobutton) != null);
    submit(apply);
    Harness.until(() -> visible(apply, R.id.service_cost_textview) != null);
  }

  /** Sender, its address and the receiver, as a guest fills them in, to a post office's post code. */
  static void toReceiverPostcode(ApplyActivity apply, String postcode) {
    // A guest's sender form starts empty, so all names and a nine-digit phone are typed.
    Harness.until(() -> visible(apply, R.id.surname_field) != null);
    type(apply, R.id.surname_field, "Коваль");
    type(apply, R.id.firstname_field, "Олена");
    type(apply, R.id.patronymic_field, "Петрівна");
    type(apply, R.id.phone_field, "671234567");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.house_field) != null);
    // The sender's post code 01001 fills the street through a lookup. House number 5 is typed only
    // after that, since the street selector must hold text first.
    type(apply, R.id.postcode_field, "01001");
    Harness.until(() -> ((TextView) visible(apply, R.id.street_selector)).getText().length() > 0);
    type(apply, R.id.house_field, "5");
    submit(apply);
    receiver(apply);
    // The receiver's post code is typed but not submitted, so each caller decides what the next
    // submit checks.
    type(apply, R.id.postcode_field, postcode);
  }

  /** The receiver, its post office's post code and on-receive-failed, up to the price. */
  static void receiverToPrice(ApplyActivity apply) {
    // Same as toPrice without the sender steps, for a signed-in sender whose steps are prefilled.
    receiver(apply);
    type(apply, R.id.postcode_field, "79000");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.return_radiobutton) != null);
    submit(apply);
    Harness.until(() -> visible(apply, R.id.service_cost_textview) != null);
  }

  /** The receiver, up to its address. */
  static void receiver(ApplyActivity apply) {
    // Waits for title_role, the receiver step's marker, and ends once index_radiobutton shows that
    // the address step is open.
    Harness.until(() -> visible(apply, R.id.title_role) != null);
    type(apply, R.id.surname_field, "Мельник");
    type(apply, R.id.firstname_field, "Іван");
    type(apply, R.id.patronymic_field, "Олегович");
    type(apply, R.id.phone_field, "501112233");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.index_radiobutton) != null);
  }

  /** A parcel with a side over 70 cm to a mobile office's post code: a warning offers the map. */
  @Test
  public void aParcelTooLongForAMobileOfficeOffersTheOfficesMap() {
    ApplyActivity apply = openApply();
    // A side of 80 cm, over the 70 cm that the javadoc gives for a mobile office.
    parcel(apply, "2", "80", "20", "10");
    submit(apply);
    toReceiverPostcode(apply, "08720");
    // The warning is a ShowDialogMapFragment added to the fragment manager, found by its type.
    Harness.until(() -> apply.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShowDialogMapFragment));
    apply.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShowDialogMapFragment)
        .findFirst().get().requireView().findViewById(R.id.on_map_button).performClick();
    // Its map button starts OfficesActivity.
    assertTrue(started(apply, ua.valretor.android.app.ui.activity.offices.OfficesActivity.class));
  }

  @Test
  public void formsRefuseAMissingNameAMalformedPhoneAndAnUnknownPostcode() {
    ApplyActivity apply = openApply();
    // Submitting the default parcel with no weight flags weight_field.
    submit(apply);
    assertTrue(((EditText) visible(apply, R.id.weight_field)).getErrorState());
    visible(apply, R.id.document_button).findViewById(R.id.button).performClick();
    submit(apply);
    Harness.until(() -> visible(apply, R.id.surname_field) != null);
    type(apply, R.id.firstname_field, "Олена");
    type(apply, R.id.patronymic_field, "Петрівна");
    // A five-digit phone, with no surname: the step is refused, so house_field never appears.
    type(apply, R.id.phone_field, "67123");
    submit(apply);
    assertEquals(null, visible(apply, R.id.house_field));
    type(apply, R.id.surname_field, "Коваль");
    type(apply, R.id.phone_field, "671234567");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.house_field) != null);
    // 99999 is a post code that the lookup does not know. The step stays, and the city stays
    // empty.
    type(apply, R.id.postcode_field, "99999");
    type(apply, R.id.house_field, "5");
    submit(apply);
    assertEquals(null, visible(apply, R.id.title_role));
    assertEquals("", ((TextView) visible(apply, R.id.city_selector)).getText().toString());

    // The receiver's forms refuse the same.
    type(apply, R.id.postcode_field, "01001");
    Harness.until(() -> ((TextView) visible(apply, R.id.street_selector)).getText().length() > 0);
    type(apply, R.id.house_field, "5");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.title_role) != null);
    type(apply, R.id.firstname_field, "Іван");
    type(apply, R.id.patronymic_field, "Олегович");
    type(apply, R.id.phone_field, "501112233");
    submit(apply);
    assertEquals(null, visible(apply, R.id.index_radiobutton));
    type(apply, R.id.surname_field, "Мельник");
    // The receiver is refused the same way, first with no surname and then with a five-digit
    // phone.
    type(apply, R.id.phone_field, "50111");
    submit(apply);
    assertEquals(null, visible(apply, R.id.index_radiobutton));
    type(apply, R.id.phone_field, "501112233");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.index_radiobutton) != null);
    // A post code the classifier doesn't know: the button keeps waiting and lets no tap through.
    type(apply, R.id.postcode_field, "99999");
    // The test waits one wall-clock second for the lookup, then checks that the waiting layout
    // still shows and that a tap gets nowhere.
    long later = System.currentTimeMillis() + 1000;
    Harness.until(() -> System.currentTimeMillis() > later);
    View next = visible(apply, R.id.submit_button);
    assertEquals(View.VISIBLE, next.findViewById(R.id.waiting_layout).getVisibility());
    next.findViewById(R.id.button).performClick();
    Harness.until(() -> true);
    assertEquals(null, visible(apply, R.id.return_radiobutton));
  }

  /** A declared price ticked but left empty: the send fails on screen and the button can be tapped again. */
  @Test
  public void aTickedEmptyDeclaredPriceLeavesTheButtonUsable() {
    ApplyActivity apply = openApply();
    parcel(apply, "2", "30", "20", "10");
    submit(apply);
    toPrice(apply);
    // The declared price is ticked with no amount, and the send then fails on screen.
    visible(apply, R.id.declared_price_checkbox).findViewById(R.id.layout).performClick();   // ticked, no amount
    submit(apply);
    View button = visible(apply, R.id.submit_button);
    // The check passes once the waiting layout hides after the failed send, with the activity
    // still open on the same step.
    Harness.until(() -> button.findViewById(R.id.waiting_layout).getVisibility() != View.VISIBLE);
    assertTrue(!apply.isFinishing() && visible(apply, R.id.declared_price_checkbox) != null);
  }

  /** The sender's phone written with dots keeps its digits; a post code lookup that can't reach the server disables the button. */
  @Test
  public void aPhoneWithDotsIsTakenAndAFailedPostcodeLookupDisablesTheButton() throws Exception {
    ApplyActivity apply = openApply();
    visible(apply, R.id.document_button).findViewById(R.id.button).performClick();
    submit(apply);
    Harness.until(() -> visible(apply, R.id.surname_field) != null);
    type(apply, R.id.surname_field, "Коваль");
    type(apply, R.id.firstname_field, "Олена");
    type(apply, R.id.patronymic_field, "Петрівна");
    type(apply, R.id.phone_field, "067.123.45.67");
    assertEquals("671234567", ((TextView) visible(apply, R.id.phone_field)).getText().toString());
    submit(apply);
    Harness.until(() -> visible(apply, R.id.house_field) != null);
    // With the server down, the post code lookup fails: the field shows an error and the button
    // dims to 0.5.
    Harness.serverDown();
    try {
      type(apply, R.id.postcode_field, "01001");
      Harness.until(() -> ((EditText) visible(apply, R.id.postcode_field)).getErrorState());
      assertEquals(0.5f, visible(apply, R.id.submit_button).findViewById(R.id.button).getAlpha(), 0);
    } finally {
      // The finally block calls Harness.host() again, so later tests get their server back even
      // when an assertion fails.
      Harness.host();
    }
  }

  static View visible(Activity a, int id) {
    // Starts the search at the window's decor view, so views in every fragment are found.
    return visible(a.getWindow().getDecorView(), id);
  }

  @Test
  public void smartBoxFromItsControllerToSuccess() {
    ApplyActivity apply = smartBox();
    // The full DEMO id passes the user-id check that the refusal test fails with its first eight
    // characters.
    type(apply, R.id.user_id_code, DEMO);
    submit(apply);
    Harness.until(() -> visible(apply, R.id.smartbox_expandable_list_view) != null);
    submit(apply);
    Harness.until(() -> visible(apply, R.id.receiver_expandable_list) != null);
    type(apply, R.id.surname_field, "Мельник");
    type(apply, R.id.firstname_field, "Іван");
    type(apply, R.id.patronymic_field, "Олегович");
    type(apply, R.id.phone_field, "501112233");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.house_field) != null);
    ((TextView) visible(apply, R.id.address_input_layout).findViewById(R.id.postcode_field)).setText("79007");
    Harness.until(() -> ((TextView) visible(apply, R.id.street_selector)).getText().length() > 0);
    type(apply, R.id.house_field, "7");
    submit(apply);
    // The test waits for a started activity rather than for finishing, then opens the success
    // screen.
    Harness.until(() -> shadowOf(apply).peekNextStartedActivity() != null);
    ApplySuccessActivity success = open(apply, ApplySuccessActivity.class);
    assertEquals(13, ((TextView) success.findViewById(R.id.package_barcode)).getText().length());
    // A smart-box shipment gets the same domestic label screen.
    success.findViewById(R.id.download_button).performClick(); // its domestic label
    PostalLabelPdfActivity label = open(success, PostalLabelPdfActivity.class);
    Harness.until(() -> label.findViewById(R.id.pdf_view) != null);
  }

  @Test
  public void smartBoxRefusesAShortUserIdAndAnUnknownCode() {
    ApplyActivity apply = smartBox();
    // Only the first eight characters of the id: refused, and no smart-box list appears.
    type(apply, R.id.user_id_code, "0f8fad5b");
    submit(apply);
    assertTrue(((EditText) visible(apply, R.id.user_id_code)).getErrorState());
    assertEquals(null, visible(apply, R.id.smartbox_expandable_list_view));

    type(apply, R.id.user_id_code, DEMO);
    // activate_code_button reveals the activation code field. An unknown code makes the server's
    // error show in error_textview.
    visible(apply, R.id.activate_code_button).performClick();
    type(apply, R.id.activation_code_field, "XXX0000000000");
    submit(apply);
    Harness.until(() -> visible(apply, R.id.error_textview) != null);
    assertEquals("Smart box with code XXX0000000000 not found",
        ((TextView) visible(apply, R.id.error_textview)).getText().toString());
  }

  static final String DEMO = "0f8fad5b-d9cb-469f-a165-70867728950e";

  /** ApplyActivity as the apply tile opens it, on the fake server. */
  static ApplyActivity openApply() {
    // The same build as SendAbroadTest.open: the host first, then ApplyActivity started by an
    // explicit intent.
    Harness.host();
    return Robolectric.buildActivity(ApplyActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class)).setup().get();
  }

  /** ApplyActivity as the apply tile opens it, with the smart-box controller in the Ukraine tab. */
  static ApplyActivity smartBox() {
    ApplyActivity apply = openApply();
    UkraineLayout ukraine = apply.findViewById(R.id.ukraine_layout);
    // Swaps the Ukraine tab's controller for ActivateCodeLayoutController, tied to that tab's
    // submit button.
    ukraine.setLayoutController(new ActivateCodeLayoutController(apply, ukraine.findViewById(R.id.submit_button)));
    return apply;
  }

  /** The last activity of this type that `from` started (other starts, such as the onboarding, skipped). */
  static <T extends Activity> T open(Activity from, Class<T> type) {
    // Takes intents from the queue one by one, dropping those of other classes, and builds the
    // first one that matches. Each intent taken is removed, so a second call finds only later
    // starts.
    Intent intent;
    do {
      intent = shadowOf(from).getNextStartedActivity();
    } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
    // Fails with the class's name when the queue runs out without a match.
    assertTrue("no " + type.getSimpleName() + " started", intent != null);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The parcel's weight in kg and its sides in cm. */
  static void parcel(Activity a, String kg, String length, String width, String height) {
    // Note the order of the parameters: kg, then length, width and height.
    type(a, R.id.weight_field, kg);
    type(a, R.id.length_field, length);
    type(a, R.id.width_field, width);
    type(a, R.id.height_field, height);
  }

  static void type(Activity a, int id, String text) {
    ((TextView) visible(a, id)).setText(text);
    // Every typed value is followed by a Harness.until whose condition already holds, before the
    // next step runs.
    Harness.until(() -> true);
  }

  static void submit(Activity a) {
    View button = visible(a, R.id.submit_button);
    // The test waits until the button's waiting layout is hidden, since a tap made while it shows
    // gets nowhere, as the unknown-post-code test shows.
    Harness.until(() -> button.findViewById(R.id.waiting_layout).getVisibility() != View.VISIBLE);
    button.findViewById(R.id.button).performClick();
  }

  static View visible(View root, int id) {
    // Returns null at the first view that is not VISIBLE, so nothing beneath a hidden parent is
    // found, even if it is itself VISIBLE.
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root.getId() == id) return root;
    // A pre-order search in child order. Where an id repeats, as phone_field does inside
    // PhoneInputLayout, the first visible view with it wins.
    if (root instanceof android.view.ViewGroup) {
      android.view.ViewGroup g = (android.view.ViewGroup) root;
      for (int i = 0; i < g.getChildCount(); i++) {
        View v = visible(g.getChildAt(i), id);
        if (v != null) return v;
      }
    }
    return null;
  }
}
