/*
 * Drives CalcActivity's abroad tab through the helpers in CalcUkraineTest. options() opens the
 * calculator, switches to the abroad tab, picks a country through the selector screen, optionally
 * switches to documents and submits, ending on the parcel form. parcel() fills that form, cost()
 * reads a price card, and submit() checks that the result button is on screen before pressing it.
 * The tests check prices, the next activity started, and the warning for a ground parcel.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.valretor.android.app.CalcUkraineTest.click;
import static ua.valretor.android.app.CalcUkraineTest.settle;
import static ua.valretor.android.app.CalcUkraineTest.text;
import static ua.valretor.android.app.CalcUkraineTest.warns;

import android.app.Activity;
import android.view.SwitchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;

/** Job 8: the price of a shipment abroad. */
@RunWith(RobolectricTestRunner.class)
public class CalcAbroadTest {

  /** The abroad tab with a country picked and goods or documents chosen, on the options screen. */
  static CalcActivity options(String country, boolean documents) {
    // CalcUkraineTest.open starts from the home screen on the Ukraine tab; the abroad tab is the
    // tabs container's second child, index 1.
    CalcActivity calc = CalcUkraineTest.open();
    ((ViewGroup) calc.findViewById(R.id.tabs_container)).getChildAt(1).performClick();
    CalcUkraineTest.pick(calc, R.id.country_field, country);
    // Without this press goods stay chosen, and the tests then expect parcel cards rather than the
    // letter card.
    if (documents) {
      click(calc, R.id.paper_button);
    }
    // The lookup is scoped to abroad_layout so the press reaches that layout's submit button and
    // not another view sharing the id.
    calc.findViewById(R.id.abroad_layout).findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Harness.until(() -> calc.findViewById(R.id.parcel_parameters_layout) != null);
    settle();
    return calc;
  }

  /**
   * Values go in as text, so each field's own parsing and limits apply before the submit press.
   */
  static void parcel(Activity a, String kg, String length, String width, String height) {
    ((TextView) a.findViewById(R.id.weight_field)).setText(kg);
    ((TextView) a.findViewById(R.id.length_field)).setText(length);
    ((TextView) a.findViewById(R.id.width_field)).setText(width);
    ((TextView) a.findViewById(R.id.height_field)).setText(height);
    click(a, R.id.submit_button);
  }

  /**
   * The card's cost text stays empty until its price arrives, which is why callers wait for it to
   * be non-empty.
   */
  static String cost(Activity a, int card) {
    return ((TextView) a.findViewById(card).findViewById(R.id.cost_textview)).getText().toString();
  }

  /** Presses the result screen's button where a user sees it: its place lies within the screen. */
  static void submit(Activity a) {
    View button = a.findViewById(R.id.submit_button);
    int[] at = new int[2];
    button.getLocationOnScreen(at);
    // at[1] is the top edge on screen; for example, a button at y 1700 and 120 high fails on a
    // display 1776 pixels high.
    assertTrue("the button lies below the screen", button.isShown() && button.getHeight() > 0 && at[1] >= 0
        && at[1] + button.getHeight() <= a.getResources().getDisplayMetrics().heightPixels);
    click(a, R.id.submit_button);
  }

  @Test
  public void goodsToGermanyByAirArePricedPerPackageType() {
    // A partial name is typed and the first suggestion picked; the route text below must hold the
    // full name.
    CalcActivity calc = options("Німеч", false);
    parcel(calc, "1", "30", "20", "10");
    Harness.until(() -> calc.findViewById(R.id.small_bag_view) != null && !cost(calc, R.id.small_bag_view).isEmpty());
    // (3.0 + 9.0 per kg + 1.8 registered) USD at 41.2512 UAH
    assertEquals("569,27\u00a0грн", cost(calc, R.id.small_bag_view));
    assertTrue(text(calc, R.id.from_to_textview).startsWith(calc.getString(R.string.delivery_from_textview) + "Німеччина"));

    ((SwitchView) calc.findViewById(R.id.swipe_view)).switchToChild(2);
    // The swipe view shows its third child, index 2, before the EMS price is awaited; 24 USD at
    // 41.2512 is 990.0288, shown as 990,03.
    Harness.until(() -> !cost(calc, R.id.ems_bag_view).isEmpty());
    // (18 + 6) USD
    assertEquals("990,03\u00a0грн", cost(calc, R.id.ems_bag_view));
    submit(calc);
    assertEquals(ApplyActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void documentsAreLettersAndGroundParcelsFollowTheCountrysLimits() {
    CalcActivity docs = options("США", true);
    parcel(docs, "0.5", "30", "20", "1");
    // The expected 676,52 is 16.4 USD, the sum in the comment below, at 41.2512 and rounded to two
    // places.
    Harness.until(() -> docs.findViewById(R.id.letter_layout_controller) != null
        && !cost(docs, R.id.letter_layout_controller).isEmpty());
    // zone 3: (2.6 + 12.0 per kg + 1.8 registered) USD
    assertEquals("676,52\u00a0грн", cost(docs, R.id.letter_layout_controller));
    submit(docs);
    // Documents go on to OfficesActivity, while goods abroad go to ApplyActivity.
    assertEquals(OfficesActivity.class.getName(), shadowOf(docs).getNextStartedActivity().getComponent().getClassName());

    // A second activity is opened so the goods check starts from a fresh calculator.
    CalcActivity goods = options("США", false);
    goods.findViewById(R.id.ground_method_button).findViewById(R.id.button).performClick();
    parcel(goods, "6", "30", "20", "10");
    warns(goods, "PARCEL by ground to США is not available");
  }
}
