/*
 * Tests the post code screen in both directions: from address to code through the region,
 * district, city and street selectors, and from code to addresses through the second tab. submit
 * presses the inner button of a form's submit_button view, and the selectors are filled with
 * CalcUkraineTest.pick. Further tests check that a four-digit code is refused and that codes or
 * addresses with no match open the no-result screens. They also check that a city typed in full is
 * taken on Done, and that the classifier's prefix search returns cities from the fake server.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SwitchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.ui.activity.SelectorActivity;
import ua.valretor.android.app.ui.activity.postcode.FindAddressNoResultActivity;
import ua.valretor.android.app.ui.activity.postcode.FindPostCodeNoResultActivity;
import ua.valretor.android.app.ui.activity.postcode.PostCodeActivity;
import ua.valretor.android.app.ui.view.CitySelector;
import ua.valretor.android.app.ui.view.EditText;

/** Job 14: a post code by address and the addresses of a post code; the classifier search. */
@RunWith(RobolectricTestRunner.class)
public class PostCodeTest {

  private static void submit(View layout) {
    // The clickable view sits inside the submit_button wrapper, so the click goes to its inner
    // button.
    layout.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
  }

  @Test
  public void postCodeByAddressAndAddressesByPostCode() {
    Activity home = StartTest.launch();
    shadowOf(home).getNextStartedActivity(); // the onboarding
    home.findViewById(R.id.postcode_tile).performClick();
    PostCodeActivity a = Harness.next(home, PostCodeActivity.class);
    Harness.until(() -> a.findViewById(R.id.find_postcode_layout) != null);

    CalcUkraineTest.pick(a, R.id.region_selector, "Київська"); // the oblast lists its districts
    CalcUkraineTest.pick(a, R.id.district_selector, "Буч");
    // Choosing by the prefix Буч fills in the full district name.
    assertEquals("Бучанський", ((TextView) a.findViewById(R.id.district_selector)).getText().toString());
    CalcUkraineTest.pick(a, R.id.region_selector, "Київ"); // Kyiv city: the region fills the city
    Harness.until(() -> "Київ".equals(((TextView) a.findViewById(R.id.city_selector)).getText().toString()));
    // The street by prefix and house 15 complete the address, which must give code 01001.
    CalcUkraineTest.pick(a, R.id.street_selector, "Хреща");
    ((TextView) a.findViewById(R.id.house_field)).setText("15");
    submit(a.findViewById(R.id.find_postcode_layout));
    Harness.until(() -> a.findViewById(R.id.postcode_textview) != null);
    assertEquals("01001", ((TextView) a.findViewById(R.id.postcode_textview)).getText().toString());
    assertTrue(Harness.texts(a.findViewById(R.id.fragment_container)).contains("Київ"));

    // Back returns from the result to the form, and the form must reappear before the tab switch.
    a.onBackPressed();
    Harness.until(() -> a.findViewById(R.id.find_postcode_layout) != null);
    ((SwitchView) a.findViewById(R.id.switchview)).switchToChild(1);
    View byCode = a.findViewById(R.id.find_address_layout);
    ((TextView) byCode.findViewById(R.id.postcode_field)).setText("79000");
    submit(byCode);
    // Results appear only after the server answers; for 79000 they must name Львів and both
    // streets.
    Harness.until(() -> byCode.findViewById(R.id.results_layout).getVisibility() == View.VISIBLE);
    String found = Harness.texts(byCode.findViewById(R.id.results_container));
    assertTrue(found, found.contains("Словацького") && found.contains("Свободи") && found.contains("Львів"));
  }

  @Test
  public void malformedCodeRefusedAndMissesOpenNoResultScreens() {
    Harness.host();
    PostCodeActivity a = Robolectric.buildActivity(PostCodeActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PostCodeActivity.class)).setup().get();
    Harness.until(() -> a.findViewById(R.id.find_address_layout) != null);
    View byCode = a.findViewById(R.id.find_address_layout);
    EditText code = byCode.findViewById(R.id.postcode_field);
    // Four digits are refused: the field takes its error state and no results appear.
    code.setText("0100");
    submit(byCode);
    assertTrue(code.getErrorState());
    assertFalse(byCode.findViewById(R.id.results_layout).getVisibility() == View.VISIBLE);

    // A well-formed code that has no addresses opens FindAddressNoResultActivity instead of
    // showing results.
    code.setText("99999");
    submit(byCode);
    Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    assertEquals(FindAddressNoResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    // City and street are chosen by prefix. The street has no houses, so house 5 finds no code and
    // FindPostCodeNoResultActivity opens.
    CalcUkraineTest.pick(a, R.id.city_selector, "Киї");
    CalcUkraineTest.pick(a, R.id.street_selector, "Липо"); // a street with no houses in the classifier
    ((TextView) a.findViewById(R.id.house_field)).setText("5");
    submit(a.findViewById(R.id.find_postcode_layout));
    Harness.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    assertEquals(FindPostCodeNoResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aCityTypedInFullIsTakenOnEnter() {
    Harness.host();
    PostCodeActivity a = Robolectric.buildActivity(PostCodeActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PostCodeActivity.class)).setup().get();
    Harness.until(() -> a.findViewById(R.id.find_postcode_layout) != null);
    a.findViewById(R.id.city_selector).performClick();
    SelectorActivity selector = Harness.next(a, SelectorActivity.class);
    ((TextView) selector.findViewById(R.id.field)).setText("Буча");
    ((TextView) selector.findViewById(R.id.field)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    Harness.until(() -> "Буча".equals(((TextView) a.findViewById(R.id.city_selector)).getText().toString()));
    // The chosen city carries its district and region, here Київська.
    assertEquals("Київська", ((CitySelector) a.findViewById(R.id.city_selector)).getValue(false).district.region.nameUa);
  }

  /** The classifier's search as CitySelector asks for it, through the setting to the fake server. */
  @Test
  public void citiesByFirstLettersReachTheServer() throws Exception {
    Harness.host();
    // A prefix search with no region or district given. Бу matches only Буча, and Щщ matches
    // nothing, which returns an empty array that still has a length.
    City[] cities = City.getCitiesStartingWith(RuntimeEnvironment.getApplication(), null, null, "Бу");
    assertEquals(1, cities.length);
    assertEquals("Буча", cities[0].nameUa);
    assertEquals("Київська", cities[0].district.region.nameUa);
    assertEquals(0, City.getCitiesStartingWith(RuntimeEnvironment.getApplication(), null, null, "Щщ").length);
  }
}
