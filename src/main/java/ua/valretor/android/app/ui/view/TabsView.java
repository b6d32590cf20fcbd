/*
 * Tab strip that fills the hooks of a library TabsView base with app layouts: a container holding
 * the tab views and a sliding indicator, one text view per tab, and a colour change on selection.
 * The indicator is scaled to one tab's share of its width and moved to the selected tab. That move
 * is animated in onSwitch and applied directly after each measure.
 */
package ua.valretor.android.app.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Tab;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.valretor.android.app.R;

public class TabsView extends android.view.tabsview.TabsView {
    @SuppressWarnings("WeakerAccess")
    public TabsView(Context context) {
        super(context);
    }

    @SuppressWarnings("WeakerAccess")
    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("WeakerAccess")
    public TabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Assigned in createLayout, so onSwitch and onMeasure depend on createLayout having run first.
     */
    private View indicator;

    @Override
    protected View createLayout(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.view_tabs, parent, false);
        indicator = layout.findViewById(R.id.indicator);
        return layout;
    }

    @Override
    protected ViewGroup getTabsContainer(View layout) {
        return (ViewGroup) layout.findViewById(R.id.tabs_container);
    }

    @Override
    protected View createTabView(Tab tab, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_tab, parent, false);
        TextView nameTextView = (TextView) view.findViewById(R.id.name_textview);
        nameTextView.setText(tab.getTitle());
        return view;
    }

    @Override
    protected void onTabStateChanged(View tabView, boolean selected) {
        TextView nameTextView = (TextView) tabView.findViewById(R.id.name_textview);
        if (selected) {
            nameTextView.setTextColor(getResources().getColor(R.color.headerTextColor));
        }
        else {
            nameTextView.setTextColor(0xff87919a);
        }
    }

    /**
     * With pivot 0 the indicator shrinks toward its left edge to 1/tabsCount of its width, a
     * quarter with four tabs. With no width yet the animation has no target, so the method returns
     * and onMeasure places the indicator later. Otherwise it slides from its current x to width /
     * tabsCount * position: 1000 px, 4 tabs and position 2 give 500.
     */
    @Override
    protected void onSwitch(int position) {
        int tabsCount = getTabs().length;
        indicator.setPivotX(0f);
        indicator.setScaleX(1f / tabsCount);
        final int width = getWidth();
        if (width == 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(indicator.getX(), 0f + width / (float) tabsCount * position);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicator.setX((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Places the indicator again without animation after every measure. The arithmetic here is
     * integer, so 1000 px with 3 tabs at position 2 lands at 333 * 2 = 666, while the float maths
     * in onSwitch ends at about 666.7.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int tabsCount = getTabs().length;
        int position = switchView.getSelectedChildIndex();
        indicator.setX(getMeasuredWidth() / tabsCount * position);
    }
}
