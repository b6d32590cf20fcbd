/*
 * Drives the app's Firebase messaging service, the alarm, the boot receiver and the tracking
 * worker, then checks what the notification manager shadow holds. push builds a RemoteMessage from
 * a sender topic and key-value pairs. posted lists the notifications shown so far, and opens reads
 * the intent each one would launch, which lets posted(String) find a notification by its barcode
 * extra or its target screen. The tests cover personal and news pushes with the stored message
 * list, an office push when the server is down, and status changes of favourites found by the
 * alarm and by the worker.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import com.google.firebase.messaging.RemoteMessage;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.FakeServer;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.receiver.RefreshTrackingStatusTimerWorker;
import ua.valretor.android.app.service.FirebaseServiceKotl;
import ua.valretor.android.app.ui.activity.offices.OfficeActivity;
import ua.valretor.android.app.ui.main.main.notificationslist.NotificationListActivity;
import ua.valretor.android.app.ui.main.tracking.TrackingActivity;

/** Jobs 4 and 5: status alerts for favourites, push messages and the notification list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
  /**
   * Personal pushes arrive on the topic /topics/android_ followed by this id.
   */
  private static final String CLIENT = "0f8fad5b-d9cb-469f-a165-70867728950e";

  private static RemoteMessage push(String from, String... data) {
    Bundle bundle = new Bundle();
    bundle.putString("from", from);
    // data holds alternating keys and values, so ("barcode", "0500012345678") adds one extra. An
    // odd count throws ArrayIndexOutOfBoundsException when the last key is read.
    for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
    return new RemoteMessage(bundle);
  }

  private static List<Notification> posted() {
    Context app = RuntimeEnvironment.getApplication();
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private static Intent opens(Notification n) {
    // The saved intent of the content PendingIntent, which is what tapping the notification would
    // start.
    return shadowOf(n.contentIntent).getSavedIntent();
  }

  /** The notification posted for a barcode, or the one that opens the given screen. */
  private static Notification posted(String barcodeOrScreen) {
    for (Notification n : posted()) {
      // Matches either the barcode extra or the component class name and returns the first
      // notification that fits.
      if (barcodeOrScreen.equals(opens(n).getStringExtra("barcode"))
          || barcodeOrScreen.equals(opens(n).getComponent().getClassName())) return n;
    }
    throw new AssertionError("no notification for " + barcodeOrScreen);
  }

  @Test
  public void pushesArePostedStoredReportedAndListedNewestFirst() throws Exception {
    FakeServer server = Harness.host();
    Context app = RuntimeEnvironment.getApplication();
    Profile.setUserId(CLIENT, app);
    FirebaseServiceKotl service = Robolectric.setupService(FirebaseServiceKotl.class);
    // A push on a news topic with title, body and image, followed by a personal push on the client
    // topic with a barcode and an event name.
    service.onMessageReceived(push("/topics/news", "messageTitle", "Нові тарифи",
        "messageBody", "З 1 червня змінюються тарифи на посилки", "messageImage", "https://post.example/tariffs.png"));
    service.onMessageReceived(push("/topics/android_" + CLIENT, "barcode", "0500012345678",
        "eventName", "Вручено", "messageBody", "Відправлення 0500012345678 вручено"));

    assertEquals(2, posted().size());
    assertEquals("valretor_information_channel", posted(NotificationListActivity.class.getName()).getChannelId());
    assertEquals(TrackingActivity.class.getName(), opens(posted("0500012345678")).getComponent().getClassName());
    // The personal push must also be reported to the server as delivered for CLIENT.
    Harness.until(() -> Boolean.TRUE.equals(server.pushDelivered(CLIENT)));

    Activity home = TrackingTest.home();
    home.findViewById(R.id.notifications_button).performClick();
    // Builds the list screen from the intent that the bell button started, so it receives the same
    // extras.
    ActivityController<NotificationListActivity> screen =
        Robolectric.buildActivity(NotificationListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    NotificationListActivity list = screen.get();
    Harness.until(() -> list.findViewById(R.id.messagesRecyclerList) != null
        && ((ViewGroup) list.findViewById(R.id.messagesRecyclerList)).getChildCount() == 2);
    RecyclerView messages = list.findViewById(R.id.messagesRecyclerList);
    // The first 22 characters are the barcode (13), a newline, the event name (7) and a newline.
    // This shows that the personal message, received last, is at the top.
    assertEquals("0500012345678\nВручено\n", Harness.texts(messages.getChildAt(0)).substring(0, 22));
    assertTrue(Harness.texts(messages.getChildAt(1)).startsWith("Нові тарифи\nЗ 1 червня"));

    messages.getChildAt(0).performClick(); // a personal message: the tracking of its barcode
    assertEquals("0500012345678", Harness.next(list, TrackingActivity.class).getIntent().getStringExtra("barcode"));
    messages.getChildAt(1).performClick(); // an information message: its full text
    Harness.until(() -> ((ViewGroup) list.findViewById(R.id.notificationsFullInfo)).getChildCount() == 1);
    assertTrue(Harness.texts(list.findViewById(R.id.notificationsFullInfo)).contains("З 1 червня змінюються тарифи"));

    // The list's first item decoration is its ItemTouchHelper. Its private mCallback field is read
    // by reflection so that onSwiped can be called directly in place of a left swipe on the top
    // row.
    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
    callback.setAccessible(true);
    ((ItemTouchHelper.Callback) callback.get(messages.getItemDecorationAt(0)))
        .onSwiped(messages.getChildViewHolder(messages.getChildAt(0)), ItemTouchHelper.LEFT);
    // The swipe removes one stored message and leaves the news one.
    assertEquals(1, FirebaseServiceKotl.Companion.messagesFromInnerMemory(app).size());
    // Clearing all must empty both the adapter and the stored messages.
    list.findViewById(R.id.removeAllMessages).performClick();
    Harness.until(() -> messages.getAdapter().getItemCount() == 0);
    assertEquals(0, FirebaseServiceKotl.Companion.messagesFromInnerMemory(app).size());
    screen.recreate(); // turned, or night mode: the open message stays
    assertTrue(Harness.texts(screen.get().findViewById(R.id.notificationsFullInfo)).contains("З 1 червня змінюються тарифи"));
  }

  @Test
  public void aPushedOfficeThatCannotBeLoadedShowsNoConnection() throws Exception {
    Harness.host();
    Context app = RuntimeEnvironment.getApplication();
    Profile.setUserId(CLIENT, app);
    // A personal push that names an office index; its notification opens OfficeActivity.
    Robolectric.setupService(FirebaseServiceKotl.class).onMessageReceived(push("/topics/android_" + CLIENT,
        "index", "01001", "eventName", "Надійшло до відділення", "messageBody", "Відправлення чекає у відділенні 01001"));
    // The server goes down after the notification is posted and before the office screen loads.
    Harness.serverDown();
    OfficeActivity office = Robolectric.buildActivity(OfficeActivity.class, opens(posted(OfficeActivity.class.getName()))).setup().get();
    // The office screen must show its pop-up when the office cannot be fetched.
    Harness.until(office::isPopUpShown);
  }

  @Test
  public void aChangedStatusOfAFavouriteIsNotifiedOnceByTheAlarmAndByTheWorker() throws Exception {
    Harness.host();
    Context app = RuntimeEnvironment.getApplication();
    // Only favourites are checked, so the plain saved shipment below must not produce a
    // notification.
    Shipment favourite = new Shipment("0500098765432");
    favourite.setInFavorites(true);
    favourite.save(app);
    new Shipment("0500012345678").save(app); // not a favourite: not checked

    // A reboot clears the alarm that ThisApp set; the boot receiver sets it again, and it goes off.
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // Takes the alarm scheduled at start-up and cancels it both in AlarmManager and on the
    // PendingIntent, the way a reboot clears it.
    PendingIntent alarm = shadowOf(am).getNextScheduledAlarm().operation;
    am.cancel(alarm);
    alarm.cancel();
    // The boot broadcast is limited to this package so that it reaches the app's own receiver,
    // which must schedule the alarm again.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
    Harness.until(() -> shadowOf(am).peekNextScheduledAlarm() != null);
    // Fires the new alarm; its check must post one tracking_status notification, for the favourite
    // only.
    shadowOf(am).getNextScheduledAlarm().operation.send();
    Harness.until(() -> posted().size() == 1);
    Notification n = posted("0500098765432");
    assertEquals("tracking_status", n.getChannelId());
    assertEquals("Надійшло до сортувального центру", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(TrackingActivity.class.getName(), opens(n).getComponent().getClassName());

    Shipment another = new Shipment("RR123456785DE");
    another.setInFavorites(true);
    another.save(app);
    // WorkManager has to be initialized before the worker's entry point runs under Robolectric.
    WorkManager.initialize(app, new Configuration.Builder().build());
    // Runs the worker's check directly, now with two favourites.
    RefreshTrackingStatusTimerWorker.Companion.parseShipmentStatus(app);
    Harness.until(() -> posted().size() == 2);
    // Waits a further 500 ms so that a late duplicate for the first favourite would have time to
    // appear. The count staying at 2 shows that the first favourite is notified only once.
    long end = System.currentTimeMillis() + 500;
    Harness.until(() -> System.currentTimeMillis() > end);
    assertEquals(2, posted().size()); // the first one's status has not changed since
    n = posted("RR123456785DE");
    assertEquals("Надійшло у відділення, очікує на отримувача", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(R.drawable.logo_orange, n.getSmallIcon().getResId());
  }
}
