package android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Retainable;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Base fragment of the app's activities (android.Activity). Its saveState and restoreFromState
 * take part in the activity's stack of fragment states: the state saved when a fragment is
 * replaced with transition 1 is given back to it when the back stack returns to it.
 */
public abstract class Fragment extends androidx.fragment.app.Fragment implements Retainable {

    /**
     * Runs posted work on the main thread, also after the fragment has left its activity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The activity this fragment is added to, or null when it is not added.
     */
    public Activity getParentActivity() {
        return (Activity) getActivity();
    }

    /**
     * Like Activity.runOnUiThread: runs at once on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public int getColor(@ColorRes int id) {
        return ContextCompat.getColor(requireContext(), id);
    }

    /**
     * Called by the activity's onBackPressed when this is its main fragment. By default it hands
     * the press back to the activity, whose second call pops the back stack or, with an empty
     * stack, closes the activity. Subclasses override it to handle the press themselves.
     */
    public void onBackPressed() {
        getParentActivity().onBackPressed();
    }

    /**
     * Nothing to keep by default. Never null, as the activity's state stack holds it.
     */
    @NonNull
    @Override
    public Bundle saveState() {
        return new Bundle();
    }

    @Override
    public void restoreFromState(@NonNull Bundle state) {
    }
}
