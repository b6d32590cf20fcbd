/*
 * Robolectric tests start the app the way the launcher does and check the home screen and the
 * first-start onboarding. launch, which the other test classes share, gets the launch intent from
 * the package manager, builds that activity with Robolectric, runs it through setup and hands
 * Harness.until a check for the tiles block. The first test also prints the screen's texts and
 * saves a 480 by 800 PNG of it. The second checks that onboarding ends in login and is not shown
 * on a second launch.
 */
package ua.valretor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import ua.valretor.android.app.ui.activity.OnboardingActivity;
import ua.valretor.android.app.ui.activity.calc.CalcActivity;
import ua.valretor.android.app.ui.activity.login.LoginActivity;

/**
 * The start, as Android does it: the launcher from the manifest's MAIN/LAUNCHER filter, ThisApp
 * from the manifest, the splash giving way to the home screen. Prints the home screen's texts and
 * saves a picture of it (target/start.png): README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

  /** Launches the app as its launcher icon does and waits for the home screen. */
  static Activity launch() {
    Harness.host();
    Application app = RuntimeEnvironment.getApplication();
    // The intent comes from the manifest's launcher filter; null means no launcher activity is
    // declared.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertNotNull("no launcher activity in the manifest", launch);
    ActivityController<? extends Activity> controller;
    try {
      // The class named by the intent is loaded by reflection, so whichever activity the manifest
      // declares is built, with the launch intent as its own intent.
      controller = Robolectric.buildActivity(
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    // setup takes the activity through create, start, resume and visible; the tiles block is
    // looked up in this same activity afterwards, because it may first show the splash.
    Activity home = controller.setup().get();
    Harness.until(() -> home.findViewById(R.id.tiles_block) != null);
    return home;
  }

  @Test
  public void startReachesHomeAndATileOpensItsScreen() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof ThisApp);
    Activity home = launch();
    View root = home.getWindow().getDecorView();
    System.out.println("--- the home screen ---\n" + Harness.texts(root));
    // The decor view is measured and laid out at a fixed 480 by 800 before drawing, so the picture
    // always has that size.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
    Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(shot));
    // A relative path, resolved against the working directory.
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("--- picture: " + png.getAbsolutePath());

    // The first start shows the onboarding over the splash; then a tile opens its screen.
    assertEquals(OnboardingActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    // The onboarding start was queued at launch, so it has to be read off the queue before the
    // tile's start can be checked.
    home.findViewById(R.id.calc_tile).performClick();
    assertEquals(CalcActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void onboardingShowsOnceAndEndsInLogin() {
    Activity home = launch();
    Activity onboarding = Harness.next(home, OnboardingActivity.class);
    onboarding.findViewById(R.id.skip_button).performClick();
    assertEquals(LoginActivity.class.getName(),
        shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    assertTrue(onboarding.isFinishing());

    // A second launch in the same test, after onboarding was skipped once.
    Activity again = launch();
    Intent next = shadowOf(again).getNextStartedActivity();
    // The second launch may start nothing at all, which passes; the check fails only if the
    // onboarding starts again.
    assertFalse(next != null && next.getComponent().getClassName().equals(OnboardingActivity.class.getName()));
  }
}
