package android.view;

import android.content.Context;

/** Имеет возможность быть отвалидированным (проверка действительности внутреннего состояния) */
public interface Validatable
{
	/**
	 * Бросает исключение при неудачной валидации. При удачной валидации
	 * возвращается управление
	 * @throws ValidateException Исключение валидации
	 */
	void validate() throws ValidateException;

	/** Ошибка валидации */
	class ValidateException extends Exception
	{
		public ValidateException(String detailMessage)
		{
			super(detailMessage);
		}
		public ValidateException(Context context, int parameterNameResource)
		{
			// parameterNameResource must be a string resource id. Its text becomes the message.
			this(context.getString(parameterNameResource));
		}
	}
}
