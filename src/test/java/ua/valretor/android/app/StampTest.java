/*
 * Robolectric tests run the own-stamp order in StampActivity from a gallery picture to the check
 * and the payment link, with native graphics so bitmaps are really encoded and cropped.
 * MediaStoreHost answers the media store authority, backing each inserted row with a cache file.
 * open fixes the cropper's texture limit, registers that provider, points external storage at one
 * directory, signs in the demo client, grants camera and storage permissions, and starts
 * StampActivity from the home screen. pick answers the gallery request; submit presses the current
 * fragment's button, and step hands Harness.until a check on getMainFragment's class before
 * returning it. The tests cover a letter order, a pick-up order after a refused address, and the
 * refusals of each step.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import com.canhub.cropper.CropImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.stamp.CheckActivity;
import ua.valretor.android.app.ui.activity.stamp.StampActivity;
import ua.valretor.android.app.ui.fragment.stamp.CropFragment;
import ua.valretor.android.app.ui.fragment.stamp.DeliveryTypesAddressFragment;
import ua.valretor.android.app.ui.fragment.stamp.MainStampFragment;
import ua.valretor.android.app.ui.fragment.stamp.PersonalInfoFragment;
import ua.valretor.android.app.ui.fragment.stamp.StampCheckoutFragment;
import ua.valretor.android.app.ui.fragment.stamp.StampEditorFragment;

/** Job 16: an own stamp sheet from a picture to the order and the payment page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampTest {
  /** The device's media store, where the cropper's result is saved: one file per inserted row. */
  public static class MediaStoreHost extends ContentProvider {
    /**
     * Counts inserts: each insert gets the next id, starting at 1, and that id names the file that
     * backs the row.
     */
    private int rows;

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      // The first insert returns the given uri with 1 appended, the second with 2, and so on; the
      // id is never reused.
      return ContentUris.withAppendedId(uri, ++rows);
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // The file is media- plus the last path segment in the cache directory, so row 1 maps to
      // media-1 for the write and for any later read.
      File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
      // parseMode turns a mode string such as "w" or "rw" into open flags; modes with write access
      // create the file if it is missing.
      return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
      // Every update reports one changed row.
      return 1;
    }

    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      // No query is answered: callers always get a null cursor.
      return null;
    }

    @Override public int delete(Uri uri, String s, String[] a) {
      return 0;
    }

    @Override public String getType(Uri uri) {
      // Every uri is reported as JPEG, whatever was written to it.
      return "image/jpeg";
    }
  }

  /**
   * The client id that open signs in; SettingsTest reuses it as well.
   */
  static final String DEMO = "0f8fad5b-d9cb-469f-a165-70867728950e";

  /** StampActivity as StampActivity.start opens it, for the signed-in demo client. */
  static StampActivity open() throws Exception {
    // The host has no GPU (no EGL): the cropper's texture limit is the one it falls back to.
    java.lang.reflect.Field max = com.canhub.cropper.BitmapUtils.class.getDeclaredField("mMaxTextureSize");
    max.setAccessible(true);
    max.setInt(null, 2048);
    // Registered under MediaStore.AUTHORITY, so the cropper's inserts into the media store reach
    // MediaStoreHost.
    Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    // A device's shared storage, DCIM inside it; one place for all tests, as the file provider
    // keeps the roots it found first.
    Path storage = Paths.get("target/external-storage").toAbsolutePath();
    // Both the external storage root and the public directory point to the same absolute path
    // under target.
    ShadowEnvironment.setExternalStorageDirectory(storage);
    ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    Application app = RuntimeEnvironment.getApplication();
    // The id is stored on the application before the launch, so the whole stamp flow runs for a
    // signed-in client.
    Profile.setUserId(DEMO, app);
    // Camera and storage are granted before the launch, so no permission request comes between the
    // button and the gallery.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Activity home = StartTest.launch();
    shadowOf(home).getNextStartedActivity(); // the first start's onboarding
    StampActivity.start(home);
    return Harness.next(home, StampActivity.class);
  }

  /** The gallery's answer, handed to the app's result callback: a picture, or none picked. */
  static void pick(Activity stamp, boolean picture) throws Exception {
    stamp.findViewById(R.id.gallery_button).performClick();
    // The gallery button must start a request for a result; its intent is kept so the answer can
    // be delivered to that same request.
    Intent gallery = shadowOf(stamp).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    // When picture is false, the answer carries no data even with RESULT_OK, and the app must
    // treat it as nothing picked.
    Intent answer = new Intent();
    if (picture) {
      File file = new File(stamp.getFilesDir(), "photo.png");
      // A 640 by 700 bitmap filled with one colour is written as a lossless PNG to the files
      // directory and returned as a file uri.
      Bitmap photo = Bitmap.createBitmap(640, 700, Bitmap.Config.ARGB_8888);
      photo.eraseColor(0xff3366cc);
      try (FileOutputStream out = new FileOutputStream(file)) {
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      answer.setData(Uri.fromFile(file));
    }
    shadowOf(stamp).receiveResult(gallery, Activity.RESULT_OK, answer);
  }

  /** Crops the picked picture and takes the editor's first template. */
  static View toCheckout(StampActivity stamp) {
    // Waits for the crop fragment and then for the crop view to hold an image uri, so submit is
    // not pressed before the picture has loaded.
    step(stamp, CropFragment.class);
    Harness.until(() -> ((CropImageView) stamp.findViewById(R.id.crop_image)).getImageUri() != null);
    // submit only presses the button; the following step call is what waits for the next fragment.
    submit(stamp);
    step(stamp, StampEditorFragment.class);
    submit(stamp);
    return step(stamp, StampCheckoutFragment.class).getView();
  }

  static void submit(StampActivity stamp) {
    // The submit button is a wrapper whose inner view, R.id.button, takes the click; it is looked
    // up in the current main fragment's view, so it changes with each step.
    stamp.getMainFragment().getView().findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
  }

  static <T> T step(StampActivity stamp, Class<T> type) {
    // Returns the current main fragment cast to the wanted class, once Harness.until has been
    // given the check on its class.
    Harness.until(() -> type.isInstance(stamp.getMainFragment()));
    return type.cast(stamp.getMainFragment());
  }

  @Test
  public void ordersASheetAndOpensThePaymentPage() throws Exception {
    StampActivity stamp = open();
    stamp.findViewById(R.id.nine_mark_button).performClick();
    pick(stamp, true);
    View checkout = toCheckout(stamp);
    ((TextView) checkout.findViewById(R.id.quantity_field)).setText("2");
    submit(stamp);
    View customer = step(stamp, PersonalInfoFragment.class).getView();
    ((TextView) customer.findViewById(R.id.phone_field)).setText("+380 50 123 45 67");
    submit(stamp);
    step(stamp, DeliveryTypesAddressFragment.class); // by letter, to the client's address
    submit(stamp);
    // Two sheets of this kind total 444.40, which the payment link carries in kopecks as 44440
    // (444.40 × 100).
    toPaymentPage(stamp, "444.40", "44440");
  }

  @Test
  public void aPickUpOrderAfterARefusedLetterAddressReachesThePaymentPage() throws Exception {
    StampActivity stamp = open();
    stamp.findViewById(R.id.nine_mark_button).performClick();
    pick(stamp, true);
    ((TextView) toCheckout(stamp).findViewById(R.id.quantity_field)).setText("1");
    submit(stamp);
    ((TextView) step(stamp, PersonalInfoFragment.class).getView().findViewById(R.id.phone_field)).setText("501234567");
    submit(stamp);
    View delivery = step(stamp, DeliveryTypesAddressFragment.class).getView();
    ((TextView) delivery.findViewById(R.id.house_field)).setText("a12");
    submit(stamp); // refused: the house is marked
    ((TextView) delivery.findViewById(R.id.apt_field)).setText("1"); // the form now reports its error: Next disabled
    // The delivery types form an expandable list inside the delivery fragment.
    ViewGroup types = delivery.findViewById(R.id.content_expandable_list_view);
    types.getChildAt(0).performClick(); // opens the list
    types.getChildAt(1).performClick(); // pick-up
    submit(stamp);
    // One sheet with pick-up totals 210.00, or 21000 kopecks in the link; the refused letter
    // address has no effect on the total.
    toPaymentPage(stamp, "210.00", "21000");
  }

  /** The order's check, then its pay button: the payment page in the browser. */
  static void toPaymentPage(StampActivity stamp, String total, String kopecks) {
    // The stamp activity finishing shows the order was sent; CheckActivity is then taken from its
    // started activities.
    Harness.until(stamp::isFinishing);
    CheckActivity check = Harness.next(stamp, CheckActivity.class);
    String summary = Harness.texts(check.getWindow().getDecorView());
    // The check's visible texts must contain the order number prefix and the total, and the whole
    // text is used as the failure message.
    assertTrue(summary, summary.contains("№OM") && summary.contains(total));
    check.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
    Intent browser = shadowOf(check).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The link must go to the pay path and carry TotalAmount followed by &, so a longer amount
    // such as 444400 cannot match 44440.
    assertTrue(browser.getDataString(), browser.getDataString().contains("/ownmark/pay?")
        && browser.getDataString().contains("TotalAmount=" + kopecks + "&"));
  }

  @Test
  public void refusesNoPictureNoSheetsAndAnEmptyNameOrPhone() throws Exception {
    StampActivity stamp = open();
    stamp.findViewById(R.id.eight_mark_button).performClick();
    // With no picture returned, the flow stays on MainStampFragment.
    pick(stamp, false);
    assertTrue(stamp.getMainFragment() instanceof MainStampFragment);

    pick(stamp, true);
    EditText sheets = toCheckout(stamp).findViewById(R.id.quantity_field);
    // Both an empty field and zero set the field's error state and keep the checkout fragment in
    // place.
    for (String refused : new String[] {"", "0"}) {
      sheets.setText(refused);
      submit(stamp);
      assertTrue(sheets.getErrorState());
      assertTrue(stamp.getMainFragment() instanceof StampCheckoutFragment);
    }
    sheets.setText("12"); // more than 9 becomes 9
    // getValue shows that the clamp happens while typing, before submit is pressed.
    assertEquals("9", sheets.getValue());
    submit(stamp);

    View customer = step(stamp, PersonalInfoFragment.class).getView();
    TextView surname = customer.findViewById(R.id.surname_field);
    TextView phone = customer.findViewById(R.id.phone_field);
    // An empty surname with a valid phone keeps the personal info step, as does an empty phone
    // with a surname; only both filled move the flow on to delivery.
    surname.setText("");
    phone.setText("501234567");
    submit(stamp);
    assertTrue(stamp.getMainFragment() instanceof PersonalInfoFragment);
    surname.setText("Коваль");
    phone.setText("");
    submit(stamp);
    assertTrue(stamp.getMainFragment() instanceof PersonalInfoFragment);
    phone.setText("501234567");
    submit(stamp);
    assertTrue(stamp.getMainFragment() instanceof DeliveryTypesAddressFragment);
  }
}
