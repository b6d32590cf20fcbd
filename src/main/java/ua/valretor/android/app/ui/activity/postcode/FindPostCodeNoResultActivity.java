/*
 * Shows a static screen saying a postcode search found nothing, and its close button only calls
 * onBackPressed.
 */
package ua.valretor.android.app.ui.activity.postcode;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;

public class FindPostCodeNoResultActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_postcode_no_result);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The error event is logged here rather than in the activity, so launching it without start()
     * logs nothing.
     */
    public static void start(Context context){
        ThisApp.logEvent(context, "Знайти_індекс_error");
        context.startActivity(new Intent(context, FindPostCodeNoResultActivity.class));
    }
}
