package android.view;

/** Вью-потомок SwitchView, который отображается вкладкой (см. tabsview.TabsView) */
public interface Tab
{
	/** Возвращает заголовок вкладки */
	String getTitle();
}
