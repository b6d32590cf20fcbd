package android.view;

/** Может быть выбранным или невыбранным (флажок, радиокнопка, кнопка выбора) */
public interface Selectable
{
	/** Добавить слушатель изменения состояния выбора */
	void addSelectStateChangeListener(ValueChangedListener<Boolean> listener);

	/** Удалить слушатель изменения состояния выбора */
	void removeSelectStateChangedListener(ValueChangedListener<Boolean> listener);

	boolean isSelected();

	/** Implementations tell their listeners the new state. */
	void setSelected(boolean selected);
}
