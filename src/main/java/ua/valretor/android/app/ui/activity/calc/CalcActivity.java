/*
 * Hosts the delivery-cost calculator. On creation it inflates activity_calc, wires the title-bar
 * back button, caches the bottom and right title-bar containers and then opens MainCalcFragment in
 * fragment_container. The getters hand those cached containers to other code and return null until
 * implementCreateContent has run.
 */
package ua.valretor.android.app.ui.activity.calc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.calc.MainCalcFragment;

/**
 * Активити калькулятора.
 * Вызывает фрагмент для отображения контента для проверки стоимости доставки.
 */

public class CalcActivity extends PopupActivity {
    private ViewGroup titleBarBottomViewContainer, titleBarRightViewContainer;

    /**
     * Returns fragment_container, the id of the container that activity_calc provides for
     * fragments.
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
        setContentView(R.layout.activity_calc);

        //back_button in title bar
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });

        // Both containers are assigned before openFragment, so they are already set when the first
        // fragment is opened.
        titleBarBottomViewContainer = findViewById(R.id.titlebar_bottom_view_container);
        titleBarRightViewContainer = findViewById(R.id.titlebar_right_view_container);

        openFragment(new MainCalcFragment(), (byte) 0);
    }

    /**
     * Метод, который использует весь проект для перехода на активити
     *
     * @param context       контекст предыдущей активити
     */
    public static void start(Context context) {
        // Uses a plain explicit intent with no extras.
        Intent intent = new Intent(context, CalcActivity.class);
        context.startActivity(intent);
    }
}
