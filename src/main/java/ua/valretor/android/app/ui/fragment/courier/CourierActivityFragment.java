/*
 * Base class for fragments shown inside CourierActivity that lets each fragment fill the
 * activity's two title bar slots. On every resume it casts the parent activity to CourierActivity,
 * empties the bottom and right title bar containers, and asks the subclass for a new view for
 * each. A view is added only when the subclass returns one.
 */
package ua.valretor.android.app.ui.fragment.courier;

import android.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.ui.activity.courier.CourierActivity;

public abstract class CourierActivityFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();

        CourierActivity activity = (CourierActivity)getParentActivity();

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup titlebarBottomViewContainer = activity.getTitleBarBottomViewContainer();

        // Clearing first drops the views left by the previously shown fragment, so a subclass that
        // returns null leaves the slot empty rather than stale.
        titlebarBottomViewContainer.removeAllViews();

        View titlebarBottomView = createTitleBarBottomView(inflater, titlebarBottomViewContainer);

        if (titlebarBottomView != null)
            titlebarBottomViewContainer.addView(titlebarBottomView);

        ViewGroup titlebarRightViewContainer = activity.getTitleBarRightViewContainer();

        titlebarRightViewContainer.removeAllViews();

        View titlebarRightView = createTitleBarRightView(inflater, titlebarRightViewContainer);

        if (titlebarRightView != null)
            titlebarRightViewContainer.addView(titlebarRightView);
    }

    /**
     * Each factory gets the container as parent for inflation and may return null to leave that
     * slot empty.
     */
    protected abstract View createTitleBarBottomView(LayoutInflater inflater, ViewGroup viewGroup);
    protected abstract View createTitleBarRightView(LayoutInflater inflater, ViewGroup viewGroup);
}
