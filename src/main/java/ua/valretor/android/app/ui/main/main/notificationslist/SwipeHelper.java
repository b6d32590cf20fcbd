/*
 * Reveals a row of underlay buttons beneath a RecyclerView item that is swiped left, and routes
 * taps on them back to listeners. ItemTouchHelper calls onChildDraw while the row moves. It asks
 * the subclass for buttons once per position, caches them in buttonsBuffer and paints them in the
 * strip the row uncovers. When a swipe completes, onSwiped records the row in swipedPos and makes
 * its cached buttons the tap targets. Touches on that row go to a GestureDetector, and a touch
 * elsewhere queues the row in recoverQueue so recoverSwipedItem rebinds it to its rest state.
 */
package ua.valretor.android.app.ui.main.main.notificationslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import ua.valretor.android.app.R;

public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    public static final int BUTTON_WIDTH = 130;

    /**
     * Adapter position of the row left open by the last completed swipe, or -1 when none is open;
     * the touch listener ignores events while it is negative.
     */
    private int swipedPos = -1;
    /**
     * Handed to ItemTouchHelper by getSwipeThreshold; onSwiped replaces the initial 0.5 with a
     * value based on the button count.
     */
    private float swipeThreshold = 0.5f;
    /**
     * Buttons built for each adapter position while drawing, so instantiateUnderlayButton runs
     * once per row until onSwiped empties the map.
     */
    private Map<Integer, List<UnderlayButton>> buttonsBuffer;
    private Queue<Integer> recoverQueue;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Stops at the first button whose last drawn region contains the tap, so one listener
            // fires per tap.
            for (UnderlayButton button : buttons) {
                if (button.onClick(e.getX(), e.getY()))
                    break;
            }

            return true;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // No row is open, so the event is left to the RecyclerView.
            if (swipedPos < 0) return false;
            Point point = new Point((int) e.getRawX(), (int) e.getRawY());

            RecyclerView.ViewHolder swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
            // The open row may have scrolled off screen and have no holder.
            if (swipedViewHolder == null) return false;
            View swipedItem = swipedViewHolder.itemView;
            Rect rect = new Rect();
            swipedItem.getGlobalVisibleRect(rect);

            if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_MOVE) {
                // Only the vertical band is checked: a touch anywhere across the row's height goes
                // to the gesture detector, which hands confirmed single taps to the buttons.
                if (rect.top < point.y && rect.bottom > point.y)
                    gestureDetector.onTouchEvent(e);
                else {
                    // A touch outside the row closes it: its position is queued and swipedPos
                    // cleared before the drain rebinds it.
                    recoverQueue.add(swipedPos);
                    swipedPos = -1;
                    recoverSwipedItem();
                }
            }
            // Returns false so the RecyclerView and ItemTouchHelper still receive every event.
            return false;
        }
    };

    private RecyclerView recyclerView;
    private List<UnderlayButton> buttons;
    private GestureDetector gestureDetector;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);

        this.recyclerView = recyclerView;
        this.buttons = new ArrayList<>();
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.recyclerView.setOnTouchListener(onTouchListener);
        this.buttonsBuffer = new HashMap<>();
        // The queue ignores a position that is already waiting, so each row is rebound at most
        // once per drain.
        this.recoverQueue = new LinkedList<Integer>() {
            @Override
            public boolean add(Integer o) {
                if (contains(o))
                    return false;
                else
                    return super.add(o);
            }
        };

        // Runs last, after every field the callbacks use has been set.
        attachSwipe();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Drag flags are 0 above and this returns false, so items are never reordered.
        return false;
    }


    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();

        // Swiping a different row queues the one that was open before. That value may be -1, which
        // the drain skips.
        if (swipedPos != pos)
            recoverQueue.add(swipedPos);

        swipedPos = pos;

        // Adopts the cached buttons of the swiped row as tap targets; a row never drawn with
        // buttons leaves the list empty.
        if (buttonsBuffer.containsKey(swipedPos))
            buttons = buttonsBuffer.get(swipedPos);
        else
            buttons.clear();

        buttonsBuffer.clear();
        // Scales with the button count: 2 buttons give 0.5 * 2 * 130 = 130, and no buttons give 0.
        swipeThreshold = 0.5f * buttons.size() * BUTTON_WIDTH;
        recoverSwipedItem();
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // A tenth of the default escape velocity.
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Five times the default velocity threshold.
        return 5.0f * defaultValue;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;

        // The holder is no longer tied to an adapter position, so the position is stored and
        // nothing is drawn, not even the row through super.
        if (pos < 0) {
            swipedPos = pos;
            return;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Only leftward movement shows buttons; dX is positive on a rightward drag.
            if (dX < 0) {
                List<UnderlayButton> buffer = new ArrayList<>();

                if (!buttonsBuffer.containsKey(pos)) {
                    instantiateUnderlayButton(viewHolder, buffer);
                    buttonsBuffer.put(pos, buffer);
                } else {
                    buffer = buttonsBuffer.get(pos);
                }

                // Shrinks the row's travel to the button strip. With one button, a 1000-pixel row
                // and dX = -500, dX becomes 1 * -500 * 130 / 1000 = -65.
                dX = buffer.size() * dX * BUTTON_WIDTH / itemView.getWidth();
                drawButtons(c, itemView, buffer, pos, dX);
            }
        }

        // Receives the scaled dX, so the row slides only as far as the buttons need.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }


    private synchronized void recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            int pos = recoverQueue.poll();

            // Skips -1. notifyItemChanged rebinds the row so it is redrawn at rest.
            if (pos > -1)
                recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buffer, int pos, float dX) {
        float right = itemView.getRight();
        // Splits the uncovered width evenly: dX = -130 with two buttons gives 65 pixels each.
        float dButtonWidth = (-1) * dX / buffer.size();

        // Buttons are laid from the right edge leftward, so the first in the list sits rightmost.
        for (UnderlayButton button : buffer) {
            float left = right - dButtonWidth;
            button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
            right = left;
        }
    }

    /**
     * Subclasses add the buttons for the given row to underlayButtons; it is called while drawing,
     * once per position until onSwiped clears the cache.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void attachSwipe() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public static class UnderlayButton {
        private Context context;
        private UnderlayButtonClickListener clickListener;
        private int pos;
        private int color;
        /**
         * Last area the button was painted in; it stays null until onDraw runs, so onClick reports
         * no hit before that.
         */
        private RectF clickRegion;

        public UnderlayButton(int color, Context context, UnderlayButtonClickListener clickListener) {
            this.color = color;
            this.clickListener = clickListener;
            this.context = context;
        }

        public boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }

            return false;
        }

        public void onDraw(Canvas c, RectF rect, int pos) {
            Paint p = new Paint();

            // Draw background
            p.setColor(color);
            c.drawRect(rect, p);

            // Draw Icon Bound
            Rect bounds = new Rect();
            float boundsHeight = rect.height();
            float boundsWidth = rect.width();

            // The new Rect is all zeros, so its terms drop out. A 130 by 200 rect gives offsets 65
            // - 36 = 29 and 100 - 40 = 60.
            float boundsOffsetX = boundsWidth / 2f - 18 - bounds.width() / 2f - 18 - bounds.left;
            float boundsOffsetY = (boundsHeight / 2 + bounds.height() / 2f) - 40 - bounds.bottom;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes the drawable at its stored pixel size, without density scaling, on every
            // draw.
            opt.inScaled = false;
            c.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_png, opt), rect.left + boundsOffsetX, rect.top + boundsOffsetY, p);

            // Kept for hit-testing in onClick, together with the position below.
            clickRegion = rect;
            this.pos = pos;
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }
}
