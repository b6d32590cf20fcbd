package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Индикатор положения SwitchView (например, точки под баннерами). Строит своё вью по потомкам
 * SwitchView и отмечает текущего потомка при каждом переключении.
 */
public abstract class SwitchIndicator extends FrameLayout
{
	/** Средства, обеспечивающие вьюху индикатора */
	private final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

	/** Вью индикатора, возвращённое onRebuild (null до первого построения) */
	private View indicatorView;

	/** SwitchView, положение которого отображается */
	protected SwitchView switchView;

	/** Число видимых потомков switchView, для которого построено вью индикатора */
	private int builtForVisibleChildCount = -1;

	/** Слушатель переключения switchView */
	private final SwitchView.SwitchListener switchListener = new SwitchView.SwitchListener()
	{
		@Override
		public void onSwitch(int childIndex)
		{
			onUpdate(indicatorView, childIndex);
		}
	};

	/**
	 * A layout pass of switchView follows any child added, removed or hidden, so the indicator is
	 * rebuilt there when the number of visible children has changed.
	 */
	private final OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener()
	{
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
		{
			if (switchView.getVisibleChildCount() != builtForVisibleChildCount)
				rebuild();
		}
	};

	public SwitchIndicator(Context context)
	{
		super(context);
	}

	public SwitchIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwitchIndicator(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public SwitchIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/** Прикрепиться к switchView и отразить его состояние */
	public void attachToSwitchView(SwitchView switchView)
	{
		// Detaches from the previous view so its switches no longer move this indicator.
		if (this.switchView != null)
		{
			this.switchView.removeOnSwitchListener(switchListener);
			this.switchView.removeOnLayoutChangeListener(layoutChangeListener);
		}
		this.switchView = switchView;
		switchView.addOnSwitchListener(switchListener);
		switchView.addOnLayoutChangeListener(layoutChangeListener);

		rebuild();
	}

	/** Перестроить вью индикатора по текущим потомкам switchView и отметить текущего */
	private void rebuild()
	{
		// The previous view is handed back for reuse; a different view returned replaces it.
		View view = onRebuild(indicatorView, layoutInflater, this, switchView);
		if (view != indicatorView)
		{
			removeAllViews();
			addView(view);
			indicatorView = view;
		}
		builtForVisibleChildCount = switchView.getVisibleChildCount();
		onUpdate(indicatorView, switchView.getSelectedChildIndex());
	}

	/**
	 * Построить вью индикатора для потомков switchView
	 * @param convertView Вью, построенное ранее (для повторного использования), или null
	 * @param parent Контейнер вью индикатора (сам индикатор)
	 */
	protected abstract View onRebuild(View convertView, LayoutInflater inflater, ViewGroup parent, SwitchView switchView);

	/**
	 * Отметить на вью индикатора текущего потомка
	 * @param selectedItemIndex Индекс текущего потомка (-1, если видимых потомков нет)
	 */
	protected abstract void onUpdate(View indicatorView, int selectedItemIndex);
}
