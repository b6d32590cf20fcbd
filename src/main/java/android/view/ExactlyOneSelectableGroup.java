package android.view;

import java.util.HashSet;
import java.util.Set;

/**
 * Группа, в которой всегда выбран ровно один элемент. Выбор одного элемента снимает выбор с
 * остальных; снять выбор с выбранного нельзя (он выбирается снова).
 */
public class ExactlyOneSelectableGroup<T extends Selectable>
{
	/** Элементы группы в переданном порядке */
	private final T[] selectables;
	/** Выбранный элемент */
	private T selected;
	/** Слушатели смены выбранного элемента */
	private final Set<ValueChangedListener<T>> valueChangedListeners = new HashSet<ValueChangedListener<T>>();

	/**
	 * The first item is selected and the others deselected here, through their setSelected, so
	 * listeners the items already have hear it. Callers restore a saved choice by passing that
	 * item first. The group's own listeners are added later and are not told of this.
	 */
	@SafeVarargs
	public ExactlyOneSelectableGroup(final T... selectables)
	{
		this.selectables = selectables;
		selected = selectables[0];

		for (final T selectable : selectables)
			selectable.addSelectStateChangeListener(new ValueChangedListener<Boolean>()
			{
				@Override
				public void onValueChanged(Boolean isSelected)
				{
					if (isSelected)
						select(selectable);
					else if (selectable == selected)
						// the selected item was clicked off: it stays selected
						selectable.setSelected(true);
				}
			});

		for (final T selectable : selectables)
			selectable.setSelected(selectable == selected);
	}

	/** Сделать элемент выбранным, снять выбор с остальных и, если выбор сменился, уведомить */
	private void select(T selectable)
	{
		// selected is set first, so the deselections below are not taken for a click-off.
		T previous = selected;
		selected = selectable;
		for (final T other : selectables)
			if (other != selectable && other.isSelected())
				other.setSelected(false);

		if (previous != selectable)
			for (final ValueChangedListener<T> listener : valueChangedListeners)
				listener.onValueChanged(selectable);
	}

	/** Возвращает выбранный элемент */
	public T getSelected() { return selected; }

	/** Возвращает элементы группы (тот же массив, что передан в конструктор) */
	public T[] getSelectables() { return selectables; }

	/** Добавить слушатель смены выбранного элемента */
	public void addValueChangedListener(ValueChangedListener<T> listener)
	{
		valueChangedListeners.add(listener);
	}
}
