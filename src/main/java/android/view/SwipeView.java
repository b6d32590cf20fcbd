package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Units;

/**
 * SwitchView, который переключается жестом: потомки следуют за пальцем, а при отпускании
 * SwitchView переключается на соседнего потомка в сторону жеста (или возвращается на место).
 */
public class SwipeView extends SwitchView
{
	/** A touch becomes a swipe once it moves this far along the orientation, converted to px. */
	private static final int DRAG_THRESHOLD_DP = 8;

	/** Значение вертикальной ориентации (как в LinearLayout) */
	private static final int VERTICAL = 0x00000001;

	private final int dragThreshold = (int) Units.dpToPx(DRAG_THRESHOLD_DP, getContext());

	/** Идёт ли сейчас перетаскивание */
	private boolean swiping = false;
	/** Сдвиг и координаты в момент касания */
	private int downShift;
	private float downX, downY;

	public SwipeView(Context context)
	{
		super(context);
	}

	public SwipeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwipeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SwipeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
	}

	/** Смещение пальца от точки касания вдоль ориентации */
	private float getDelta(MotionEvent event)
	{
		return getOrientation() != VERTICAL ? event.getX() - downX : event.getY() - downY;
	}

	/** Смещение пальца от точки касания поперёк ориентации */
	private float getCrossDelta(MotionEvent event)
	{
		return getOrientation() != VERTICAL ? event.getY() - downY : event.getX() - downX;
	}

	private void startPendingSwipe(MotionEvent event)
	{
		swiping = false;
		downShift = getShift();
		downX = event.getX();
		downY = event.getY();
	}

	/** The swipe starts once the move passes the threshold and is more along than across. */
	private boolean isSwipeStarted(MotionEvent event)
	{
		float delta = Math.abs(getDelta(event));
		return delta > dragThreshold && delta > Math.abs(getCrossDelta(event));
	}

	/** Вернуть потомков на место текущего (с анимацией), не переключаясь */
	private void settle()
	{
		setTransitionsEnabled(true);
		if (getOrientation() != VERTICAL)
			setShift(-getWidth() * getSelectedChildIndex());
		else
			setShift(-getHeight() * getSelectedChildIndex());
		post(new Runnable()
		{
			@Override
			public void run()
			{
				setTransitionsEnabled(false);
			}
		});
	}

	/**
	 * Given wrap_content (a height that isn't exact), the pages take the tallest visible child's
	 * height instead of all the height offered, so the views below them stay on the screen.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
		{
			int height = 0;
			for (int j = 0; j < getChildCount(); ++j)
			{
				View child = getChildAt(j);
				if (child.getVisibility() == GONE)
					continue;
				measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				height = Math.max(height, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Children keep taps; the gesture is taken from them only once it becomes a swipe.
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				startPendingSwipe(event);
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && isSwipeStarted(event))
				{
					swiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return swiping;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				startPendingSwipe(event);
				// Claims the gesture, so the moves arrive here when no child took the down.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && isSwipeStarted(event))
				{
					swiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (swiping)
					setShift((int) (downShift + getDelta(event)));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping)
				{
					swiping = false;
					// A swipe to the left (or up) goes forward, to the right (or down) back. Released
					// near the start, or past the first or last child, the children go back to their
					// place without a switch, so listeners hear only real changes.
					float delta = getDelta(event);
					int index = getSelectedChildIndex();
					int target = index;
					if (delta < -dragThreshold)
						target = Math.min(index + 1, getVisibleChildCount() - 1);
					else if (delta > dragThreshold)
						target = Math.max(index - 1, 0);
					if (target != index)
						switchToChild(target);
					else
						settle();
				}
				return true;
			default:
				return true;
		}
	}
}
