/*
 * Tests the app's checkbox rows and date field inside a bare host activity under Robolectric. Each
 * test builds one view on that activity, registers list-backed listeners, drives the view by
 * setters or clicks, and then compares the view's state and the recorded events. The date test
 * also plays the picker's result back through the activity's shadow.
 */
package ua.valretor.android.app.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ua.valretor.android.app.R;

/** The rules of the checkbox rows and the date field that the apply, calc and courier jobs read. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

  public static class HostActivity extends android.Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
      setContentView(new FrameLayout(this));
    }
  }

  private HostActivity activity;

  @Before
  public void setUp() {
    ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
    // The theme is set before setup() runs the activity's creation, so views built on this
    // activity get that theme.
    controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    activity = controller.setup().get();
  }

  @Test
  public void fieldAmountSelectsItsCheckBoxAndUnselectingKeepsIt() {
    CheckBoxWithField row = new CheckBoxWithField(activity);
    List<Boolean> selects = new ArrayList<>();
    List<String> values = new ArrayList<>();
    row.addSelectStateChangeListener(selects::add);
    row.addValueChangedListener(values::add);
    assertFalse(row.isSelected());

    // Typing an amount is expected to select the row as a side effect, firing one select event
    // (true) and one value event ("150").
    row.setValue("150");
    assertTrue(row.isSelected());
    assertEquals("150", row.getValue());
    assertEquals(List.of(true), selects);
    assertEquals(List.of("150"), values);

    // Tapping the row's layout clears the selection, and the value "150" stays in the field.
    row.findViewById(R.id.layout).performClick();
    assertFalse(row.isSelected());
    assertEquals("150", row.getValue());
  }

  @Test
  public void fieldErrorStateReachesItsListeners() {
    CheckBoxWithField row = new CheckBoxWithField(activity);
    List<Boolean> errors = new ArrayList<>();
    row.addErrorStateChangedListener(errors::add);
    row.setErrorState(true);
    // Both calls are recorded in order, so a false reaches the listeners just as a true does.
    row.setErrorState(false);
    assertEquals(List.of(true, false), errors);
  }

  @Test
  public void postPayRowGivesFocusToItsField() {
    CheckBoxWithFieldPostPay row = new CheckBoxWithFieldPostPay(activity);
    ((FrameLayout) activity.findViewById(android.R.id.content)).addView(row);
    // The row was first added to the activity's content. The request goes to the row, and the next
    // line checks that focus ends on its inner field.
    assertTrue(row.requestFocusFromTouch());
    assertTrue(row.findViewById(R.id.field).isFocused());
  }

  @Test
  public void labelRowTogglesOnTapsUnlessDisabled() {
    CheckBoxWithLabel row = new CheckBoxWithLabel(activity);
    List<Boolean> selects = new ArrayList<>();
    row.addSelectStateChangeListener(selects::add);

    row.findViewById(R.id.layout).performClick();
    assertTrue(row.isSelected());
    // A tap on the box itself acts on the same state.
    ((android.view.ViewGroup) row.findViewById(R.id.checkbox)).getChildAt(0).performClick();
    assertFalse(row.isSelected());
    assertEquals(List.of(true, false), selects);

    row.setEnabled(false);
    // While disabled, the tap leaves the row unselected.
    row.findViewById(R.id.layout).performClick();
    assertFalse(row.isSelected());
  }

  @Test
  public void calendarFieldTakesTheDateThatDatePickerReturns() {
    CalendarFieldView field = new CalendarFieldView(activity);
    List<Date> dates = new ArrayList<>();
    field.addValueChangedListener(dates::add);
    assertNull(field.getValue());

    field.findViewById(R.id.calendar_button).performClick();
    ShadowActivity shadow = shadowOf((Activity) activity);
    // The button is expected to start the picker for a result. The intent it started is the one
    // answered below.
    ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
    assertEquals(DatePickerActivity.class.getName(), started.intent.getComponent().getClassName());

    Calendar calendar = Calendar.getInstance();
    // The seconds and milliseconds keep the current time's values. The exact equality below
    // therefore shows that the field keeps the full instant, not just the day.
    calendar.set(2026, Calendar.MARCH, 9, 10, 30);
    shadow.receiveResult(started.intent, Activity.RESULT_OK,
        new Intent().putExtra("dateMillis", calendar.getTimeInMillis()));

    assertEquals(calendar.getTime(), field.getValue());
    assertEquals(List.of(calendar.getTime()), dates);
    // The text shows day.month.year with two-digit day and month and no time: 9 March 2026 gives
    // "09.03.2026".
    assertEquals("09.03.2026", ((TextView) field.findViewById(R.id.date_text_view)).getText().toString());
  }
}
