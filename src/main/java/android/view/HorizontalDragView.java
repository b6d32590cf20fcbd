package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Вью, которое пользователь перетаскивает по горизонтали внутри родителя (бегунок ползунка).
 * Положение задаётся долей от 0 (у левого края, где вью размещено разметкой) до 1 (у правого
 * края родителя с учётом его отступа).
 */
public class HorizontalDragView extends FrameLayout
{
	/** Доля пути, 0..1 */
	private float dragFraction = 0;
	/** Доля и координата пальца (на экране) в момент касания */
	private float downFraction, downRawX;
	/** Слушатели перетаскивания */
	private final Set<DragListener> dragListeners = new HashSet<DragListener>();

	public HorizontalDragView(Context context)
	{
		super(context);
	}

	public HorizontalDragView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HorizontalDragView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public HorizontalDragView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/** Длина пути в пикселях: от места в разметке до правого края родителя (0 без родителя) */
	private int getDragRange()
	{
		View parent = (View) getParent();
		if (parent == null)
			return 0;
		return Math.max(0, parent.getWidth() - parent.getPaddingRight() - getRight());
	}

	/** Сдвинуть вью согласно доле и уведомить слушателей */
	private void applyDragFraction()
	{
		setTranslationX(dragFraction * getDragRange());
		for (final DragListener listener : dragListeners)
			listener.onDrag();
	}

	public float getDragFraction()
	{
		return dragFraction;
	}

	/** Установить долю (ограничивается 0..1); слушатели уведомляются при каждом вызове */
	public void setDragFraction(float dragFraction)
	{
		this.dragFraction = Math.max(0, Math.min(1, dragFraction));
		applyDragFraction();
	}

	public void addDragListener(DragListener listener)
	{
		dragListeners.add(listener);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// A fraction set before layout, or a new size, moves the view only now.
		if (changed)
			applyDragFraction();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates, since this view itself moves under the finger.
				downRawX = event.getRawX();
				downFraction = dragFraction;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				int range = getDragRange();
				if (range > 0)
					setDragFraction(downFraction + (event.getRawX() - downRawX) / range);
				return true;
			default:
				return true;
		}
	}
}
