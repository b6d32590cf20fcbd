package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Вертикальный контейнер-спойлер: первый потомок — заголовок (виден всегда), остальные —
 * содержимое, которое видно только в раскрытом состоянии. Нажатие на заголовок раскрывает или
 * сворачивает спойлер. Изначально спойлер свёрнут.
 */
public class SpoilerView extends LinearLayout
{
	/** Слушатель раскрытия/сворачивания */
	public interface ExpandStateChangedListener
	{
		/** Вызывается при каждом setExpanded */
		void onExpandStateChanged(boolean expanded);
	}

	/** Раскрыт ли спойлер */
	private boolean expanded = false;
	/** Слушатели раскрытия/сворачивания */
	private final Set<ExpandStateChangedListener> expandStateChangedListeners = new HashSet<ExpandStateChangedListener>();

	public SpoilerView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	public SpoilerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public SpoilerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	public SpoilerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		setOrientation(VERTICAL);
	}

	@Override
	public void onViewAdded(View child)
	{
		super.onViewAdded(child);
		// The head toggles the spoiler; a click listener set on it later replaces this one.
		// Content added later takes the current state.
		if (child == getHead())
			child.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setExpanded(!expanded);
				}
			});
		else
			child.setVisibility(expanded ? VISIBLE : GONE);
	}

	/** Возвращает заголовок (первого потомка) */
	public View getHead()
	{
		return getChildAt(0);
	}

	public boolean getExpanded()
	{
		return expanded;
	}

	/**
	 * Показывает или скрывает содержимое. Listeners are told on every call, even when the state
	 * stays the same.
	 */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
		for (int j = 1; j < getChildCount(); ++j)
			getChildAt(j).setVisibility(expanded ? VISIBLE : GONE);

		for (final ExpandStateChangedListener listener : expandStateChangedListeners)
			listener.onExpandStateChanged(expanded);
	}

	/** Добавить слушатель раскрытия/сворачивания */
	public void addExpandStateChangedListener(ExpandStateChangedListener listener)
	{
		expandStateChangedListeners.add(listener);
	}
}
