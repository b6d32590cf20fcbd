/*
 * Builds the post code search screen: a switch view with pages, a FindPostCodeLayout and tabs in
 * the activity's title bar that are bound to the switch view. Switching pages logs an analytics
 * event for index 0 or 1 and hides the keyboard on every switch. The layout's state is saved and
 * restored under a single key.
 */
package ua.valretor.android.app.ui.fragment.postcode;

import android.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SwitchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.tabsview.TabsView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.ui.layout.postcode.FindPostCodeLayout;

public class MainPostCodeFragment extends PostCodeActivityFragment {
    private static final String STATE_FIND_POSTCODE_LAYOUT = "findPostCodeLayout";

    private FindPostCodeLayout findPostCodeLayout;
    private SwitchView switchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
   	    final Activity activity = getParentActivity();
   	    View v = inflater.inflate(R.layout.fragment_postcode_main, container, false);
	    switchView = v.findViewById(R.id.switchview);
	    // Indices other than 0 and 1 log no event, but the keyboard is still hidden.
	    switchView.addOnSwitchListener(index -> {
		    if (index == 0) {
			    ThisApp.logEvent(activity, "Знайти_індекс_1");
		    } else if (index == 1) {
			    ThisApp.logEvent(activity, "Знайти_адресу_1");
		    }
	        activity.hideKeyboard();
	    }, true);
	    findPostCodeLayout = v.findViewById(R.id.find_postcode_layout);
	    return v;
    }

    @Override
    public Bundle saveState() {
    	Bundle state = new Bundle();
    	// saveState and restoreFromState both use findPostCodeLayout, which onCreateView assigns,
    	// so both need the view to exist first.
    	state.putBundle(STATE_FIND_POSTCODE_LAYOUT, findPostCodeLayout.saveState());
    	return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
    	findPostCodeLayout.restoreFromState(state.getBundle(STATE_FIND_POSTCODE_LAYOUT));
    }

	@Override
	protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.titlebar_bottom_view_tabs, container, false);
		TabsView tabsView = view.findViewById(R.id.tabsview);
		// switchView is assigned in onCreateView, so this must run after it, for example from the
		// base class's onResume.
		tabsView.attachToSwitchView(switchView);
		return view;
	}
}
