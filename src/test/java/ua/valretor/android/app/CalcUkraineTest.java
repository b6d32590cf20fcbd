/*
 * Drives CalcActivity's Ukraine tab and holds the helpers CalcAbroadTest shares. open() goes from
 * the home screen to the calculator, pick() chooses a place through SelectorActivity, and route()
 * submits Kyiv 01001 to Lviv to reach the type screen. The tests fill forms, wait with
 * Harness.until for prices on the express and standard buttons, and check the prices, the warnings
 * and the extras of the next started activity. warns() and settle() close a popup and let its
 * hiding finish before the next tap.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import ua.valretor.android.app.ui.activity.SelectorActivity;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.Slider;

/** Job 7: the price of a parcel, letter or documents within Ukraine. */
@RunWith(RobolectricTestRunner.class)
public class CalcUkraineTest {

  /** Home → calc tile → CalcActivity on its Ukraine tab. */
  static CalcActivity open() {
    // StartTest.launch gives the home activity whose tile starts the calculator.
    Activity home = StartTest.launch();
    home.findViewById(R.id.calc_tile).performClick();
    // Harness.next asserts that the started intent names CalcActivity, then builds and resumes it.
    return Harness.next(home, CalcActivity.class);
  }

  /** Types into the selector screen that `field` opens and picks the first suggestion. */
  static void pick(Activity calc, int field, String typed) {
    // The click starts SelectorActivity, which the test builds itself because Robolectric only
    // records the intent.
    calc.findViewById(field).performClick();
    SelectorActivity selector = Harness.next(calc, SelectorActivity.class);
    ((EditText) selector.findViewById(R.id.field)).setText(typed);
    ViewGroup items = selector.findViewById(R.id.items_container);
    // Suggestions arrive in the background, so the first row is awaited before it is clicked.
    Harness.until(() -> items.getChildCount() > 0);
    items.getChildAt(0).performClick();
  }

  static String price(View button) {
    // The price sits in the button's info_header_textview and is empty until computed.
    return ((TextView) button.findViewById(R.id.info_header_textview)).getText().toString();
  }

  /** CalcActivity past its first step with Kyiv 01001 → Lviv, on the type screen. */
  static CalcActivity route() {
    CalcActivity calc = open();
    pick(calc, R.id.from_selector, "01001");
    pick(calc, R.id.to_selector, "Львів");
    // Submitting the route is what moves to the package type screen awaited below.
    click(calc, R.id.submit_button);
    Harness.until(() -> calc.findViewById(R.id.package_type_buttons) != null);
    // settle() runs the main looper ahead so that any popup hiding from the route step has ended.
    settle();
    return calc;
  }

