/*
 * Lays out a FrameLayout whose last child is a sheet that rests either expanded, aligned to the
 * bottom edge, or collapsed just below it, and lets the user drag it vertically to switch between
 * the two. Every other child is stretched over the whole layout. onInterceptTouchEvent watches
 * touches so that a drag can be taken from the children once it passes a small threshold, and
 * onTouchEvent then turns finger movement into a pixel shift that onLayout adds to the sheet's
 * position. A LayoutTransition animates position changes, except while a drag is in progress.
 */
package android.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Units;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class BottomSheetLayout extends FrameLayout {
    /**
     * Finger travel in dp that a pending touch must exceed before onInterceptTouchEvent takes the
     * gesture from the children.
     */
    private static final int DRAG_THRESHOLD_DP = 4;
    /**
     * Touch states: NORMAL has no gesture, PENDING has a down in the swipe region that has not yet
     * moved far enough, and SWIPE is an active drag.
     */
    private static final byte STATE_NORMAL = 0;
    private static final byte STATE_PENDING = 1;
    private static final byte STATE_SWIPE = 2;
    private final Set<ValueChangedListener<Boolean>> onExpandListeners;
    private final int dragThreshold;
    /**
     * Its CHANGING type animates relayouts such as expand, collapse and snap back; startSwipe
     * turns it off while dragging, and release turns it back on.
     */
    protected final LayoutTransition layoutTransition = new LayoutTransition();
    private boolean expanded;
    private byte state;
    /**
     * Vertical offset in pixels added to the sheet's resting top, where positive moves it down;
     * setExpanded and a snap back reset it to 0.
     */
    private int shift;
    /**
     * The shift at touch down, so a drag continues from wherever an earlier drag left the sheet.
     */
    private int downShift;
    private float downX, downY;

    public BottomSheetLayout(@NonNull Context context) {
        super(context);

        layoutTransition.setAnimateParentHierarchy(true);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        setLayoutTransition(layoutTransition);

        expanded = false;
        onExpandListeners = new HashSet<>();
        shift = 0;
        // Truncated to whole pixels: at a density of 2.75, 4 dp gives 11.
        dragThreshold = (int) Units.dpToPx(DRAG_THRESHOLD_DP, getContext());
        state = STATE_NORMAL;
    }

    public BottomSheetLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        layoutTransition.setAnimateParentHierarchy(true);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        setLayoutTransition(layoutTransition);

        expanded = false;
        onExpandListeners = new HashSet<>();
        shift = 0;
        dragThreshold = (int) Units.dpToPx(DRAG_THRESHOLD_DP, getContext());
        state = STATE_NORMAL;
    }

    public BottomSheetLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        layoutTransition.setAnimateParentHierarchy(true);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        setLayoutTransition(layoutTransition);

        expanded = false;
        onExpandListeners = new HashSet<>();
        shift = 0;
        dragThreshold = (int) Units.dpToPx(DRAG_THRESHOLD_DP, getContext());
        state = STATE_NORMAL;
    }

    public BottomSheetLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int i, int i1) {
        super(context, attributeSet, i, i1);

        layoutTransition.setAnimateParentHierarchy(true);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        setLayoutTransition(layoutTransition);

        expanded = false;
        onExpandListeners = new HashSet<>();
        shift = 0;
        dragThreshold = (int) Units.dpToPx(DRAG_THRESHOLD_DP, getContext());
        state = STATE_NORMAL;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Listeners hear the value on every call, even when it does not change, and the HashSet gives
     * them no fixed order. Resetting shift to 0 triggers a relayout that puts the sheet at its
     * rest position for the new state.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        for (ValueChangedListener<Boolean> listener : onExpandListeners)
            listener.onValueChanged(this.expanded);

        setShift(0);
    }

    public void addOnExpandListener(@NonNull ValueChangedListener<Boolean> listener) {
        onExpandListeners.add(listener);
    }

    public void removeOnExpandListener(@NonNull ValueChangedListener<Boolean> listener) {
        onExpandListeners.remove(listener);
    }

    private void setShift(int shift) {
        this.shift = shift;
        requestLayout();
    }

    @Override
    protected void onMeasure(int width, int height) {
        int childCount = getChildCount();

        // The sheet's height is left unconstrained, so it may come out taller than the layout;
        // onLayout handles that case.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);

            if (i == childCount - 1) // the sheet: full width, own height
                view.measure(
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            else // other children fill the layout
                view.measure(
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(height), MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(MeasureSpec.getSize(width), MeasureSpec.getSize(height));
    }

    @Override
    protected void onLayout(boolean b, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int width = right - left;
        int height = bottom - top;

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            if (i == childCount - 1) { // the sheet
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                int childLeft = layoutParams.leftMargin;
                int childTop;

                // When collapsed, a negative top margin lets that many pixels of the sheet show
                // above the bottom edge; for example, -120 puts its top at height - 120.
                if (expanded) {
                    if (childHeight <= height) // align to the bottom
                        childTop = (height - childHeight);
                    else // taller than the layout: start at the top
                        childTop = 0;

                    childTop += shift;
                } else // below the bottom edge, offset by the top margin
                    childTop = height + layoutParams.topMargin + shift;

                // Nothing may sit above height - childHeight, so the sheet's bottom never rises
                // above the layout's bottom. With height 1000 and a 400 px sheet, the expanded
                // rest top is 600; a shift of -100 is clamped back to 600, and +200 gives 800. For
                // a 1500 px sheet the limit is -500, so dragging up can bring its bottom into
                // view.
                if (childTop < height - childHeight)
                    childTop = height - childHeight;

                view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            } else
                view.layout(0, 0, width, height);
        }
    }

    /**
     * Records where the gesture began; PENDING marks that a drag may follow but has not started.
     */
    private void startPendingSwipe(@NonNull MotionEvent event) {
        state = STATE_PENDING;
        downShift = shift;
        downX = event.getX();
        downY = event.getY();
    }

    /**
     * Disabling CHANGING lets the sheet follow each move at once instead of animating every
     * relayout.
     */
    private void startSwipe() {
        state = STATE_SWIPE;
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
        int action = event.getAction();

        LayoutParams layoutParams = (LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();
        // The layout needs at least one child. swipeBorder is the y where an unshifted collapsed
        // sheet's top sits, so touches at or below it land on the visible part of a collapsed
        // sheet.
        int swipeBorder = getHeight() + layoutParams.topMargin;

        if (action == MotionEvent.ACTION_DOWN) {
            if (expanded || event.getY() >= swipeBorder) { // swipe region
                // Returning false still lets the down reach the children, so taps on them keep
                // working while the layout only watches.
                startPendingSwipe(event);
                return false;
            }
            return super.onInterceptTouchEvent(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Only vertical travel beyond dragThreshold takes the gesture, after which the
            // children get a cancel and later events come to onTouchEvent; horizontal movement
            // never triggers it.
            if (state == STATE_PENDING && Math.abs(event.getY() - downY) > dragThreshold) {
                startSwipe();
                return true;
            }
            return false;
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // A collapsed sheet tapped on its visible part expands without any drag; for an
            // expanded one the release is left to the children.
            if (!expanded) {
                if (event.getY() >= swipeBorder) {
                    setExpanded(true);
                    return true;
                }
                return super.onInterceptTouchEvent(event);
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getAction();

        LayoutParams layoutParams = (LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();
        int swipeBorder = getHeight() + layoutParams.topMargin;

        if (action == MotionEvent.ACTION_DOWN) {
            if (expanded || event.getY() >= swipeBorder) { // swipe region
                // Returning true claims the gesture when no child took the down, so moves and the
                // release come here.
                startPendingSwipe(event);
                return true;
            }
            return super.onTouchEvent(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // There is no threshold here: the first move after a claimed down starts the drag, and
            // later moves set shift to downShift plus the finger's travel. With downShift 0, downY
            // 300 and the finger at 380, shift becomes 80 and the sheet sits 80 px lower.
            if (state == STATE_PENDING)
                startSwipe();
            else if (state == STATE_SWIPE)
                setShift((int) (downShift + (event.getY() - downY)));

            return true;
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Transitions come back on before any setShift or setExpanded below, so the snap or
            // state change animates.
            state = STATE_NORMAL;
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            // up is true when the finger ended lower than it started, which is a downward drag; an
            // equal y counts as not down.
            boolean up = (event.getY() > downY);

            // If an expanded sheet is not dragged down, nothing changes and it stays at its
            // dragged shift.
            if (expanded) {
                if (up) { // dragged down
                    if (downShift == 0) // sheet was at its rest position
                        setExpanded(false);
                    else // snap back to the rest position
                        setShift(0);
                }
            } else {
                // A collapsed sheet released after any motion that does not end lower, including a
                // plain tap, expands.
                if (up) // snap back to the rest position
                    setShift(0);
                else
                    setExpanded(true);
            }

            return true;
        }

        return false;
    }
}
