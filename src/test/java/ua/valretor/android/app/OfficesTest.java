/*
 * Checks the offices screen, its map and the card of one office, using the fake server and a
 * shadowed location manager. map waits for the map view's async callback to deliver its map, list
 * reads the text of the results container, and search types into the search field after waiting
 * out its throttle. The first test grants the location and phone permissions, feeds a GPS fix and
 * follows a marker to the office screen. The second test denies location and works through index
 * search, city search and the filters.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import ua.valretor.android.app.ui.activity.offices.OfficeActivity;
import ua.valretor.android.app.ui.activity.offices.OfficesActivity;

/** Job 6: offices near the user, by index, by city, the filters, and one office. */
@RunWith(RobolectricTestRunner.class)
public class OfficesTest {
  /**
   * Both location permissions, granted together in one test and denied together in the other.
   */
  private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

  private static HuaweiMap map(Activity a) {
    // A one-element array, so the callback lambda can store the map it receives.
    HuaweiMap[] map = new HuaweiMap[1];
    ((MapView) a.findViewById(R.id.hMapView)).getMapAsync(m -> map[0] = m);
    Harness.until(() -> map[0] != null);
    return map[0];
  }

  private static String list(Activity a) {
    return Harness.texts(a.findViewById(R.id.items_container));
  }

  private static void search(Activity a, String text) throws InterruptedException {
    // Waiting 600 ms leaves a 100 ms margin past the throttle, so the new text starts a fresh
    // query.
    Thread.sleep(600); // the search field sends at most one query each 500 ms
    ((TextView) a.findViewById(R.id.search_field)).setText(text);
  }

