/*
 * Base class for the stamp-order steps. It inflates a shared frame with a submit button, places
 * the subclass's content inside it, and routes button taps to implementSubmit. On each resume it
 * rebuilds the host StampActivity's title-bar areas: a progress bar scaled by getProgressFraction
 * and an optional right-hand view.
 */
package ua.valretor.android.app.ui.fragment.stamp;

import android.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.stamp.StampActivity;
import ua.valretor.android.app.ui.view.SubmitButton;

public abstract class StampActivityFragment extends Fragment {

    /**
     * Assigned in onCreateView, so the setters below work only from that point on.
     */
    private SubmitButton submitButton;

    public void setSubmitButtonState(byte state) {
        submitButton.setState(state);
    }

    public void setSubmitButtonVisibility(boolean visible) {
        if(visible)
            submitButton.setVisibility(View.VISIBLE);
        else
            submitButton.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stamp_progress, container, false);


        submitButton = (SubmitButton) view.findViewById(R.id.submit_button);
        // The fraction also chooses the label: below 0.95 the button reads "next", otherwise it
        // shows the apply text. For example, 0.8 gives "next".
        if(getProgressFraction() < 0.95f)
            submitButton.setText(R.string.next);
        else
            submitButton.setText(R.string.apply_box);

        submitButton.setOnClickListener(view_ -> implementSubmit());
        final ViewGroup contentContainer = (ViewGroup) view.findViewById(R.id.content_container);

        // Subclass content is created after submitButton is assigned, so createContentView may
        // already change the button's visibility or state.
        contentContainer.addView(createContentView(inflater, contentContainer));
        return view;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.view_progress, parent, false);
        final View progressBar = view.findViewById(R.id.progress_bar);
        // The bar's horizontal scale equals the fraction, so 0.8 draws it at 80% of its width.
        progressBar.setScaleX(getProgressFraction());
        return view;
    }

    protected abstract View createTitleBarRightView(LayoutInflater inflater, ViewGroup parent);

    protected abstract float getProgressFraction();

    @Override
    public void onResume() {
        super.onResume();
        final StampActivity parentActivity = (StampActivity) getParentActivity();
        final LayoutInflater layoutInflater = parentActivity.getLayoutInflater();
        final ViewGroup titleBarBottomViewContainer = parentActivity.getTitleBarBottomViewContainer();
        // Both containers are cleared on every resume, so views from the previous step never
        // remain. A null view leaves its container empty.
        titleBarBottomViewContainer.removeAllViews();
        final View titleBarBottomView = createTitleBarBottomView(layoutInflater, titleBarBottomViewContainer);
        if (titleBarBottomView != null) {
            titleBarBottomViewContainer.addView(titleBarBottomView);
        }
        final ViewGroup titleBarRightViewContainer = parentActivity.getTitleBarRightViewContainer();
        titleBarRightViewContainer.removeAllViews();
        View titleBarRightView = createTitleBarRightView(layoutInflater, titleBarRightViewContainer);
        if (titleBarRightView != null) {
            titleBarRightViewContainer.addView(titleBarRightView);
        }
    }

    protected abstract void implementSubmit();

}
