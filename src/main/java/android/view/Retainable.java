package android.view;

import android.os.Bundle;

/** Может сохранить своё состояние в Bundle и восстановиться из него */
public interface Retainable
{
	/** Возвращает текущее состояние */
	Bundle saveState();

	/**
	 * Восстанавливает состояние
	 * @param state Состояние, ранее возвращённое saveState
	 */
	void restoreFromState(Bundle state);
}
