package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.TextView;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.valretor.android.app.ui.activity.SelectorActivity;
import ua.valretor.android.app.ui.activity.courier.CourierActivity;
import ua.valretor.android.app.ui.activity.courier.CourierResultActivity;
import ua.valretor.android.app.ui.view.DatePickerActivity;
import ua.valretor.android.app.ui.view.Slider;

/** Calling a courier (job 13): the address and phone, what is sent, date and time, the order. */
@RunWith(RobolectricTestRunner.class)
public class CourierTest {

  static CourierActivity open() {
    Activity home = StartTest.launch();
    home.findViewById(R.id.courier_tile).performClick();
    CourierActivity a = Harness.next(home, CourierActivity.class);
    while (shadowOf(a).getNextStartedActivity() != null) { }
    return a;
  }

  static void type(View in, int id, String text) {
    ((TextView) in.findViewById(id)).setText(text);
  }

  static void submit(Activity a) {
    a.findViewById(R.id.fragment_container).findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(() -> true);
  }

  /** A date days from today: from a later day to it on the picker (which keeps to its earliest
   * date); a past date, which the picker doesn't offer, handed back as if it did. */
  static void pickDate(Activity a, int days) {
    a.findViewById(R.id.calendar_button).performClick();
    Intent picker = shadowOf(a).getNextStartedActivity();
    if (days > 0) {
      DatePickerActivity p = Robolectric.buildActivity(DatePickerActivity.class, picker).setup().get();
      LocalDate day = LocalDate.now().plusDays(days);
      for (LocalDate d : new LocalDate[] {day.plusDays(1), day}) {
        ((DatePicker) p.findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
      }
      shadowOf(a).receiveResult(picker, Activity.RESULT_OK, shadowOf(p).getResultIntent());
      return;
    }
    long millis = LocalDate.now().plusDays(days).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("dateMillis", millis));
  }

  static String popup(Activity a) {
    return Harness.texts(a.findViewById(R.id.popup_container));
  }

  /** Fills the send form with an address at postcode (looked up on the server), house and phone. */
  static void address(Activity a, String postcode) {
    address(a.findViewById(R.id.courier_send_layout), postcode);
  }

  static void address(View send, String postcode) {
    type(send, R.id.postcode_field, postcode);
    Harness.until(() -> ((TextView) send.findViewById(R.id.city_selector)).getText().length() > 0);
    type(send, R.id.house_field, "15");
    type(send, R.id.phone_field, "501234567");
  }

  /** The send order's parcels: up to 30 cm, how many, their weight; then on. */
  static void parcels(Activity a, String quantity, String weight) {
    a.findViewById(R.id.parcel_select_button).performClick();
    ((Slider) a.findViewById(R.id.max_size_slider)).setValue("30");
    type(a.findViewById(R.id.fragment_container), R.id.quantity_field, quantity);
    type(a.findViewById(R.id.fragment_container), R.id.weight_field, weight);
    submit(a);
  }

  @Test
  public void sendOrderReachesTheCourierService() {
    CourierActivity a = open();
    address(a, "01001");
    submit(a);
    parcels(a, "2", "1.5");
    pickDate(a, LocalDate.now().plusDays(1).getDayOfWeek().getValue() == 7 ? 2 : 1);
    submit(a);
    Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    CourierResultActivity result = Harness.next(a, CourierResultActivity.class);
    String answer = ((TextView) result.findViewById(R.id.detailed_info)).getText().toString();
    assertTrue(answer, answer.startsWith("Заявку №") && answer.contains("Київ"));
  }

  /** Opens the get tab from the title bar and fills the address and phone. */
  static View getForm(CourierActivity a) {
    ((ViewGroup) a.findViewById(R.id.tabs_container)).getChildAt(1).performClick();
    View get = a.findViewById(R.id.courier_get_layout);
    address(get, "01001");
    return get;
  }

  /** Types text into a barcode row's selector and presses Enter; returns the selector screen. */
  static SelectorActivity enter(CourierActivity a, View row, String text) {
    row.findViewById(R.id.barcode_selector).performClick();
    SelectorActivity selector = Harness.next(a, SelectorActivity.class);
    ((TextView) selector.findViewById(R.id.field)).setText(text);
    ((TextView) selector.findViewById(R.id.field)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    Harness.until(() -> selector.isFinishing() || Harness.texts(selector.findViewById(R.id.popup)).contains("13"));
    assertEquals(null, shadowOf(selector).getNextStartedActivity()); // opens no tracking
    return selector;
  }

  @Test
  public void getOrderWithTwoTypedBarcodesAndAMalformedOneRefused() {
    CourierActivity a = open();
    View get = getForm(a);
    ViewGroup rows = get.findViewById(R.id.content_container);
    enter(a, rows.getChildAt(0), "0500012345678");
    get.findViewById(R.id.add_barcode).performClick();
    enter(a, rows.getChildAt(1), "12345").findViewById(R.id.cancel_button).performClick();
    assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.barcode_selector)).getText().toString());
    get.findViewById(R.id.select_date_and_time_button).findViewById(R.id.button).performClick();
    assertEquals(null, a.findViewById(R.id.calendar_button)); // the empty row holds the order
    enter(a, rows.getChildAt(1), "rr123456785ua");
    assertEquals("RR123456785UA", ((TextView) rows.getChildAt(1).findViewById(R.id.barcode_selector)).getText().toString());
    get.findViewById(R.id.select_date_and_time_button).findViewById(R.id.button).performClick();
    Harness.until(() -> a.findViewById(R.id.calendar_button) != null);
    assertEquals(List.of("0500012345678", "RR123456785UA"),
        a.getSupportFragmentManager().getFragments().get(0).requireArguments().getStringArrayList("barcodes"));
    pickDate(a, LocalDate.now().plusDays(1).getDayOfWeek().getValue() == 7 ? 2 : 1);
    submit(a);
    Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    CourierResultActivity result = Harness.next(a, CourierResultActivity.class);
    assertTrue(((TextView) result.findViewById(R.id.detailed_info)).getText().toString().startsWith("Заявку №"));
  }

  @Test
  public void refusedAddressAndPastDate() {
    CourierActivity a = open();
    // Vynnyky (79495): no courier there; the form stays.
    address(a, "79495");
    submit(a);
    Harness.until(() -> popup(a).contains("кур’єр не працює"));
    assertEquals(null, a.findViewById(R.id.quantity_field));

    // The get form with no barcode typed stays where it is.
    View get = getForm(a);
    get.findViewById(R.id.select_date_and_time_button).findViewById(R.id.button).performClick();
    Harness.until(() -> true);
    assertEquals(null, a.findViewById(R.id.calendar_button));

    // An empty phone is refused too.
    CourierActivity c = open();
    address(c, "01001");
    type(c.findViewById(R.id.courier_send_layout), R.id.phone_field, "");
    submit(c);
    assertEquals(null, c.findViewById(R.id.quantity_field));

    // Lviv is served, but the service refuses a date in the past.
    CourierActivity b = open();
    address(b, "79007");
    submit(b);
    parcels(b, "1", "1");
    pickDate(b, -1);
    submit(b);
    Harness.until(() -> popup(b).contains("в минулому"));
    assertEquals(View.INVISIBLE, b.findViewById(R.id.fragment_container).findViewById(R.id.submit_button)
        .findViewById(R.id.waiting_layout).getVisibility());
  }
}
