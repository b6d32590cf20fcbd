/*
 * Draws a row of gray dots, one for each visible child of a SwitchView, and marks the dot at the
 * selected index. onRebuild builds or reuses the indicator layout and recreates the dots. onUpdate
 * must then be given that same view, because it looks up dots_container and expects a GrayDotView
 * with id dot_view inside each dot layout.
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

public class GraySwitchIndicator extends SwitchIndicator {

    @Override
    protected View onRebuild(View convertView, LayoutInflater inflater, ViewGroup parent, SwitchView switchView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_switch_indicator, parent, false);
        }
        ViewGroup dotsContainer = (ViewGroup) convertView.findViewById(R.id.dots_container);
        // Old dots are removed first so that a reused view never keeps dots from an earlier child
        // count.
        dotsContainer.removeAllViews();
        for (int i = 0, l = switchView.getVisibleChildCount(); i < l; i++) {
            View view = inflater.inflate(R.layout.switch_indicator_gray_dot, dotsContainer, false);
            dotsContainer.addView(view);
        }
        return convertView;
    }

    @Override
    protected void onUpdate(View indicatorView, int selectedItemIndex) {
        ViewGroup dotsContainer = (ViewGroup) indicatorView.findViewById(R.id.dots_container);
        for (int i = 0, l = dotsContainer.getChildCount(); i < l; i++) {
            View view = dotsContainer.getChildAt(i);
            // The cast fails with ClassCastException unless switch_indicator_gray_dot holds a
            // GrayDotView under dot_view.
            GrayDotView grayDotView = (GrayDotView) view.findViewById(R.id.dot_view);
            // Selection compares positions: with three dots and selectedItemIndex 1, only the
            // middle dot is selected. An index outside 0 to count minus 1, such as -1, leaves
            // every dot unselected.
            grayDotView.setSelected(i == selectedItemIndex);
        }
    }

    public GraySwitchIndicator(Context context) {
        super(context);
    }

    public GraySwitchIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraySwitchIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GraySwitchIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
