package android.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * View-контейнер, в котором может отображаться только вью-потомок.
 * Имеет возможность переключаться между потомками. При переключении
 * соответствующие вью-потомки анимируются.
 */
public class SwitchView extends LinearLayout
{
	/** Слушатель переключения вью-потомков */
	public interface SwitchListener
	{
		/** Вызвается, когда один потомок SwitchView сменяет другого */
		void onSwitch(int childIndex);
	}

	/** Значение вертикальной ориентации */
	private static final int VERTICAL = 0x00000001;

	/** Установленный анимационный layoutTransition */
	protected final LayoutTransition layoutTransition = new LayoutTransition();
	{
		// Runs before any constructor body, so every constructor gets the same transition;
		// APPEARING is off, so only CHANGING, switched on and off by switchToChild, animates.
		layoutTransition.setDuration(256);
		layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
		setLayoutTransition(layoutTransition);
	}

	/** Состояние представления вью-потомков относительно отображаемой области контейнера */
	private int shift;
	/** Индекс текущего потомка, отображаемого в SwtichView */
	private int selectedChildIndex = 0;
	/** Множество слушателей переключения потомков SwitchView */
	private final Set<SwitchListener> switchListeners = new HashSet<SwitchListener>();

	/**
	 * Only one hierarchy listener is held, so TabsView.attachToSwitchView replaces the listener
	 * set here.
	 */
	public SwitchView(final Context context)
	{
		super(context);

		// при удалении потомка из View-дерева скорректировать текущий индекс
		setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child) {}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				// With no visible children left, switchToChild ends with index -1.
				int visibleChildCount = getVisibleChildCount();
				if (selectedChildIndex >= visibleChildCount)
					switchToChild(visibleChildCount - 1);
			}
		});
	}
	public SwitchView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// при удалении потомка из View-дерева скорректировать текущий индекс
		setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child) {}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				int visibleChildCount = getVisibleChildCount();
				if (selectedChildIndex >= visibleChildCount)
					switchToChild(visibleChildCount - 1);
			}
		});
	}
	public SwitchView(final Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// при удалении потомка из View-дерева скорректировать текущий индекс
		setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child) {}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				int visibleChildCount = getVisibleChildCount();
				if (selectedChildIndex >= visibleChildCount)
					switchToChild(visibleChildCount - 1);
			}
		});
	}
	public SwitchView(final Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);

		// при удалении потомка из View-дерева скорректировать текущий индекс
		setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child) {}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				int visibleChildCount = getVisibleChildCount();
				if (selectedChildIndex >= visibleChildCount)
					switchToChild(visibleChildCount - 1);
			}
		});
	}

	/** Установить продолжительность переключения (смены потомков) */
	public void setTransitionDuration(long transitionDuration)
	{
		// Every child with a public setTransitionDuration(long), GONE ones included, gets the same
		// value. Children without it are skipped, and a failing call is rethrown unchecked.
		layoutTransition.setDuration(transitionDuration);
		for (int j = 0; j < getChildCount(); ++j)
		{
			View child = getChildAt(j);
			try
			{
				Method f = child.getClass().getMethod("setTransitionDuration", long.class);
				f.invoke(child, transitionDuration);
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new RuntimeException(e);
			}
			catch (NoSuchMethodException e)
			{
				// просто не делать ничего
			}
		}
	}

	/** Включить/выключить анимацию смещения по горизонтали/вертикали */
	public void setTransitionsEnabled(boolean transitionsEnabled)
	{
		// включить или выключить анимацию перемещения вью-потомков при смене дочернего вью
		if (transitionsEnabled)
			layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
		else
			layoutTransition.disableTransitionType(LayoutTransition.CHANGING);

		// вызвать такой же метод у потомков
		for (int j = 0; j < getChildCount(); ++j)
		{
			View child = getChildAt(j);
			try
			{
				// Same propagation as setTransitionDuration, so nested switchable children animate
				// together with this one.
				Method f = child.getClass().getMethod("setTransitionsEnabled", boolean.class);
				f.invoke(child, transitionsEnabled);
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new RuntimeException(e);
			}
			catch (NoSuchMethodException e)
			{
				// просто не делать ничего
			}
		}
	}

	/** Возвращает номер текущего дочернего вью */
	public int getSelectedChildIndex() { return selectedChildIndex; }

	/**
	 * Добавить слушатель переключения потомков SwitchView, с возможностью
	 * начального уведомления
	 */
	public void addOnSwitchListener(SwitchListener switchListener, boolean commitNow)
	{
		// The set ignores a second add of the same listener, but commitNow still notifies it.
		// Notification order is not defined.
		switchListeners.add(switchListener);
		if (commitNow)
			switchListener.onSwitch(selectedChildIndex);
	}

	/** Добавить слушатель переключения потомков SwitchView */
	public void addOnSwitchListener(SwitchListener switchListener)
	{
		addOnSwitchListener(switchListener, false);
	}

	/** Удалить слушатель переключения потомков SwitchView */
	public void removeOnSwitchListener(SwitchListener switchListener)
	{
		switchListeners.remove(switchListener);
	}

	/** Возвращает количество видимых потомков на текущий момент */
	public int getVisibleChildCount()
	{
		// считаем видимые вью
		int visibleChildCount = 0;
		// INVISIBLE children still count and keep their slot. Only GONE ones are left out.
		for (int j = 0; j < getChildCount(); ++j)
			if (getChildAt(j).getVisibility() != GONE)
				++visibleChildCount;

		return visibleChildCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// реализации onMeasure для каждого потомка
		for (int j = 0; j < getChildCount(); ++j)
		{
			View child = getChildAt(j);
			// The spec mode is ignored. Every visible child gets exactly the container size minus
			// its margins, and the container takes the spec sizes as they are.
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			if (child.getVisibility() != GONE)
				child.measure(
						MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - params.leftMargin - params.rightMargin, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - params.topMargin - params.bottomMargin, MeasureSpec.EXACTLY));
		}

		// и наш onMeasure
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	/** Возвращает текущее состояние представления потомков */
	protected int getShift() { return shift; }

	/** Устанавливает сдвиг для отображаемых вью потомков */
	protected void setShift(int newShift)
	{
		// сдвинуть (анимировать) вью-потомки
		int maxShift = 0, minShift = 0;
		// Any orientation other than LinearLayout's vertical value 1 is treated as horizontal.
		if (getOrientation() != SwitchView.VERTICAL)
		{
			maxShift = 0;
			// Shift stays in [-(size)*(n-1), 0]. For example, width 300 and 3 visible children
			// give [-600, 0]. With none visible, minShift is +300 and wins the second clamp.
			minShift = -getWidth() * (getVisibleChildCount() - 1);
		}
		else
		{
			maxShift = 0;
			minShift = -getHeight() * (getVisibleChildCount() - 1);
		}
		newShift = newShift > maxShift ? maxShift : newShift;
		newShift = newShift < minShift ? minShift : newShift;
		shift = newShift;
		// The new layout pass is what LayoutTransition animates when CHANGING is enabled.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// ширина и высота текущего отображения
		int width = r - l;
		int height = b - t;

		// если требуется, то перерасположить вью-потомки
		if (changed)
			if (getOrientation() != SwitchView.VERTICAL)
				shift = -width * selectedChildIndex;
			else
				shift = -height * selectedChildIndex;

		// расположить вью-потомки
		int visibleChildCount = 0;
		for (int j = 0; j < getChildCount(); ++j)
		{
			// если вью-потомок не видимый, то продолжить
			View child = getChildAt(j);
			if (child.getVisibility() == GONE)
				continue;

			// расположение (фактическое) очередного вью
			if (getOrientation() != SwitchView.VERTICAL)
			{
				// Children sit side by side in one strip, one cell each. With width 300 and shift
				// -300, the second visible child lands at 0..300.
				int childLeft = width * visibleChildCount + shift;
				int childRight = width * visibleChildCount + shift + width;
				child.layout(childLeft, 0, childRight, height);
			}
			else
			{
				int childTop = height * visibleChildCount + shift;
				int childBottom = height * visibleChildCount + shift + height;
				child.layout(0, childTop, width, childBottom);
			}

			// Slots count only non-GONE children, so selectedChildIndex is a position among
			// visible children.
			++visibleChildCount;
		}
	}

	/** Устанавливает текущий дочерний вью изменяя состояние анимации */
	public void switchToChild(int childIndex)
	{
		// включить анимацию перемещения вью-потомков при смене дочернего вью
		setTransitionsEnabled(true);

		// корректировать childIndex (ему не выйти за границы)
		if (childIndex < 0) childIndex = 0;
		// The result lies in [0, visible-1], or is -1 when nothing is visible.
		int visibleChildCount = getVisibleChildCount();
		if (childIndex >= visibleChildCount) childIndex = visibleChildCount - 1;

		// изменяется selectedChildIndex
		selectedChildIndex = childIndex;
		// Listeners run before the shift changes and also when the index did not change.
		for (final SwitchListener switchListener : switchListeners)
			switchListener.onSwitch(childIndex);

		// сдвинуть (анимировать) вью-потомки
		if (getOrientation() != SwitchView.VERTICAL)
			setShift(-getWidth() * selectedChildIndex);
		else
			setShift(-getHeight() * selectedChildIndex);

		// отключить анимацию перемещения вью-потомков при смене дочернего вью
		post(new Runnable()
		{
			// Disabling waits for the posted run, after the layout requested above has started its
			// animation. Later layout passes, such as a resize, then move children without
			// animating.
			@Override
			public void run()
			{
				setTransitionsEnabled(false);
			}
		});
	}

	/** Переключить вью на следующий дочерний */
	public void switchForward()
	{
		// The wrap uses the visible children only. With zero visible children the modulo throws
		// ArithmeticException.
		switchToChild((getSelectedChildIndex() + 1) % getVisibleChildCount());
	}

	/** Переключить вью на предыдущий дочерний */
	public void switchBack()
	{
		// Adding getChildCount keeps the value non-negative. With 3 children, index 0 goes back to
		// 2.
		switchToChild((getSelectedChildIndex() - 1 + getChildCount()) % getChildCount());
	}
}
