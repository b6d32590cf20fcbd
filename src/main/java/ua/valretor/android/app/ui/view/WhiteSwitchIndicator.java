/*
 * Draws a row of white dots for a SwitchView. onRebuild fills a container with one dot per visible
 * child of the switch, and onUpdate selects the dot at a given position and clears the others.
 * Both look up the same container id.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SwitchIndicator;
import android.view.SwitchView;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.R;

public class WhiteSwitchIndicator extends SwitchIndicator {

    public WhiteSwitchIndicator(Context context) {
        super(context);
    }

    public WhiteSwitchIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteSwitchIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WhiteSwitchIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onRebuild(final View view, final LayoutInflater inflater, final ViewGroup viewGroup,
                             final SwitchView switchView) {
        // A non-null view is reused; the indicator layout is inflated only when none is given.
        View ret = view;
        if (ret == null) {
            ret = inflater.inflate(R.layout.view_switch_indicator, viewGroup, false);
        }
        ViewGroup dotsContainer = (ViewGroup) ret.findViewById(R.id.dots_container);
        // Clearing first keeps the dot count equal to the visible child count. Rebuilding after 4
        // children drop to 3 leaves 3 dots, not 7.
        dotsContainer.removeAllViews();
        for (int i = 0; i < switchView.getVisibleChildCount(); i++) {
            dotsContainer.addView(inflater.inflate(R.layout.switch_indicator_white_dot, dotsContainer, false));
        }
        return ret;
    }

    @Override
    protected void onUpdate(final View view, final int position) {
        ViewGroup dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            // With 3 dots and position 1, only dot 1 ends up selected; a position outside 0 to 2
            // selects none. Each dot layout needs a WhiteDotView with id dot_view for the cast.
            View dot = dotsContainer.getChildAt(i);
            ((WhiteDotView) dot.findViewById(R.id.dot_view)).setSelected(i == position);
        }
    }
}
