package android.view;

/** Интерфейс изменения значения. Событие, при котором меняется значение любого виджета */
public interface Value2ChangedListener<Value1, Value2>
{
	/**
	 * Вызывается при изменении значения
	 * @param value1 Новое значение 1 (первый аргумент)
	 * @param value2 Новое значение 2 (второй аргумент)
	 */
	void onValueChanged(Value1 value1, Value2 value2);
}
