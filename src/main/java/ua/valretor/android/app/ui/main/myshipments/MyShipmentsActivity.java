/*
 * Hosts a two-page switch view with tabs, where the current page index drives both analytics
 * logging and what back does. A pay button toggles a checkbox mode that is pushed into the
 * activity-scoped UkrpostViewModel. On page 1 with MyShipmentsLayout in its listed state, back
 * resets that mode and the ShipInFolderAdapter companion state, including the barcodes chosen for
 * payment, instead of closing the screen. A "finish_activity" broadcast closes the screen; the
 * receiver is registered on create and unregistered on destroy.
 */
package ua.valretor.android.app.ui.main.myshipments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.SwitchView;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.TabsView;
import ua.valretor.android.app.ui.view.TextView;
import ua.valretor.android.app.viewmodel.UkrpostViewModel;

public class MyShipmentsActivity extends PopupActivity {

    private TabsView tabsView;
    /**
     * Index of the visible switch page, kept current by the switch listener; only page 1 lets back
     * act on the shipments layout.
     */
    private int selectedPage = 0;
    private TextView payOpenChooseButton;
    private UkrpostViewModel ukrpostViewModel;
    /**
     * Local copy of the checkbox mode. It picks the button label and decides what the next tap
     * does, and back resets it.
     */
    private boolean areCheckboxesVisible = false;
    /**
     * Any broadcast with the "finish_activity" action closes this screen from elsewhere in the
     * app.
     */
    BroadcastReceiver finishActivityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity")) {
                finish();
            }
        }
    };

    @Override
    protected void implementCreateContent(Bundle state) {
        setContentView(R.layout.activity_my_shipments);

        // From API 33 the overload taking receiver flags is used; older releases use the plain
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishActivityBroadcastReceiver, new IntentFilter("finish_activity"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishActivityBroadcastReceiver, new IntentFilter("finish_activity"));
        }

        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        SwitchView switchView = findViewById(R.id.switchview);
        this.tabsView = findViewById(R.id.tabsview);
        payOpenChooseButton = findViewById(R.id.payOpenChooseButton);
        tabsView.attachToSwitchView(switchView);
        // Each page change stores the index for back handling and logs one event name for page 0
        // and the other for any other page.
        switchView.addOnSwitchListener(page -> {
            this.selectedPage = page;
            ThisApp.logEvent(this, page == 0 ? "Переглянути_відправлення_Обране" : "Переглянути_відправлення_Створені");
        }, true);

        // Scoped to this activity through ViewModelProvider(this), so it lives as long as the
        // activity, across configuration changes.
        ukrpostViewModel = new ViewModelProvider(this).get(UkrpostViewModel.class);

        payOpenChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap trace: with checkboxes hidden, the first tap sets the adapter's relative
                // duration to 200, shows them and relabels the button to cancel; the next tap
                // hides them and restores the pay label. Either way the new state then goes to the
                // view model.
                if (areCheckboxesVisible) {
                    areCheckboxesVisible = false;
                    payOpenChooseButton.setText(getString(R.string.pay));
                } else {
                    ShipInFolderAdapter.Companion.setRelativeDuration(200L);
                    areCheckboxesVisible = true;
                    payOpenChooseButton.setText(getString(R.string.cancel2));
                }
                ukrpostViewModel.setShowCheckboxes(areCheckboxesVisible);
            }
        });
    }

    @Override
    public void onBackPressed() {
        FavoritesLayoutKT favoritesLayout = findViewById(R.id.tabFavoritesLayout);
        MyShipmentsLayout myShipmentsLayout = findViewById(R.id.tabMyShipmentsLayout);
        // Only page 1 with the shipments layout reporting getListed() is handled here; every other
        // case falls through to the default back, which closes the screen.
        if (selectedPage == 1 && myShipmentsLayout.getListed()) {
            myShipmentsLayout.start();
            payOpenChooseButton.setVisibility(View.GONE);
            payOpenChooseButton.setText(getString(R.string.pay));
            // The false value is pushed only when the live data already holds a value, so a
            // never-set state stays unset.
            if (ukrpostViewModel.getShowCheckboxes().getValue() != null) {
                ukrpostViewModel.setShowCheckboxes(false);
            }
            areCheckboxesVisible = false;
            ShipInFolderAdapter.Companion.setSelectedItem(false);
            ShipInFolderAdapter.Companion.setRelativeDuration(200L);
            // Empties the shared list of barcodes picked for payment, so a later selection starts
            // from nothing.
            ShipInFolderAdapter.Companion.getToPayBarcodesList().clear();
            myShipmentsLayout.setReadGroupeOpen(false);
        } else super.onBackPressed();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyShipmentsActivity.class));
    }

    /**
     * Shows the pay button; the counterpart below hides it again.
     */
    public void showHideYellowButtonPay() {
        payOpenChooseButton.setVisibility(View.VISIBLE);
    }

    public void temporaryHIDEButton() {
        payOpenChooseButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as a receiver that is no longer registered, is
        // swallowed so destroy still completes.
        try {
            unregisterReceiver(finishActivityBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

}
