package android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Units;
import android.widget.FrameLayout;

/**
 * Контейнер, обрезающий своих потомков по прямоугольнику со скруглёнными углами.
 */
public class RoundCornersView extends FrameLayout
{
	/** Радиус скругления, dp (converted to px once in each constructor) */
	private static final int CORNER_RADIUS_DP = 4;

	private final float cornerRadius;
	/** Контур обрезки, пересчитывается при смене размера */
	private final Path clipPath = new Path();

	public RoundCornersView(Context context)
	{
		super(context);
		cornerRadius = Units.dpToPx(CORNER_RADIUS_DP, getContext());
	}

	public RoundCornersView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		cornerRadius = Units.dpToPx(CORNER_RADIUS_DP, getContext());
	}

	public RoundCornersView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		cornerRadius = Units.dpToPx(CORNER_RADIUS_DP, getContext());
	}

	public RoundCornersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		cornerRadius = Units.dpToPx(CORNER_RADIUS_DP, getContext());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Only the children are clipped; this view's own background is drawn before.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
