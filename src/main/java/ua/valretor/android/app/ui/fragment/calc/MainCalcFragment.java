/*
 * Calculator home screen that switches between a Ukraine layout and an abroad layout, with a tab
 * strip placed in the title bar and bound to the switch view. The switch view is found in
 * onCreateView, and the base class's onResume later calls createTitleBarBottomView, which uses it.
 * saveState stores the visible tab index along with each layout's own state, and restoreFromState
 * applies all three back.
 */
package ua.valretor.android.app.ui.fragment.calc;

import android.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SwitchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.tabsview.TabsView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.ui.layout.calc.AbroadLayout;
import ua.valretor.android.app.ui.layout.calc.UkraineLayout;

public class MainCalcFragment extends CalcActivityFragment {

    private SwitchView switchView;
    private UkraineLayout ukraineLayout;
    private AbroadLayout abroadLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getParentActivity();
        View v = inflater.inflate(R.layout.fragment_calc_main, container, false);
        ukraineLayout = v.findViewById(R.id.ukraine_layout);
        abroadLayout = v.findViewById(R.id.abroad_layout);
        switchView = v.findViewById(R.id.switchview);
        // Each switch logs which tab became visible: an index of 0 logs the Ukraine event, an index
        // of 1 the abroad event. It also hides the keyboard left open by the previous tab's
        // fields.
        switchView.addOnSwitchListener(new SwitchView.SwitchListener() {
            @Override
            public void onSwitch(int index) {
                if (index == 0) {
                    ThisApp.logEvent(activity,"РОЗ_ВАРТ_УКР");
                } else if (index == 1){
                    ThisApp.logEvent(activity,"РОЗ_ВАРТ_ЗА КОРДОН");
                }
                activity.hideKeyboard();
            }
        }, true);
        return v;
    }

    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {
        // The tabs are attached to the switch view found in onCreateView, which must already have
        // run.
        View bottomView = inflater.inflate(R.layout.titlebar_bottom_view_tabs, container, false);
        TabsView tabsView = bottomView.findViewById(R.id.tabsview);
        tabsView.attachToSwitchView(switchView);
        return bottomView;
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the right slot empty, since the base class has just cleared it.
        return null;
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        // Both layouts are saved whatever tab is visible, so input on the hidden tab also
        // survives.
        bundle.putInt("currentChildIndex", switchView.getSelectedChildIndex());
        bundle.putBundle("ukraine_layout", ukraineLayout.saveState());
        bundle.putBundle("abroad_layout", abroadLayout.saveState());
        return bundle;
    }

    @Override
    public void restoreFromState(Bundle savedInstanceState) {
        switchView.switchToChild(savedInstanceState.getInt("currentChildIndex"));
        ukraineLayout.restoreFromState(savedInstanceState.getBundle("ukraine_layout"));
        abroadLayout.restoreFromState(savedInstanceState.getBundle("abroad_layout"));
    }
}
