package ua.valretor.android.app.ui.activity.courier;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import ua.valretor.android.app.R;

/**
 * Активити для отображения результата заказа курьера.
 *
 *
 */

public class CourierResultActivity extends Activity {
    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_courier_call_success);

        Intent intent = getIntent();

        // The key must match the one start() puts; a missing extra gives null.
        String orderNumber = intent.getStringExtra("response");
        ((TextView) findViewById(R.id.detailed_info)).setText(orderNumber);

        ((ImageView) findViewById(R.id.close_button)).setOnClickListener(view -> finish());
    }

    /**
     * Метод запускает CourierResultActivity с переданной строкой и закрывает текущую активити.
     *
     * @param context       контекст предыдущей активити
     * @param response      текст результата
     */
    public static void start(Context context, String response) {
        // Precondition: context must be an Activity, because it is cast and finished after the
        // launch, which removes the calling screen from the back stack.
        Intent intent = new Intent(context, CourierResultActivity.class);
        intent.putExtra("response", response);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
