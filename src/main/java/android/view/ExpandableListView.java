package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import util.Objects;

/**
 * Раскрывающийся список выбора. В свёрнутом виде показана только строка выбранного значения;
 * нажатие на неё раскрывает список всех элементов, нажатие на элемент выбирает его и сворачивает
 * список. Строки создаёт itemViewCreator, а itemViewUpdater оформляет их как
 * updateView(view, item, expanded, selected).
 */
public class ExpandableListView<Item> extends LinearLayout
{
	/** Средства, обеспечивающие вьюхи строк */
	private final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

	private ViewCreator1<Item> itemViewCreator;
	private ViewUpdater3<Item, Boolean, Boolean> itemViewUpdater;

	/** Элементы списка; строка j создана для items[j] */
	private Item[] items;
	/** Выбранное значение */
	private Item value;
	/** Раскрыт ли список */
	private boolean expanded = false;
	/** Слушатели смены значения */
	private final Set<ValueChangedListener<Item>> valueChangedListeners = new HashSet<ValueChangedListener<Item>>();

	public ExpandableListView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	public ExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public ExpandableListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	public ExpandableListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		setOrientation(VERTICAL);
	}

	/** Установить создатель вьюх строк; строки пересоздаются */
	public void setItemViewCreator(ViewCreator1<Item> itemViewCreator)
	{
		this.itemViewCreator = itemViewCreator;
		rebuild();
	}

	/** Установить оформитель строк */
	public void setItemViewUpdater(ViewUpdater3<Item, Boolean, Boolean> itemViewUpdater)
	{
		this.itemViewUpdater = itemViewUpdater;
		update();
	}

	/**
	 * Установить элементы. The first item becomes the value, without telling the listeners, and
	 * the list is collapsed.
	 */
	public void setItems(Item[] items)
	{
		this.items = items;
		value = items.length > 0 ? items[0] : null;
		expanded = false;
		rebuild();
	}

	/**
	 * Установить значение и свернуть список. Listeners are told on every call, even with the
	 * value already set. The row shown is the first item equal to the value.
	 */
	public void setValue(Item value)
	{
		this.value = value;
		expanded = false;
		update();

		for (final ValueChangedListener<Item> listener : valueChangedListeners)
			listener.onValueChanged(value);
	}

	public Item getValue()
	{
		return value;
	}

	public void addValueChangedListener(ValueChangedListener<Item> listener)
	{
		valueChangedListeners.add(listener);
	}

	/** Пересоздать строки по элементам */
	private void rebuild()
	{
		removeAllViews();
		if (items == null || itemViewCreator == null)
			return;

		for (int j = 0; j < items.length; ++j)
		{
			final Item item = items[j];
			View view = itemViewCreator.createView(layoutInflater, this, item);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Collapsed, only the value's row is shown and a click opens the list.
					if (expanded)
						setValue(item);
					else
					{
						expanded = true;
						update();
					}
				}
			});
			addView(view);
		}
		update();
	}

	/** Показать строки согласно состоянию и оформить их */
	private void update()
	{
		if (items == null || getChildCount() != items.length)
			return;

		int selectedIndex = -1;
		for (int j = 0; j < items.length; ++j)
			if (Objects.equal(items[j], value))
			{
				selectedIndex = j;
				break;
			}

		for (int j = 0; j < items.length; ++j)
		{
			View view = getChildAt(j);
			boolean selected = j == selectedIndex;
			view.setVisibility(expanded || selected ? VISIBLE : GONE);
			if (itemViewUpdater != null)
				itemViewUpdater.updateView(view, items[j], expanded, selected);
		}
	}
}
