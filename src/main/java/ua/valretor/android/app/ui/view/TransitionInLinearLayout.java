/*
 * LinearLayout that animates every change to its children. Each constructor installs a
 * LayoutTransition with all five transition types enabled and their start delays set to zero.
 * Children appearing, disappearing or resizing, and the siblings they push aside, then begin
 * animating together instead of waiting on each other as the default delays make them do.
 */
package ua.valretor.android.app.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransitionInLinearLayout extends LinearLayout {
    /**
     * The four constructors repeat the same setup. A change to the transition has to be made in
     * each one, or code-created and XML-inflated instances will animate differently.
     */
    public TransitionInLinearLayout(Context context) {
        super(context);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.setStartDelay(LayoutTransition.APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
        // CHANGING is off by default in LayoutTransition, so this call is what makes children that
        // change size without being added or removed animate. The other enable calls keep types
        // that are already on.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setStartDelay(LayoutTransition.CHANGING, 0L);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0L);
        setLayoutTransition(transition);
    }

    /**
     * The constructor used when inflating from XML, with the same transition setup as the others.
     */
    public TransitionInLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.setStartDelay(LayoutTransition.APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setStartDelay(LayoutTransition.CHANGING, 0L);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0L);
        setLayoutTransition(transition);
    }

    /**
     * Same transition setup, for callers that pass a default style attribute.
     */
    public TransitionInLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.setStartDelay(LayoutTransition.APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setStartDelay(LayoutTransition.CHANGING, 0L);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0L);
        setLayoutTransition(transition);
    }

    /**
     * Same transition setup, for callers that pass both a style attribute and a style resource.
     */
    public TransitionInLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.setStartDelay(LayoutTransition.APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setStartDelay(LayoutTransition.CHANGING, 0L);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0L);
        setLayoutTransition(transition);
    }
}
