/*
 * Top courier screen that switches between a send layout and a get layout held in a SwitchView,
 * with tabs placed in the activity's bottom title bar slot driving the switch. Every switch hides
 * the keyboard; moving to the get child shows a barcode warning popup and moving back hides it.
 * saveState and restoreFromState carry the selected child index together with each child layout's
 * own saved bundle.
 */
package ua.valretor.android.app.ui.fragment.courier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SwitchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.tabsview.TabsView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.courier.CourierActivity;
import ua.valretor.android.app.ui.layout.courier.get.CourierGetLayout;
import ua.valretor.android.app.ui.layout.courier.send.CourierSendLayout;

public class MainCourierFragment extends CourierActivityFragment {
    /**
     * Child positions inside the SwitchView; the switch listener compares against the get index.
     */
    private static final int CHILD_INDEX_SEND = 0;
    private static final int CHILD_INDEX_GET = 1;

    private SwitchView switchView;
    private CourierGetLayout courierGetLayout;
    private CourierSendLayout courierSendLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CourierActivity activity = (CourierActivity)getParentActivity();

        View view = inflater.inflate(R.layout.fragment_courier_main, container, false);

        switchView = (SwitchView)view.findViewById(R.id.switchview);
        switchView.addOnSwitchListener(selectedChildIndex -> {
            activity.hideKeyboard();
            // Only the get child shows the warning; any other index, including send, clears the
            // popup.
            if (selectedChildIndex == CHILD_INDEX_GET) {
                    activity.showWarningPopup(getResources().getString(R.string.courier_get_delivery_barcode_warning));
            } else {
                activity.hidePopup();
            }
        });

        courierGetLayout = (CourierGetLayout)view.findViewById(R.id.courier_get_layout);
        courierSendLayout = (CourierSendLayout)view.findViewById(R.id.courier_send_layout);

        return view;
    }


    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Relies on switchView having been set in onCreateView before the base class's onResume
        // calls this factory.
        View bottomView = inflater.inflate(R.layout.titlebar_bottom_view_tabs, viewGroup, false);

        // TabsView переключает вьюшки в SwitchView
        // (SwitchView это просто контейнер для вьюшек, которыми нужно переключаться)
        TabsView tabsview = (TabsView)bottomView.findViewById(R.id.tabsview);
        tabsview.attachToSwitchView(switchView);

        return bottomView;
    }

    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        // The keys written here must match those read back in restoreFromState.
        state.putInt("switchView", switchView.getSelectedChildIndex());

        state.putBundle("courierGetLayoutState", courierGetLayout.saveState());
        state.putBundle("courierSendLayoutState", courierSendLayout.saveState());

        return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
        // Each child bundle is passed back unchanged to the layout that produced it.
        switchView.switchToChild(state.getInt("switchView"));

        courierGetLayout.restoreFromState(state.getBundle("courierGetLayoutState"));
        courierSendLayout.restoreFromState(state.getBundle("courierSendLayoutState"));
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup viewGroup) {
        // No right-side view, so the right title bar slot stays empty.
        return null;
    }
}
