/*
 * Base for fragments hosted by PostCodeActivity. On every resume it empties the activity's title
 * bar bottom container and fills it with the view the subclass builds, or leaves it empty when the
 * subclass returns null.
 */
package ua.valretor.android.app.ui.fragment.postcode;

import android.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.ui.activity.postcode.PostCodeActivity;

public abstract class PostCodeActivityFragment extends Fragment {
    protected abstract View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onResume() {
        super.onResume();
        PostCodeActivity activity = (PostCodeActivity) getParentActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup container = activity.getTitleBarBottomViewContainer();
        // Clearing first removes the view that the previously resumed fragment added.
        container.removeAllViews();
        View view = createTitleBarBottomView(inflater, container);
        if (view != null) {
        	container.addView(view);
        }
    }
}
