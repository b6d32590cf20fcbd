/*
 * Hosts the postcode search. It sets the layout, opens MainPostCodeFragment into the container
 * whose id getMainFragmentId returns, and hands a chosen postcode back to the caller as an
 * activity result.
 */
package ua.valretor.android.app.ui.activity.postcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.postcode.MainPostCodeFragment;

public class PostCodeActivity extends PopupActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context, PostCodeActivity.class));
    }

    private ViewGroup titleBarBottomViewContainer;

    @Override
    protected int getMainFragmentId() {
        return R.id.fragment_container;
    }

    /**
     * Returns null until implementCreateContent has looked up the title-bar container.
     */
    public ViewGroup getTitleBarBottomViewContainer() {
        return this.titleBarBottomViewContainer;
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_postcode);
        findViewById(R.id.back_button).setOnClickListener((v)->{
            // The keyboard is hidden before going back so it does not stay open over the previous
            // screen.
            hideKeyboard();
            onBackPressed();
        });

        titleBarBottomViewContainer = (ViewGroup) findViewById(R.id.titlebar_bottom_view_container);

        openFragment(new MainPostCodeFragment(), (byte) 0);
    }

    /**
     * Only records RESULT_OK with the "postCode" extra. The activity stays open, and the caller
     * receives the result when the activity finishes.
     */
    public void setResultPostCode(String postCode) {
        Intent intent = new Intent();
        intent.putExtra("postCode", postCode);
        setResult(RESULT_OK, intent);
    }
}
