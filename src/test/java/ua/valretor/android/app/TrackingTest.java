/*
 * Robolectric tests track parcels from the home search bar and from the scanner, and check the
 * tracking screen's actions. home launches the app and drains every start queued at launch. search
 * finds the BarcodeSelector by a depth-first walk of the view tree, clicks it, fills or leaves the
 * selector's field, sends IME_ACTION_SEARCH, and gives Harness.until a condition that turns true
 * on a start or after 600 ms. loaded takes the started TrackingActivity and waits until a given
 * container has children. The tests cover a barcode from the clipboard, a scan cut to 13
 * characters, and an unknown barcode plus four malformed ones that start nothing.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.valretor.android.app.model.BarcodeSearchHistory;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.activity.SelectorActivity;
import ua.valretor.android.app.ui.main.myshipments.ShowBarcodeActivity;
import ua.valretor.android.app.ui.main.tracking.BarcodeScannerActivity;
import ua.valretor.android.app.ui.main.tracking.BarcodeSelector;
import ua.valretor.android.app.ui.main.tracking.ChangeNameActivity;
import ua.valretor.android.app.ui.main.tracking.TrackingActivity;
import ua.valretor.android.app.ui.view.EditText;

/** Jobs 2 and 3: track a parcel from the home search bar, and scan one. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

  /** The home screen, the onboarding over it left aside. */
  static Activity home() {
    Activity home = StartTest.launch();
    // Empties the started-activity queue, so later reads see only what the test itself starts.
    while (shadowOf(home).getNextStartedActivity() != null) {
    }
    return home;
  }

  /** Home search bar → selector (typed or from the clipboard) → okay; the activity it started. */
  static Activity search(Activity home, String typed) {
    find((ViewGroup) home.getWindow().getDecorView(), BarcodeSelector.class).performClick();
    SelectorActivity selector = Harness.next(home, SelectorActivity.class);
    selector.onWindowFocusChanged(true);
    EditText field = selector.findViewById(R.id.field);
    // With typed null the field is left as the selector fills it, which the clipboard test relies
    // on.
    if (typed != null) field.setText(typed);
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The condition also turns true after 600 ms, so a refused barcode, which starts nothing,
    // still lets search return.
    long end = System.currentTimeMillis() + 600;
    Harness.until(() -> shadowOf(selector).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
    return selector;
  }

  /**
   * containerId names a view whose children show that the data has arrived; each test picks a
   * container that fills in its own case.
   */
  static TrackingActivity loaded(Activity from, int containerId) {
    TrackingActivity tracking = Harness.next(from, TrackingActivity.class);
    Harness.until(() -> tracking.findViewById(containerId) != null
        && ((ViewGroup) tracking.findViewById(containerId)).getChildCount() > 0);
    return tracking;
  }

  /**
   * Depth-first in child order, returning the first match or null; the root itself is never
   * tested.
   */
  static <T extends View> T find(ViewGroup root, Class<T> type) {
    for (int i = 0; i < root.getChildCount(); i++) {
      View v = root.getChildAt(i);
      if (type.isInstance(v)) return type.cast(v);
      if (v instanceof ViewGroup) {
        T t = find((ViewGroup) v, type);
        if (t != null) return t;
      }
    }
    return null;
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void trackFromTheClipboardThenRenameFavouriteShareCopyAndShowTheBarcode() throws Exception {
    Activity home = home();
    ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip holds the barcode among other words, and the selector must take the 13-digit number
    // out of it.
    clipboard.setPrimaryClip(ClipData.newPlainText("sms", "Ваша посилка 0500012345678; дякуємо"));
    TrackingActivity tracking = loaded(search(home, null), R.id.current_item_container);

    String shown = Harness.texts(tracking.getWindow().getDecorView());
    assertTrue(shown, shown.contains("0500012345678\nЛист") && shown.contains("Прийнято у відділенні")
        && shown.contains("79000, Львів, Україна") && shown.contains("05.05.2024, 12:05:00"));
    assertEquals(0, ((ViewGroup) tracking.findViewById(R.id.last_item_container)).getChildCount()); // delivered
    // The newest search comes first in the history, and the shipment is saved under
    // files/shipments by its barcode.
    assertEquals("0500012345678", BarcodeSearchHistory.getSearchHistory(tracking)[0]);
    assertTrue(new File(tracking.getFilesDir(), "shipments/0500012345678").exists());

    // Favourites toggle: the first click adds the shipment and relabels the button, the second
    // click removes it.
    tracking.findViewById(R.id.favorites_button).performClick();
    assertEquals("В обраному", text(tracking, R.id.favorites_button_text));
    assertTrue(Shipment.isInFavorites(tracking, "0500012345678"));
    tracking.findViewById(R.id.favorites_button).performClick();
    assertFalse(Shipment.isInFavorites(tracking, "0500012345678"));

    tracking.findViewById(R.id.change_name_button).performClick();
    // The rename intent is peeked before Harness.next takes it, so the result can later be
    // delivered for that exact request.
    Intent renameIntent = shadowOf(tracking).peekNextStartedActivity();
    ChangeNameActivity rename = Harness.next(tracking, ChangeNameActivity.class);
    ((EditText) rename.findViewById(R.id.name_edittext)).setText("Подарунок мамі");
    rename.findViewById(R.id.save_button).performClick();
    // The result is handed back by hand, because Robolectric does not pass one activity's result
    // to another.
    shadowOf(tracking).receiveResult(renameIntent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
    assertEquals("Подарунок мамі", text(tracking, R.id.name_textview));
    assertEquals("0500012345678, Лист", text(tracking, R.id.description_textview));
    assertEquals("Подарунок мамі", Shipment.getCustomName(tracking, "0500012345678"));

    tracking.findViewById(R.id.share_button).performClick();
    Intent share = shadowOf(tracking).getNextStartedActivity();
    assertEquals("Відправлення з номером 0500012345678 має статус \"Вручено\"", share.getStringExtra(Intent.EXTRA_TEXT));

    // The clipboard is cleared first, so only the click on the name can put the barcode back in
    // it.
    clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    tracking.findViewById(R.id.name_textview).performClick();
    assertEquals("0500012345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    tracking.findViewById(R.id.barcodeButton).performClick();
    ShowBarcodeActivity barcode = Harness.next(tracking, ShowBarcodeActivity.class);
    assertEquals("0500012345678", text(barcode, R.id.tvName));
    assertEquals(View.GONE, barcode.findViewById(R.id.tvDelivery).getVisibility());
  }

  @Test
  public void aScanOpensTrackingWithItsFirst13Characters() throws Exception {
    Activity home = home();
    home.findViewById(R.id.scan_button).performClick();
    BarcodeScannerActivity scanner = Harness.next(home, BarcodeScannerActivity.class);
    // The scanner's callback is read from BarcodeView's private field and called directly, since
    // no camera frames arrive in the test.
    Field callback = BarcodeView.class.getDeclaredField("callback");
    callback.setAccessible(true);
    ((BarcodeCallback) callback.get(scanner.findViewById(R.id.barcode_view))).barcodeResult(
        new BarcodeResult(new Result("0500098765432 UA", null, null, BarcodeFormat.CODE_128), null));
    assertTrue(scanner.isFinishing());
    TrackingActivity tracking = loaded(scanner, R.id.last_item_container);
    assertEquals("0500098765432", tracking.getIntent().getStringExtra("barcode"));
    // Not delivered yet: the last step is shown greyed.
    assertEquals("Вручено\n", Harness.texts(tracking.findViewById(R.id.last_item_container)));
  }

  @Test
  public void unknownBarcodeShowsNoResultAndMalformedOnesAreRefused() {
    Activity home = home();
    // An unknown barcode still opens tracking, and the favourites button appearing shows the
    // screen has loaded.
    TrackingActivity tracking = loaded(search(home, "RR000000000UA"), R.id.favorites_button);
    assertTrue(text(tracking, R.id.message_textview).contains("RR000000000UA"));
    tracking.findViewById(R.id.favorites_button).performClick();
    assertTrue(Shipment.isInFavorites(tracking, "RR000000000UA"));

    // Malformed inputs: 11 digits, a letter O among the digits, a digit in the two-letter prefix,
    // and digits where the closing letters go.
    for (String bad : Arrays.asList("05000123456", "0500O12345678", "R1123456789UA", "RR12345678901")) {
      Activity selector = search(home, bad);
      // Nothing is started and the selector stays open.
      assertNull(bad, shadowOf(selector).getNextStartedActivity());
      assertFalse(bad, selector.isFinishing());
    }
    // Refused searches never enter the history, so only the one valid barcode is listed.
    assertEquals(Arrays.asList("RR000000000UA"), Arrays.asList(BarcodeSearchHistory.getSearchHistory(home)));
  }
}
