package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import struct.Getter2;

/**
 * Контейнер слоёв с параллаксом: когда сам контейнер сдвигается внутри родителя (например, баннер
 * в SwitchView при перелистывании), каждый потомок сдвигается дополнительно на свой множитель от
 * этого смещения. Множитель 0 — слой движется вместе с контейнером, 1 — вдвое быстрее, -0.25 —
 * отстаёт.
 */
public class ParallaxView extends FrameLayout
{
	/** Множитель параллакса по потомку и его индексу */
	private Getter2<Float, View, Integer> parallaxFactorGetter;

	/**
	 * The container's position is read before every frame, so animated moves of the parent's
	 * layout (SwitchView's transitions) are followed too.
	 */
	private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener()
	{
		@Override
		public boolean onPreDraw()
		{
			applyParallax();
			return true;
		}
	};

	public ParallaxView(Context context)
	{
		super(context);
	}

	public ParallaxView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ParallaxView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public ParallaxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/** Установить множитель параллакса для потомков */
	public void setParallaxFactorGetter(Getter2<Float, View, Integer> parallaxFactorGetter)
	{
		this.parallaxFactorGetter = parallaxFactorGetter;
		applyParallax();
	}

	/** Сдвинуть потомков: смещение контейнера в родителе, умноженное на множитель потомка */
	private void applyParallax()
	{
		if (parallaxFactorGetter == null)
			return;
		float offset = getX();
		for (int j = 0; j < getChildCount(); ++j)
		{
			View child = getChildAt(j);
			child.setTranslationX(parallaxFactorGetter.get(child, j) * offset);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
		super.onDetachedFromWindow();
	}
}
