package android.view;

/** Интерфейс изменения значения. Событие, при котором меняется значение любого виджета */
public interface ValueChangedListener<Value>
{
	/**
	 * Вызывается при изменении значения
	 * @param value Новое значение
	 */
	void onValueChanged(Value value);
}
