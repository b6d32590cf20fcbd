/*
 * Exercises the My shipments screen end to end against the fake server returned by Harness.host().
 * Each test seeds server data through call, which speaks HTTP directly as another client would,
 * then sets the user id and opens the screen from the home tile via open. Lists are read through
 * list, which forces a layout so that rows exist, and confirmation dialogs are accepted through
 * confirm. The main test walks favourites, the created-shipments folders, payment selection, row
 * actions and deletion in one sequence, so each step depends on the state the earlier steps leave.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.SwitchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.apply.PostalLabelPdfActivity;
import ua.valretor.android.app.ui.main.tracking.TrackingActivity;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.main.myshipments.BeforePaymentActivity;
import ua.valretor.android.app.ui.main.myshipments.MyShipmentsActivity;
import ua.valretor.android.app.ui.main.myshipments.ShipInFolderAdapter;

/** My shipments (job 12): favourites, the client's created shipments with payment status, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyShipmentsTest {
  /**
   * Client and group ids used both in the seeded server data and in Profile.setUserId; the first
   * test puts its two shipments into GROUP.
   */
  static final String CLIENT = "0f8fad5b-d9cb-469f-a165-70867728950e";
  static final String GROUP = "6f1c2a9e-3b7d-4c55-9a0e-2f4b8d1e7a10";

  /** A request to the fake server as another client of it would send (the shipment the user created earlier). */
  static String call(String method, String path, String body) throws Exception {
    // The URL is the fake server's base address plus a fixed API prefix, so path is relative, for
    // example shipments/{uuid} or shipment-groups/{uuid}/shipments.
    HttpURLConnection c = (HttpURLConnection) new URL(Harness.host().baseUrl() + "/ecom/0.0.1/" + path).openConnection();
    c.setRequestMethod(method);
    c.setRequestProperty("Content-Type", "application/json");
    // An empty body sends no request body, which is how the GET check is made; setDoOutput has to
    // come before getOutputStream.
    if (!body.isEmpty()) {
      c.setDoOutput(true);
      try (OutputStream o = c.getOutputStream()) {
        o.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    // For a 404 reply, HttpURLConnection.getInputStream throws FileNotFoundException, and the
    // delete check relies on that to spot a removed shipment.
    return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  /**
   * Launches home through StartTest, taps the My dispatches tile and returns the activity that tap
   * started, obtained through Harness.next.
   */
  static MyShipmentsActivity open() {
    Activity home = StartTest.launch();
    home.findViewById(R.id.my_dispatches_tile).performClick();
    return Harness.next(home, MyShipmentsActivity.class);
  }

  /**
   * Measures and lays out the RecyclerView at a fixed 480 by 800 pixels, because without a layout
   * pass the list creates no child views and getChildAt or text reads would find nothing. It is
   * called again before each read so that rows bound since the last call are present.
   */
  static RecyclerView list(Activity a, int id) {
    RecyclerView rv = a.findViewById(id);
    rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 480, 800);
    return rv;
  }

  /** Confirms the open ConfirmCancelDialogFragment. */
  static void confirm(MyShipmentsActivity a) {
    // Idles the main looper first so the dialog fragment's pending transaction is committed before
    // the lookup by tag, and idles again after the click so the confirmed action runs.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    DialogFragment ask = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ConfirmCancelDialog");
    assertEquals("Підтвердити", Harness.texts(ask.requireView().findViewById(R.id.submit)).trim());
    ask.requireView().findViewById(R.id.submit).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  @Test
  public void favouritesAndCreatedShipmentsWithPaymentStatusEditAndDelete() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Seeds two standard shipments, 500 g and 700 g, with CLIENT as both sender and recipient. The
    // first one's barcode is reused for the favourite, the payment set and the 404 check.
    JSONObject created = new JSONObject(call("POST", "shipments", "{\"type\":\"STANDARD\",\"sender\":{\"uuid\":\"" + CLIENT
        + "\"},\"recipient\":{\"uuid\":\"" + CLIENT + "\"},\"parcels\":[{\"weight\":500}]}"));
    String barcode = created.getString("barcode");
    JSONObject second = new JSONObject(call("POST", "shipments", "{\"type\":\"STANDARD\",\"sender\":{\"uuid\":\"" + CLIENT
        + "\"},\"recipient\":{\"uuid\":\"" + CLIENT + "\"},\"parcels\":[{\"weight\":700}]}"));
    // Puts both new shipments, by uuid, into GROUP so that the folder lists exactly two unpaid
    // shipments.
    call("PUT", "shipment-groups/" + GROUP + "/shipments", "[\"" + created.getString("uuid") + "\",\"" + second.getString("uuid") + "\"]");
    // With a user id set, the created tab can load server groups; the first barcode is also saved
    // locally as a favourite.
    Profile.setUserId(CLIENT, app);
    Shipment.addToFavorites(app, barcode);

    MyShipmentsActivity a = open();
    // Favourites: the saved shipment, its route refreshed from the server.
    Harness.until(() -> Harness.texts(list(a, R.id.rvItems)).contains("Київ - Київ"));

    // Created: post type → the client's group → its shipments with their payment status.
    ((SwitchView) a.findViewById(R.id.switchview)).switchToChild(1);
    // Picks the standard post type, which lists the client's folders.
    a.findViewById(R.id.rlStandart).performClick();
    Harness.until(() -> Harness.texts(list(a, R.id.rvData)).contains("Мої відправлення"));
    // Opens the first folder row, after which its shipments load with their payment status.
    list(a, R.id.rvData).getChildAt(0).performClick();
    Harness.until(() -> Harness.texts(list(a, R.id.rvData)).contains("Очікує оплати"));
    assertEquals(View.VISIBLE, a.findViewById(R.id.payOpenChooseButton).getVisibility());
    assertTrue(Harness.texts(list(a, R.id.rvData)).contains(barcode));

    // getNextStartedActivity removes each queued intent, so this loop empties the queue and later
    // assertions see only activities started after this point.
    while (shadowOf(a).getNextStartedActivity() != null) { }
    // Pay, one unpaid shipment's box: one chosen of the two unpaid.
    a.findViewById(R.id.payOpenChooseButton).performClick();
    // The first row's checkbox container; the click below goes to its first child, which gives 1
    // chosen of 2 unpaid.
    ViewGroup box = list(a, R.id.rvData).getChildAt(0).findViewById(R.id.checkboxShipmentsPay);
    Harness.until(() -> box.getVisibility() == View.VISIBLE);
    box.getChildAt(0).performClick();
    View chosen = a.findViewById(R.id.chosenNumberLayout);
    assertTrue(Harness.texts(chosen).contains("Обрано 1 з 2"));
    // A tap on the other row's text ticks that row: its own state, not the last toggled one.
    list(a, R.id.rvData).getChildAt(1).findViewById(R.id.name_textview).performClick();
    // Checks row 1's own box, which shows that the tap changed that row and not the last toggled
    // one.
    assertTrue(list(a, R.id.rvData).getChildAt(1).findViewById(R.id.checkboxShipmentsPay).isSelected());
    assertTrue(Harness.texts(chosen).contains("Обрано 2 з 2"));
    // "Select all unpaid" ticks both; next: the screen before the card payment page, for both.
    chosen.findViewById(R.id.layout).performClick();
    assertTrue(Harness.texts(chosen).contains("Обрано 2 з 2"));
    for (int i = 0; i < 2; i++) {
      assertTrue(list(a, R.id.rvData).getChildAt(i).findViewById(R.id.checkboxShipmentsPay).isSelected());
    }
    // The clickable button is nested inside the submit_button view of the tab layout.
    a.findViewById(R.id.tabMyShipmentsLayout).findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    assertEquals(BeforePaymentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    // Compared as sets, so the order of the adapter's barcode list does not matter; both seeded
    // barcodes must be present.
    assertEquals(java.util.Set.of(barcode, second.getString("barcode")), new java.util.HashSet<>(ShipInFolderAdapter.Companion.getToPayBarcodesList()));
    a.findViewById(R.id.payOpenChooseButton).performClick();
    // Row 0 is kept and reused for the label, tracking, edit and delete steps that follow.
    View row = list(a, R.id.rvData).getChildAt(0);
    // The row opens its label (after asking), and its menu the tracking.
    row.findViewById(R.id.name_textview).performClick();
    // The label screen opens only after the confirmation dialog is accepted.
    confirm(a);
    assertEquals(PostalLabelPdfActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    row.findViewById(R.id.menu_button).performClick();
    // The row menu is a PopupWindow, so its buttons are found through the application shadow's
    // latest popup and not through the activity's views.
    shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.button_track).performClick();
    assertEquals(TrackingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    // Edit opens the send flow with the shipment filled in.
    row.findViewById(R.id.menu_button).performClick();
    PopupWindow menu = shadowOf((android.app.Application) app).getLatestPopupWindow();
    menu.getContentView().findViewById(R.id.button_edit).performClick();
    // The edit screen starts some time after the click, so the test waits using
    // peekNextStartedActivity, which leaves the intent queued for the assertion below.
    Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    assertEquals(ApplyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    // Delete asks first, then removes it on the server and from the list.
    row.findViewById(R.id.menu_button).performClick();
    shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.button_delete).performClick();
    confirm(a);
    // Only the 700 g shipment remains in the list after the delete.
    Harness.until(() -> list(a, R.id.rvData).getAdapter().getItemCount() == 1);
    // A GET for the deleted uuid must fail with 404; any successful reply reaches the
    // AssertionError.
    try {
      call("GET", "shipments/" + created.getString("uuid"), "");
      throw new AssertionError("still on the server");
    } catch (java.io.FileNotFoundException expected) {
      // 404
    }
    // Nothing stays chosen after the delete: pay mode shows the one unpaid left, unticked.
    a.findViewById(R.id.payOpenChooseButton).performClick();
    assertFalse(list(a, R.id.rvData).getChildAt(0).findViewById(R.id.checkboxShipmentsPay).isSelected());
    // The count resets to 0 of 1: one unpaid shipment is left and none is chosen.
    assertTrue(Harness.texts(chosen).contains("Обрано 0 з 1"));
  }

  @Test
  public void anEmptyFolderEndsItsProgress() throws Exception {
    // Creates an EXPRESS group for CLIENT that holds no shipments.
    call("POST", "shipment-groups", "{\"clientUuid\":\"" + CLIENT + "\",\"name\":\"Порожня\",\"type\":\"EXPRESS\"}");
    Profile.setUserId(CLIENT, RuntimeEnvironment.getApplication());
    MyShipmentsActivity a = open();
    ((SwitchView) a.findViewById(R.id.switchview)).switchToChild(1);
    a.findViewById(R.id.rlExpress).performClick();
    Harness.until(() -> Harness.texts(list(a, R.id.rvData)).contains("Порожня"));
    list(a, R.id.rvData).getChildAt(0).performClick();
    // The pgReader progress view must end GONE even though the folder returns nothing, and the
    // list must stay empty.
    Harness.until(() -> a.findViewById(R.id.pgReader).getVisibility() == View.GONE);
    assertEquals(0, list(a, R.id.rvData).getAdapter().getItemCount());
  }

  @Test
  public void loggedOutWithNothingSavedOffersTrackingAndANewShipment() {
    MyShipmentsActivity a = open();
    // Drains the intents queued during launch so that the MainActivity assertion reads the one
    // started by bListen.
    while (shadowOf(a).getNextStartedActivity() != null) { }
    // No favourites: the prompt leads home to track one.
    assertTrue(Harness.texts(a.findViewById(R.id.rvItems).getRootView()).contains("Додавайте відправлення до обраного"));
    a.findViewById(R.id.bListen).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    // Logged out: no post types, no server groups; the new-shipment button opens the send flow.
    assertEquals(View.GONE, a.findViewById(R.id.postType).getVisibility());
    a.findViewById(R.id.bNewShip).performClick();
    assertEquals(ApplyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }
}
