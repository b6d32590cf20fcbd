/*
 * Base for calculator-screen fragments that refill the host CalcActivity's title-bar slots each
 * time the fragment resumes. Subclasses build the bottom and right views, or return null to leave
 * a slot empty.
 */
package ua.valretor.android.app.ui.fragment.calc;

import android.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.ui.activity.calc.CalcActivity;

public abstract class CalcActivityFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();

        // The host must be a CalcActivity, or this cast throws ClassCastException.
        CalcActivity calcActivity = (CalcActivity) getParentActivity();
        LayoutInflater inflater = calcActivity.getLayoutInflater();

        ViewGroup bottomViewContainer = calcActivity.getTitleBarBottomViewContainer();
        // Clearing first removes views left by the previously shown fragment, so views never pile
        // up.
        bottomViewContainer.removeAllViews();
        View bottomView = createTitleBarBottomView(inflater, bottomViewContainer);
        if (bottomView != null) {
            bottomViewContainer.addView(bottomView);
        }

        ViewGroup rightViewContainer = calcActivity.getTitleBarRightViewContainer();
        rightViewContainer.removeAllViews();
        View rightView = createTitleBarRightView(inflater, rightViewContainer);
        if (rightView != null) {
            rightViewContainer.addView(rightView);
        }
    }

    protected abstract View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container);

    protected abstract View createTitleBarRightView(LayoutInflater inflater, ViewGroup container);
}
