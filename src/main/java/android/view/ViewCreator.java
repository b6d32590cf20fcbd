package android.view;

/** Пользовательская реализация создания вью */
public interface ViewCreator
{
	/**
	 * Создаёт вью
	 * @param layoutInflater Фабрика вью-виджетов
	 * @param viewGroup Контейнер, содержащий создаваемое вью
	 */
	View createView(LayoutInflater layoutInflater, ViewGroup viewGroup);
}