  @Test
  public void nearbyOfficesOnTheMapThenOneOfficeWithHoursCallAndRoute() {
    Application app = RuntimeEnvironment.getApplication();
    Activity home = StartTest.launch();
    shadowOf(home).getNextStartedActivity(); // the onboarding
    shadowOf(app).grantPermissions(LOCATION);
    shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(49.8397);
    here.setLongitude(24.0297);

    home.findViewById(R.id.offices_tile).performClick();
    Activity offices = Harness.next(home, OfficesActivity.class);
    // The fix is simulated again on every poll, so it arrives whenever the screen starts
    // listening, until the office near that fix is listed.
    Harness.until(() -> {
      gps.simulateLocation(here);
      return offices.findViewById(R.id.items_container) != null && list(offices).contains("Відділення 79000");
    });
    HuaweiMap map = map(offices);
    assertEquals(2, map.getMarkers().size()); // where the user is, and the one office near
    // Marker 1 is the office, and its latitude must match 49.839 within 1e-6.
    assertEquals(49.839, map.getMarkers().get(1).getPosition().latitude, 1e-6);

    map.clickMarker(map.getMarkers().get(1));
    ViewGroup card = offices.findViewById(R.id.single_item_container);
    assertTrue(Harness.texts(card).contains("Відділення 79000"));
    // The first child of the card opens the office screen.
    card.getChildAt(0).performClick();
    Activity office = Harness.next(offices, OfficeActivity.class);
    Harness.until(() -> office.findViewById(R.id.llOpenHours).getVisibility() == View.VISIBLE);
    Harness.until(() -> office.findViewById(R.id.postPayCard).getVisibility() == View.VISIBLE);
    String texts = Harness.texts(office.getWindow().getDecorView());
    assertTrue(texts, texts.contains("Відділення 79000") && texts.contains("Словацького") && texts.contains("Контакти")
        && texts.contains("Послуги") && texts.contains("Оплата карткою"));
    // Lviv's hours in the server's data: Mon-Fri 08:00-20:00, Sat 09:00-18:00, Sun 10:00-16:00.
    LocalDateTime now = LocalDateTime.now();
    // Expected hours for today, written as hour times 100 plus minutes: Sunday 1000 to 1600,
    // Saturday 900 to 1800, any other day 800 to 2000.
    int[] hours = now.getDayOfWeek() == DayOfWeek.SUNDAY ? new int[] {1000, 1600}
        : now.getDayOfWeek() == DayOfWeek.SATURDAY ? new int[] {900, 1800} : new int[] {800, 2000};
    // The current time in the same form. For example, 14:35 gives 1435, which on a Wednesday lies
    // within 800 to 2000 and expects Відчинено. Both ends count as open, so exactly 20:00 still
    // expects Відчинено.
    int hm = now.getHour() * 100 + now.getMinute();
    // Only whole hours are formatted: 800 / 100 = 8 and 2000 / 100 = 20 give 08:00 - 20:00.
    assertTrue(texts, texts.contains(String.format("%02d:00 - %02d:00", hours[0] / 100, hours[1] / 100)));
    assertTrue(texts, texts.contains(hm >= hours[0] && hm <= hours[1] ? "Відчинено" : "Зачинено"));

    office.findViewById(R.id.phone_button).performClick();
    Intent call = shadowOf(office).getNextStartedActivity();
    // With CALL_PHONE granted, the phone button starts a direct call to a tel URI.
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel", call.getData().getScheme());

    // Registers an activity for this exact route intent so that the map button's intent resolves.
    // The intent that is started must carry the same URI.
    Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse("mapapp://navigation?daddr=49.839,24.026"));
    ResolveInfo maps = new ResolveInfo();
    maps.activityInfo = new ActivityInfo();
    maps.activityInfo.packageName = "com.example.maps";
    maps.activityInfo.name = "com.example.maps.Navigation";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(route, maps);
    office.findViewById(R.id.map_button).performClick();
    assertEquals(route.getData(), shadowOf(office).getNextStartedActivity().getData());
  }

  @Test
  public void locationDeniedIndexCityAndFilters() throws InterruptedException {
    Harness.host();
    Application app = RuntimeEnvironment.getApplication();
    OfficesActivity a = Robolectric.buildActivity(OfficesActivity.class, new Intent(app, OfficesActivity.class)).setup().get();
    // Denies both permissions through the result callback with request code 1, so the screen falls
    // back to its default place.
    a.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    Harness.until(() -> a.findViewById(R.id.items_container) != null && list(a).contains("Відділення 01001"));
    // The code's default place: the camera ends on it.
    assertEquals(50.4499162, map(a).getCameraPosition().target.latitude, 1e-7);

    a.findViewById(R.id.search_button).performClick();
    search(a, "65001");
    Harness.until(() -> list(a).contains("Відділення 65001"));
    search(a, "0100"); // four digits send nothing
    // After the throttle window and one more second of idle time, the earlier results remain,
    // which shows the four-digit text replaced nothing.
    Thread.sleep(600);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertTrue(list(a).contains("Відділення 65001"));
    search(a, "Киї");
    ViewGroup suggestions = a.findViewById(R.id.search_suggestions_container);
    Harness.until(() -> suggestions.getChildCount() > 0);
    // The city suggestion is listed with its settlement type prefix.
    assertTrue(Harness.texts(suggestions).startsWith("м. Київ"));
    suggestions.getChildAt(0).performClick();
    TextView showAll = a.findViewById(R.id.show_all_button);
    // Choosing the city lists its six offices, and the show-all button ends with that count in
    // brackets.
    Harness.until(() -> showAll.getText().toString().endsWith("(6)"));
    assertTrue(list(a).contains("Відділення 01033") && list(a).contains("Відділення 03150"));

    assertEquals("Застосувати", Harness.texts(a.findViewById(R.id.btnApply)).trim());
    a.findViewById(R.id.filterPayCard).performClick(); // 03150 has no card terminal
    assertTrue(showAll.getText().toString().endsWith("(5)"));
    assertTrue(!list(a).contains("Відділення 03150"));
    a.findViewById(R.id.filterExpress).performClick(); // and of those, the automated ones
    // Three offices remain with both filters on: 01001, 01004 and 01033.
    assertEquals(List.of("01001", "01004", "01033").size(), a.<ViewGroup>findViewById(R.id.items_container).getChildCount());

    search(a, "99999"); // an index with no office
    // An index with no office gives a count of zero.
    Harness.until(() -> showAll.getText().toString().endsWith("(0)"));
  }
}
