/*
 * Main screen of the courier section. It inflates activity_courier, makes the title-bar back
 * button hide the keyboard and go back, stores the bottom and right title-bar containers in fields
 * and finally opens MainCourierFragment in fragment_container. The two getters return those stored
 * containers, or null if called before implementCreateContent.
 */
package ua.valretor.android.app.ui.activity.courier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.courier.MainCourierFragment;

/**
 * Главная Активити Курьера.
 * Вызывает фрагмент для предоставления соответсвующего конента Курьера
 *
 *
 */

public class CourierActivity extends PopupActivity {
    private ViewGroup titleBarBottomViewContainer, titleBarRightViewContainer;

    @Override
    protected int getMainFragmentId() {
        // The id returned here is the fragment host declared in activity_courier.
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
        setContentView(R.layout.activity_courier);

        //back_button in title bar
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });

        // Looked up before MainCourierFragment is opened, so the getters already return these
        // views when the fragment is opened.
        titleBarBottomViewContainer = findViewById(R.id.titlebar_bottom_view_container);
        titleBarRightViewContainer = findViewById(R.id.titlebar_right_view_container);

        openFragment(new MainCourierFragment(), (byte) 0);
    }

    /**
     * Метод запускает КурьерскуюАктивити. Использовать для совершения перехода между активити в общих чертах
     *
     * @param context       контекст предыдущей активити
     */
    public static void start(Context context) {
        // Needs no extras; any Context can start the screen.
        Intent intent = new Intent(context, CourierActivity.class);
        context.startActivity(intent);
    }
}
