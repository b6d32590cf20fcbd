package android.view.tabsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SwitchView;
import android.view.Tab;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Управляет вью-вкладками, который соответствует дочерним элементам switchView */
public abstract class TabsView extends FrameLayout
{
	/** Средства, обеспечивающие вьюху вкладок */
	private final LayoutInflater layoutInflater =
			LayoutInflater.from(getContext());
	/**
	 * Field initializers run after super() and before the constructor body, so the abstract
	 * createLayout is called before subclass fields are set. layoutInflater comes first by textual
	 * order.
	 */
	private final View layout = createLayout(layoutInflater, this);
	private final ViewGroup tabsContainer;

	/** SwitchView, представления которого отображаются на вкладках */
	protected SwitchView switchView;

	/** Слушатель событий switchView (необходим для вью вкладок) */
	private final SwitchView.SwitchListener switchListener;

	{
		switchListener = new SwitchView.SwitchListener()
		{
			@Override
			public void onSwitch(int index)
			{
				implementSwitch(index);
			}
		};
	}

	protected Tab[] getTabs()
	{
		// switchView must already be attached. Every child must be a Tab, or the cast throws.
		int count = switchView.getChildCount();
		Tab[] result = new Tab[count];
		for (int i = 0; i < count; ++i)
			result[i] = (Tab) switchView.getChildAt(i);
		return result;
	}

	/** Конструктор */
	public TabsView(Context context)
	{
		super(context);
		addView(layout);
		tabsContainer = getTabsContainer(layout);
	}

	public TabsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addView(layout);
		tabsContainer = getTabsContainer(layout);
	}

	public TabsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		addView(layout);
		tabsContainer = getTabsContainer(layout);
	}

	public TabsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
		addView(layout);
		tabsContainer = getTabsContainer(layout);
	}

	/**
	 * Перестроить вкладки согласно текущим вью-потомкам
	 */
	private void rebuildTabs()
	{
		// сделать вью - вкладки
		tabsContainer.removeAllViews();
		int count = switchView.getChildCount();
		for (int j = 0; j < count; ++j)
		{
			// The index is the raw position among all children. switchToChild clamps it.
			final int childIndex = j;
			View tab = createTabView((Tab) switchView.getChildAt(j), layoutInflater, tabsContainer);
			tab.setClickable(true);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switchView.switchToChild(childIndex);
				}
			});
			tabsContainer.addView(tab);
		}

		// реализовать переключение
		implementSwitch(switchView.getSelectedChildIndex());
	}

	/** Реализация переключения SwitchView */
	private void implementSwitch(final int selectedChildIndex)
	{
		// обработать все вкладки
		int currentIndex = switchView.getSelectedChildIndex();
		// Tab j is assumed to match child j. rebuildTabs keeps the two counts equal. Highlighting
		// reads the view's current index, which is already set when listeners run.
		for (int j = 0; j < switchView.getChildCount(); ++j)
		{
			final View tab = tabsContainer.getChildAt(j);
			onTabStateChanged(tab, j == currentIndex);
		}

		// вызвать соответствующий метод пользовательского класса
		onSwitch(selectedChildIndex);
	}

	/** Прикрепиться к switchView и отразить его состояние */
	public void attachToSwitchView(SwitchView switchView)
	{
		// Detaches from the previous view so its switches no longer drive these tabs.
		if (this.switchView != null)
			this.switchView.removeOnSwitchListener(switchListener);
		this.switchView = switchView;
		switchView.addOnSwitchListener(switchListener);

		// при добавлении или удалении потомка перестраивать tabs
		switchView.setOnHierarchyChangeListener(new OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				rebuildTabs();
			}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				rebuildTabs();
			}
		});

		// Builds tabs for children already present and marks the current one.
		rebuildTabs();
	}

	/**
	 * Hook for subclasses. It does nothing by default.
	 */
	protected void onSwitch(int selectedChildIndex)
	{
	}

	/** Метод, вызываемый при изменении состояния вкладки */
	protected abstract void onTabStateChanged(View tabView, boolean selected);

	/** Вернуть контейнер вкладок */
	protected abstract ViewGroup getTabsContainer(View view);

	/** Создать разметку TabsView */
	protected abstract View createLayout(LayoutInflater layoutInflater, ViewGroup container);

	/** Создать вьюху из дочернего вью SwitchView */
	protected abstract View createTabView(Tab tab, LayoutInflater layoutInflater, ViewGroup tabsContainer);
}
