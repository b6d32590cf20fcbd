/*
 * Hosts the stamp-creation flow as a popup screen whose content is one fragment container, opened
 * first with MainStampFragment. After setting the layout it looks up two title-bar containers and
 * exposes them through getters, so the fragments can place their own views in the title bar. Until
 * implementCreateContent has run, both getters return null.
 */
package ua.valretor.android.app.ui.activity.stamp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.stamp.MainStampFragment;

public class StampActivity extends PopupActivity {
    private ViewGroup titleBarBottomViewContainer;
    private ViewGroup titleBarRightViewContainer;

    /**
     * Tells PopupActivity which container in activity_stamp receives fragments opened through
     * openFragment.
     */
    @Override
    protected int getMainFragmentId() {
        return R.id.fragment_container;
    }

    public ViewGroup getTitleBarBottomViewContainer() {
        return titleBarBottomViewContainer;
    }

    public ViewGroup getTitleBarRightViewContainer() {
        return titleBarRightViewContainer;
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_stamp);
        // The keyboard is hidden before back navigation runs, so it does not stay open over
        // whatever is shown next.
        findViewById(R.id.back_button).setOnClickListener(view -> {
            hideKeyboard();
            onBackPressed();
        });
        titleBarBottomViewContainer = findViewById(R.id.titlebar_bottom_view_container);
        titleBarRightViewContainer = findViewById(R.id.titlebar_right_view_container);
        openFragment(new MainStampFragment(), (byte) 0);
    }
    public static void start(Context context) {
        Intent intent = new Intent(context, StampActivity.class);
        context.startActivity(intent);
    }
}
