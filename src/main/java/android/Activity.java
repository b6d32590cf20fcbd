/*
 * Base activity that adds several things to the platform activity: a main-thread handler, a single
 * pending activity-result callback, a permission request flow, soft keyboard show/hide detection,
 * and a fragment back stack that also keeps each replaced fragment's saved Bundle. Subclasses
 * supply implementOnCreate, which runs inside the final onCreate after the handler exists and
 * before the keyboard layout listener is installed. openFragment pushes a fragment state when it
 * adds to the back stack, and popBackStack pops and restores it, so the two stay in step.
 * onBackPressed first offers the press to the main fragment, then pops, then falls back to the
 * platform. Fragment states, the saveState bundle and a result callback are carried through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Units;
import android.view.Retainable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AnimRes;
import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import throwables.Empty;

public abstract class Activity extends AppCompatActivity implements Retainable {

    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private static final int REQUEST_CODE_RESULT = 2;

    /**
     * Bound to the main looper in onCreate; post, postDelayed and removeCallbacks need onCreate to
     * have run, as the field is null until then.
     */
    private Handler handler;

    /**
     * Last keyboard visibility reported by the layout listener, so onKeyboardShown and
     * onKeyboardHidden fire only on a change and not on every layout pass.
     */
    private boolean keyboardShown = false;

    /**
     * Saved states of fragments replaced with transition 1, oldest first; popBackStack takes from
     * the end, so it stays in step with back stack entries added by openFragment.
     */
    private List<FragmentState> fragmentStates = new ArrayList<>();

    /**
     * Set while the main fragment handles a back press, so a call back into onBackPressed from the
     * fragment skips the fragment and pops the back stack instead.
     */
    private boolean processingCurrentFragmentOnBackPressed = false;

    /**
     * Set in onDestroy; once it is true, openFragment and popBackStack do nothing.
     */
    private boolean destroyed = false;

    protected abstract void implementOnCreate(@Nullable Bundle savedInstanceState);

    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }

    @Override
    public void restoreFromState(@NonNull Bundle state) {
    }

    /**
     * Returns the window's content frame, cast to whatever view type the caller asks for.
     */
    @SuppressWarnings("unchecked")
    public <ViewType extends View> ViewType getRootView() {
        return findViewById(android.R.id.content);
    }

    public void post(@NonNull Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(@NonNull Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Only one callback is held: each startActivityForResult call replaces it, and it is kept
     * after delivery.
     */
    private ResultCallback resultCallback;

    public abstract static class ResultCallback {
        protected abstract void onResult(@NonNull Activity sender, @Nullable Intent data);
    }

    public final void startActivityForResult(@NonNull Intent intent, @Nullable ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        startActivityForResult(intent, REQUEST_CODE_RESULT);
    }

    public void returnResult(@Nullable Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCallback == null) {
            return;
        }
        // Only REQUEST_CODE_RESULT with RESULT_OK reaches the callback; a canceled result or
        // another request code is dropped silently.
        switch (requestCode) {
            case REQUEST_CODE_RESULT:
                switch (resultCode) {
                    case RESULT_OK:
                        resultCallback.onResult(this, data);
                        break;
                }
                break;
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(getRootView().findFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
    }

    private PermissionsRequestCallback permissionsRequestCallback;

    /**
     * Before API 23 permissions are granted at install, so the callback reports granted at once
     * without being stored.
     */
    public void requestPermissions(@SuppressLint("InlinedApi") @NonNull String[] permissions, @NonNull PermissionsRequestCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        permissionsRequestCallback = callback;
        for (String permission : permissions) {
            int permissionCheck = checkSelfPermission(permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission sends the whole array to the system, including ones
                // already granted; the answer arrives in onRequestPermissionsResult.
                requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
                return;
            }
        }
        callback.onGranted();
    }

    public interface PermissionsRequestCallback {
        void onGranted();

        void onDenied();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionsRequestCallback == null) {
            return;
        }
        // An empty result or a single denied entry reports onDenied. Otherwise onGranted is reported.
        if (grantResults.length == 0) {
            permissionsRequestCallback.onDenied();
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionsRequestCallback.onDenied();
                return;
            }
        }
        permissionsRequestCallback.onGranted();
    }

    @UiThread
    @Nullable
    @SuppressWarnings("unchecked")
    public <FragmentType extends androidx.fragment.app.Fragment> FragmentType findFragmentById(@IdRes int id) {
        return (FragmentType) getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Container id used by getMainFragment and the two-argument openFragment; subclasses that host
     * fragments override it.
     */
    @IdRes
    protected int getMainFragmentId() {
        return 0;
    }

    public <FragmentType extends androidx.fragment.app.Fragment> FragmentType getMainFragment() {
        return findFragmentById(getMainFragmentId());
    }

    /**
     * Replaces the fragment in the given container. A transition of 1 keeps the replaced
     * fragment on the back stack, 2 clears the back stack first.
     */
    public void openFragment(@IdRes int mainFragmentId, @NonNull Fragment fragment, byte transition,
                             @AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        // This early return also lets the transition 2 loop below end: once destroyed,
        // popBackStack returns without throwing Empty, and the loop would never stop.
        if (destroyed) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Pops one entry per pass, restoring saved states as it goes, until popBackStack throws
        // Empty on an empty back stack.
        if (transition == 2) {
            try {
                do {
                    popBackStack();
                }
                while (true);
            } catch (Empty empty) {
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        // The replaced fragment's state is saved now, before replace, so popBackStack can hand it
        // back after returning to this entry.
        if (transition == 1) {
            ft.addToBackStack(null);
            Fragment f = findFragmentById(mainFragmentId);
            if (f != null) {
                fragmentStates.add(new FragmentState(mainFragmentId, f.saveState()));
            }
        }
        // Custom animations are used only when all four ids are non-zero; the shorter overloads
        // pass zeros and get the default transition.
        if (enter != 0 && exit != 0 && popEnter != 0 && popExit != 0) {
            ft.setCustomAnimations(enter, exit, popEnter, popExit);
        }
        ft.replace(mainFragmentId, fragment);
        // Committing with state loss allowed and then executing pending transactions makes the
        // replace finish before returning, so findFragmentById sees the new fragment right away.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public final void openFragment(@IdRes int mainFragmentId, @NonNull Fragment fragment, byte transition) {
        openFragment(mainFragmentId, fragment, transition, 0, 0, 0, 0);
    }

    public final void openFragment(@NonNull Fragment fragment, byte transition) {
        openFragment(getMainFragmentId(), fragment, transition);
    }

    private static class FragmentState {
        final int id;
        final Bundle state;

        FragmentState(int id, @NonNull Bundle state) {
            this.id = id;
            this.state = state;
        }
    }

    /**
     * Throws Empty rather than returning a flag, so loops and onBackPressed can tell an empty
     * stack apart from a successful pop.
     */
    public void popBackStack() throws Empty {
        if (destroyed) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() <= 0) {
            throw new Empty();
        }
        fm.popBackStackImmediate();
        // After the immediate pop the container holds the earlier fragment again, which receives
        // the most recently saved state; with no saved state left, nothing is restored.
        if (fragmentStates.size() > 0) {
            FragmentState fragmentState = fragmentStates.remove(fragmentStates.size() - 1);
            Fragment f = findFragmentById(fragmentState.id);
            if (f != null) {
                f.restoreFromState(fragmentState.state);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            try {
                // Example: the fragment calls back into onBackPressed from its own onBackPressed.
                // The flag is true there, so the inner call skips this block and pops the stack,
                // and finally clears the flag for both calls.
                if (!processingCurrentFragmentOnBackPressed) {
                    Fragment fragment = getMainFragment();
                    if (fragment != null) {
                        processingCurrentFragmentOnBackPressed = true;
                        fragment.onBackPressed();
                        return;
                    }
                }
            } catch (ClassCastException e) {
                // A ClassCastException from the typed lookup of the main fragment finishes the
                // activity; control still goes on to popBackStack below.
                e.printStackTrace();
                finish();
            } finally {
                processingCurrentFragmentOnBackPressed = false;
            }
            // Reached when there is no main fragment, or on the nested call; an empty stack throws
            // Empty, and the platform back handling runs.
            popBackStack();
        } catch (Empty empty) {
            super.onBackPressed();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Touches stay blocked from the launch until onResume enables them again; if the launch
        // throws, touches are enabled before the exception goes on.
        setEnabled(false);
        try {
            super.startActivity(intent);
        } catch (RuntimeException e) {
            setEnabled(true);
            throw e;
        }
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        setEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @CallSuper
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before implementOnCreate so subclasses can already post during their own setup.
        handler = new Handler(getMainLooper());
        implementOnCreate(savedInstanceState);
        // A height difference above this threshold counts as the keyboard being open; Units.dpToPx
        // converts the 128 dp value for this context.
        final int heightDiffKeyboardThreshold = (int) Units.dpToPx(128, this);
        final View rootView = getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the whole hierarchy's height with the content frame's. For example, if
                // the threshold comes to 256 px, a 1920 px root and 1200 px content differ by 720
                // px and count as shown, while a 100 px difference counts as hidden.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > heightDiffKeyboardThreshold) {
                    if (!keyboardShown) {
                        keyboardShown = true;
                        onKeyboardShown();
                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;
                        onKeyboardHidden();
                    }
                }
            }
        });
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclass state from saveState goes under its own key and comes back through
        // restoreFromState.
        outState.putBundle("state", saveState());
        // The fragment states go with the back stack that the fragment manager saves.
        int[] fragmentStateIds = new int[fragmentStates.size()];
        ArrayList<Bundle> fragmentStateBundles = new ArrayList<>();
        for (int i = 0; i < fragmentStateIds.length; i++) {
            fragmentStateIds[i] = fragmentStates.get(i).id;
            fragmentStateBundles.add(fragmentStates.get(i).state);
        }
        outState.putIntArray("fragment_state_ids", fragmentStateIds);
        outState.putParcelableArrayList("fragment_states", fragmentStateBundles);
        // The callback survives recreation only if its class has a public toBundle() method and,
        // for restoring, a public constructor taking a Bundle. Without toBundle, a warning is
        // logged and no class name is stored, so restore leaves the field empty.
        if (resultCallback != null) {
            Class<?> clazz = resultCallback.getClass();
            try {
                Method m = clazz.getMethod("toBundle");
                Bundle data = (Bundle) m.invoke(resultCallback);
                outState.putString("result_callback_class", clazz.getName());
                outState.putBundle("result_callback", data);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                Log.w("ACTIVITY", "resultCallback doesn't have method toBundle() therefore can't be saved.");
            }
        }
    }

    @CallSuper
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFromState(savedInstanceState.getBundle("state"));
        int[] fragmentStateIds = savedInstanceState.getIntArray("fragment_state_ids");
        ArrayList<Bundle> fragmentStateBundles = savedInstanceState.getParcelableArrayList("fragment_states");
        // Rebuilds the list in saved order from the two parallel collections written by
        // onSaveInstanceState.
        for (int i = 0; i < fragmentStateIds.length; i++) {
            fragmentStates.add(new FragmentState(fragmentStateIds[i], fragmentStateBundles.get(i)));
        }
        // Any reflection failure below is rethrown as RuntimeException, so a stored class without
        // a public Bundle constructor makes the restore fail.
        String resultCallbackClass = savedInstanceState.getString("result_callback_class");
        if (resultCallbackClass != null) {
            try {
                Class<?> clazz = Class.forName(resultCallbackClass);
                Constructor<?> ctor = clazz.getConstructor(Bundle.class);
                resultCallback = (ResultCallback) ctor.newInstance(savedInstanceState.getBundle("result_callback"));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @NonNull
    @Override
    public Bundle saveState() {
        return new Bundle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so later openFragment and popBackStack calls from posted work
        // become no-ops.
        destroyed = true;
    }
}
