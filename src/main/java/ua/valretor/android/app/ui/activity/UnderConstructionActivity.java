/*
 * Shows a fixed under-construction layout; start launches it from any Context with an explicit
 * intent and no extras.
 */
package ua.valretor.android.app.ui.activity;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ua.valretor.android.app.R;

public class UnderConstructionActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_under_construction);
    }

    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, UnderConstructionActivity.class));
    }
}
