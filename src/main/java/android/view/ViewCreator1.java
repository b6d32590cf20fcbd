package android.view;

/** Пользовательская реализация создания вью */
public interface ViewCreator1<Arg>
{
	/**
	 * Создаёт вью (с дополнительным аргументом)
	 * @param layoutInflater Фабрика вью-виджетов
	 * @param viewGroup Контейнер, содержащий создаваемое вью
	 * @param viewWithValue Дополнительный аргумент
	 */
	View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Arg viewWithValue);
}
