package android.view;

/** Интерфейс обновления вью */
public interface ViewUpdater3<Arg1, Arg2, Arg3>
{
	/** Обновляет вью по переданным аргументам */
	void updateView(View view, Arg1 arg1, Arg2 arg2, Arg3 arg3);
}