  static void click(Activity a, int id) {
    // The ids passed name containers; the pressable view is their child with the id button.
    a.findViewById(id).findViewById(R.id.button).performClick();
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static void type(Activity a, int id, String s) {
    ((EditText) a.findViewById(id)).setText(s);
  }

  /** Waits for PopupActivity's warning popup to show the given text, then closes it. */
  static void warns(Activity a, String expected) {
    // Both conditions are checked because the popup view may not exist yet, or may still show
    // earlier text.
    Harness.until(() -> a.findViewById(R.id.error_textview) != null && text(a, R.id.error_textview).equals(expected));
    // The popup is closed and allowed to settle so the next tap does not land during its hiding.
    a.findViewById(R.id.close_button).performClick();
    settle();
  }

  /** Lets PopupActivity's hiding of a popup end, as a user's next tap comes after it. */
  static void settle() {
    // idleFor advances the main looper's clock by one second, running every task posted to it
    // within that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void parcelFromKyivToLvivIsPricedAndApplied() {
    CalcActivity calc = open();
    pick(calc, R.id.from_selector, "01001");
    pick(calc, R.id.to_selector, "Львів");
    assertEquals("Львів, Львівська", ((TextView) calc.findViewById(R.id.to_selector)).getText().toString());
    calc.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    // The weight is typed next as 1,5 with a comma decimal separator, which the price comment
    // reads as 1500 g.
    Harness.until(() -> calc.findViewById(R.id.weight_field) != null);
    assertEquals("Київ - Львів", ((TextView) calc.findViewById(R.id.from_to_textview)).getText().toString());

    ((EditText) calc.findViewById(R.id.weight_field)).setText("1,5");
    ((EditText) calc.findViewById(R.id.length_field)).setText("30");
    ((EditText) calc.findViewById(R.id.width_field)).setText("20");
    ((EditText) calc.findViewById(R.id.height_field)).setText("10");
    calc.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    // Both prices are awaited because each button's text fills on its own.
    Harness.until(() -> calc.findViewById(R.id.express_button) != null
        && !price(calc.findViewById(R.id.express_button)).isEmpty()
        && !price(calc.findViewById(R.id.standard_button)).isEmpty());
    // 1500 g, another region: express 80 + 15, standard 55 + 15.
    assertEquals("95\u00a0грн", price(calc.findViewById(R.id.express_button)));
    assertEquals("70\u00a0грн", price(calc.findViewById(R.id.standard_button)));

    calc.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    assertEquals(ApplyActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
    // The calculator closes itself once the apply screen is started.
    assertTrue(calc.isFinishing());
  }

  @Test
  public void parcelFormRefusesSizesOutOfRangeAndEmptyFields() {
    CalcActivity calc = route();
    type(calc, R.id.weight_field, "45");
    // 45 is above the limit, and the field replaces it with 30.0.
    assertEquals("30.0", text(calc, R.id.weight_field));
    type(calc, R.id.length_field, "130");
    // The length is refused on typing, before any submit.
    warns(calc, calc.getString(R.string.max_length_error));
    click(calc, R.id.submit_button);
    type(calc, R.id.length_field, "120");
    type(calc, R.id.width_field, "70");
    type(calc, R.id.height_field, "75");
    // 120, 70 and 75: the height alone is over its limit.
    warns(calc, calc.getString(R.string.max_height_error));
    type(calc, R.id.height_field, "70");
    click(calc, R.id.submit_button);
    // With 120, 70 and 70 each side passes alone, but submit refuses their combination.
    warns(calc, calc.getString(R.string.max_dimensions_error));
    type(calc, R.id.height_field, "");
    click(calc, R.id.submit_button);
    // An empty height counts as a zero dimension.
    warns(calc, calc.getString(R.string.zero_dimensions_error));
    // No price screen opened after the refused forms.
    assertTrue(calc.findViewById(R.id.express_button) == null);
  }

  @Test
  public void aShortPauseLeavesTheSelectorOpen() {
    CalcActivity calc = open();
    calc.findViewById(R.id.from_selector).performClick();
    ActivityController<SelectorActivity> selector = Robolectric.buildActivity(SelectorActivity.class,
        shadowOf(calc).getNextStartedActivity()).setup();
    // Pausing and resuming at once must not close the selector, even after two seconds of looper
    // time.
    selector.pause().resume(); // the notification shade, pulled down and back at once
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertFalse(selector.get().isFinishing());
  }

  @Test
  public void standardParcelToTheDoorNeedsADeclaredPrice() {
    CalcActivity calc = route();
    type(calc, R.id.weight_field, "1");
    type(calc, R.id.length_field, "30");
    type(calc, R.id.width_field, "20");
    type(calc, R.id.height_field, ","); // a lone separator: refused, not a crash
    click(calc, R.id.submit_button);
    // The lone separator leaves the form on screen, with no price buttons.
    assertTrue(calc.findViewById(R.id.express_button) == null);
    type(calc, R.id.height_field, "10");
    click(calc, R.id.submit_button);
    Harness.until(() -> calc.findViewById(R.id.express_button) != null
        && !price(calc.findViewById(R.id.standard_button)).isEmpty());
    // The checkbox's clickable part is its child with the id layout; turning on courier delivery
    // brings the declared price warning.
    calc.findViewById(R.id.deliver_with_courier_checkbox).findViewById(R.id.layout).performClick();
    warns(calc, calc.getString(R.string.no_declared_price_error));
    Harness.until(() -> !price(calc.findViewById(R.id.express_button)).isEmpty());
    assertEquals("135\u00a0грн", price(calc.findViewById(R.id.express_button)));
    ((TextView) calc.findViewById(R.id.declared_price_checkbox).findViewById(R.id.field)).setText("1000");
    // After a declared price of 1000 is entered, the standard price is awaited until it reads 115.
    Harness.until(() -> price(calc.findViewById(R.id.standard_button)).equals("115\u00a0грн"));
    calc.findViewById(R.id.standard_button).findViewById(R.id.button).performClick();
    click(calc, R.id.submit_button);
    // The standard choice leads to OfficesActivity.
    assertEquals(OfficesActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
  }

  @SuppressWarnings("unchecked")
  @Test
  public void letterAndDocumentsArePricedByTheirOptions() {
    CalcActivity calc = route();
    click(calc, R.id.letter_select_button);
    // The slider is cast to its String form so a weight can be set as text.
    Slider<String> slider = (Slider<String>) calc.findViewById(R.id.weight_slider);
    click(calc, R.id.submit_button);
    // Submitting before a weight is set leaves the options screen unopened.
    assertTrue(calc.findViewById(R.id.notify_checkbox) == null);
    slider.setValue("250");
    click(calc, R.id.submit_button);
    Harness.until(() -> calc.findViewById(R.id.notify_checkbox) != null
        && !price(calc.findViewById(R.id.standard_button)).isEmpty());
    assertEquals("36\u00a0грн", price(calc.findViewById(R.id.express_button)));
    assertEquals("20\u00a0грн", price(calc.findViewById(R.id.standard_button)));
    // The chosen weight, 250, shows up in the route text after the word лист.
    assertTrue(text(calc, R.id.from_to_textview), text(calc, R.id.from_to_textview).contains(", лист, 250"));
    calc.findViewById(R.id.notify_checkbox).findViewById(R.id.layout).performClick();
    // Turning on notification hides the standard button and changes the express price.
    Harness.until(() -> calc.findViewById(R.id.standard_button).getVisibility() == View.GONE);
    assertEquals("51\u00a0грн", price(calc.findViewById(R.id.express_button)));

    // Documents are checked on a fresh route so the letter options above carry over nothing.
    CalcActivity docs = route();
    click(docs, R.id.document_select_button);
    click(docs, R.id.submit_button);
    Harness.until(() -> docs.findViewById(R.id.info_header_textview) != null
        && !text(docs, R.id.info_header_textview).isEmpty());
    // Prices with a fraction use a comma, as in 92,5.
    assertEquals("92,5\u00a0грн", text(docs, R.id.info_header_textview));
    docs.findViewById(R.id.delivery_with_courier_checkbox).findViewById(R.id.layout).performClick();
    // Courier delivery raises the price by 40, from 92,5 to 132,5.
    Harness.until(() -> text(docs, R.id.info_header_textview).equals("132,5\u00a0грн"));
    click(docs, R.id.submit_button);
    assertEquals(ApplyActivity.class.getName(), shadowOf(docs).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void documentsCarryDeliveryByCourierAndNoSmsToTheApplyScreen() {
    CalcActivity docs = route();
    click(docs, R.id.document_select_button);
    click(docs, R.id.submit_button);
    Harness.until(() -> docs.findViewById(R.id.info_header_textview) != null
        && !text(docs, R.id.info_header_textview).isEmpty());
    docs.findViewById(R.id.delivery_with_courier_checkbox).findViewById(R.id.layout).performClick();
    docs.findViewById(R.id.documents_return_checkbox).findViewById(R.id.layout).performClick();
    click(docs, R.id.submit_button);
    Intent apply = shadowOf(docs).getNextStartedActivity();
    // Each default is the opposite of the expected value, so an extra left out fails the
    // assertion.
    assertEquals(false, apply.getBooleanExtra("take_with_courier", true));
    assertEquals(true, apply.getBooleanExtra("deliver_with_courier", false));
    assertEquals(false, apply.getBooleanExtra("sms", true));
  }
}
