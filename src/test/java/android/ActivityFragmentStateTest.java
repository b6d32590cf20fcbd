package android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import throwables.Empty;

/**
 * A fragment replaced with transition 1 gets its saved state back when the back stack returns to
 * it, by popBackStack or by a back press handed from the fragment to the activity; with nothing
 * left to pop, popBackStack throws Empty and a back press closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentStateTest {

  public static class HostActivity extends Activity {
    static final int containerId = View.generateViewId();

    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
      setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
      FrameLayout container = new FrameLayout(this);
      container.setId(containerId);
      setContentView(container);
    }

    @Override
    protected int getMainFragmentId() {
      return containerId;
    }
  }

  public static class StepFragment extends Fragment {
    int value;

    @Override
    public Bundle saveState() {
      Bundle state = new Bundle();
      state.putInt("value", value);
      return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
      value = state.getInt("value");
    }
  }

  @Test
  public void replacedFragmentGetsItsStateBack() throws Exception {
    try (ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup()) {
      HostActivity activity = controller.get();
      StepFragment first = new StepFragment();
      activity.openFragment(first, (byte) 0);
      first.value = 7;

      activity.openFragment(new StepFragment(), (byte) 1);
      first.value = 0;
      activity.popBackStack();
      assertSame(first, activity.getMainFragment());
      assertEquals(7, first.value);
      assertSame(activity, first.getParentActivity());

      // The same through a back press: the fragment hands it to the activity, which pops.
      first.value = 8;
      activity.openFragment(new StepFragment(), (byte) 1);
      first.value = 0;
      activity.onBackPressed();
      assertSame(first, activity.getMainFragment());
      assertEquals(8, first.value);

      try {
        activity.popBackStack();
        fail("Empty expected");
      } catch (Empty expected) {
      }
      assertFalse(activity.isFinishing());
      activity.onBackPressed();
      assertTrue(activity.isFinishing());
    }
  }

  @Test
  public void theSavedStateOutlivesARecreatedActivity() throws Exception {
    try (ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup()) {
      StepFragment first = new StepFragment();
      controller.get().openFragment(first, (byte) 0);
      first.value = 7;
      controller.get().openFragment(new StepFragment(), (byte) 1);
      controller.recreate();   // turned: the fragment manager keeps the back stack
      controller.get().popBackStack();
      assertEquals(7, ((StepFragment) controller.get().getMainFragment()).value);
    }
  }
}
