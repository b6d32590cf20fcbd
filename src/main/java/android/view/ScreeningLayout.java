package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Экранирующий контейнер: касания не доходят ни до его потомков, ни до того, что лежит под ним.
 * Все касания обрабатывает он сам (например, как нажатие на всю строку или как затемнение под
 * раскрытой панелью, которое не пропускает касания к карте).
 */
public class ScreeningLayout extends FrameLayout
{
	public ScreeningLayout(Context context)
	{
		super(context);
	}

	public ScreeningLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScreeningLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public ScreeningLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Every gesture is taken from the children from its first event on.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Click listeners set on this layout still work; the event is consumed either way.
		super.onTouchEvent(event);
		return true;
	}
}
