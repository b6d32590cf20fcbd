package android.view;

/** Слушатель перетаскивания (см. HorizontalDragView) */
public interface DragListener
{
	/** Вызывается при каждом изменении положения; само положение берётся у источника */
	void onDrag();
}
