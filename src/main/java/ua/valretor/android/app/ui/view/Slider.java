/*
 * A horizontal slider over a fixed array of items: a drag view reports a fraction from 0 to 1,
 * which is rounded to the nearest item index, and that index drives the current-value label and
 * the value listeners while the raw fraction scales the progress bar. setItems fills the end
 * labels, builds one dot per interior item and selects index 0; setValue moves the drag view to an
 * item's fraction. The end labels fade out while the slider sits on their item, since the
 * current-value label then shows the same text. Items must be set before the first drag or
 * getValue call, because both index into the array.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Units;
import android.view.DragListener;
import android.view.HorizontalDragView;
import android.view.LayoutInflater;
import android.view.Value2ChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import throwables.NotFound;

import ua.valretor.android.app.R;

/**
 * Contains the list of values and a drag view.
 * First and last values are shown at the ends, with a dot for each value in between.
 * Current value is shown above the drag view.
 */
public class Slider<Item> extends FrameLayout
{
    /**
     * A field initializer, so it runs after super() and the context is already set; every
     * constructor uses it to inflate the slider layout.
     */
    private final LayoutInflater inflater = LayoutInflater.from(getContext());

    /**
     * Null until setItems; must hold at least one item, since setItems reads the first and last
     * entries.
     */
    private Item[] items;

    /**
     * Index into items of the shown value; starts at 0 and is assigned only by setCurrentIndex.
     */
    private int currentIndex;

    private final Set<Value2ChangedListener<Item, Integer>> valueChangedListeners = new HashSet<>();

    private final android.widget.TextView firstValueTextView, lastValueTextView, currentValueTextView;

    private final ViewGroup dotsContainer;

    /**
     * Package-private, so other classes in this package can reach the drag view directly.
     */
    final HorizontalDragView dragView;

    /**
     * The four constructors repeat the same inflation and drag wiring, so any change must be made
     * in each of them.
     */
    public Slider(Context context)
    {
        super(context);
        // The context must be an Activity; it is used to convert 20 dp to pixels when placing the
        // current-value label.
        final Activity activity = (Activity) getContext();

        // Inflated without attaching, then added as the last step once every child view has been
        // looked up and wired.
        View view = inflater.inflate(R.layout.view_slider, this, false);

        firstValueTextView = (android.widget.TextView) view.findViewById(R.id.first_value_textview);
        lastValueTextView = (android.widget.TextView) view.findViewById(R.id.last_value_textview);
        currentValueTextView = (android.widget.TextView) view.findViewById(R.id.current_value_textview);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);

        final View progressBar = view.findViewById(R.id.progress_bar);
        dragView = (HorizontalDragView) view.findViewById(R.id.dragview);
        dragView.addDragListener(new DragListener()
        {
            @Override
            public void onDrag()
            {
                float fraction = dragView.getDragFraction();
                // Example: with 5 items and fraction 0.6 the index is round(4 × 0.6) = round(2.4)
                // = 2, while at 0.63 it is round(2.52) = 3, so each item owns the part of the
                // track nearest its position.
                int i = Math.round((items.length - 1) * fraction);

                // Labels and listeners update only when the rounded index changes, so a small drag
                // within one item's range causes no listener call.
                if (currentIndex != i) {
                    setCurrentIndex(i);

                    // The first label fades out at index 0 and back in elsewhere; the last label
                    // does the same at the final index.
                    if (i == 0) animateAlpha(firstValueTextView, 0);
                    else animateAlpha(firstValueTextView, 1);

                    if (i == items.length - 1) animateAlpha(lastValueTextView, 0);
                    else animateAlpha(lastValueTextView, 1);
                }
                // Scale and label position follow the raw fraction on every drag event, so they
                // move smoothly while the index moves in steps.
                progressBar.setScaleX(fraction);
                // Centres the current-value label over the drag view's centre, then shifts it 20
                // dp left.
                currentValueTextView.setX(dragView.getX() + dragView.getWidth() / 2f - currentValueTextView.getWidth() / 2f - Units.dpToPx(20, activity));
            }
        });
        addView(view);
    }

    public Slider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        final Activity activity = (Activity) getContext();

        View view = inflater.inflate(R.layout.view_slider, this, false);

        firstValueTextView = (android.widget.TextView) view.findViewById(R.id.first_value_textview);
        lastValueTextView = (android.widget.TextView) view.findViewById(R.id.last_value_textview);
        currentValueTextView = (android.widget.TextView) view.findViewById(R.id.current_value_textview);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);

        final View progressBar = view.findViewById(R.id.progress_bar);
        dragView = (HorizontalDragView) view.findViewById(R.id.dragview);
        dragView.addDragListener(new DragListener()
        {
            @Override
            public void onDrag()
            {
                float fraction = dragView.getDragFraction();
                int i = Math.round((items.length - 1) * fraction);

                if (currentIndex != i) {
                    setCurrentIndex(i);

                    if (i == 0) animateAlpha(firstValueTextView, 0);
                    else animateAlpha(firstValueTextView, 1);

                    if (i == items.length - 1) animateAlpha(lastValueTextView, 0);
                    else animateAlpha(lastValueTextView, 1);
                }
                progressBar.setScaleX(fraction);
                currentValueTextView.setX(dragView.getX() + dragView.getWidth() / 2f - currentValueTextView.getWidth() / 2f - Units.dpToPx(20, activity));
            }
        });
        addView(view);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        final Activity activity = (Activity) getContext();

        View view = inflater.inflate(R.layout.view_slider, this, false);

        firstValueTextView = (android.widget.TextView) view.findViewById(R.id.first_value_textview);
        lastValueTextView = (android.widget.TextView) view.findViewById(R.id.last_value_textview);
        currentValueTextView = (android.widget.TextView) view.findViewById(R.id.current_value_textview);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);

        final View progressBar = view.findViewById(R.id.progress_bar);
        dragView = (HorizontalDragView) view.findViewById(R.id.dragview);
        dragView.addDragListener(new DragListener()
        {
            @Override
            public void onDrag()
            {
                float fraction = dragView.getDragFraction();
                int i = Math.round((items.length - 1) * fraction);

                if (currentIndex != i) {
                    setCurrentIndex(i);

                    if (i == 0) animateAlpha(firstValueTextView, 0);
                    else animateAlpha(firstValueTextView, 1);

                    if (i == items.length - 1) animateAlpha(lastValueTextView, 0);
                    else animateAlpha(lastValueTextView, 1);
                }
                progressBar.setScaleX(fraction);
                currentValueTextView.setX(dragView.getX() + dragView.getWidth() / 2f - currentValueTextView.getWidth() / 2f - Units.dpToPx(20, activity));
            }
        });
        addView(view);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        final Activity activity = (Activity) getContext();

        View view = inflater.inflate(R.layout.view_slider, this, false);

        firstValueTextView = (android.widget.TextView) view.findViewById(R.id.first_value_textview);
        lastValueTextView = (android.widget.TextView) view.findViewById(R.id.last_value_textview);
        currentValueTextView = (android.widget.TextView) view.findViewById(R.id.current_value_textview);
        dotsContainer = (ViewGroup) view.findViewById(R.id.dots_container);

        final View progressBar = view.findViewById(R.id.progress_bar);
        dragView = (HorizontalDragView) view.findViewById(R.id.dragview);
        dragView.addDragListener(new DragListener()
        {
            @Override
            public void onDrag()
            {
                float fraction = dragView.getDragFraction();
                int i = Math.round((items.length - 1) * fraction);

                if (currentIndex != i) {
                    setCurrentIndex(i);

                    if (i == 0) animateAlpha(firstValueTextView, 0);
                    else animateAlpha(firstValueTextView, 1);

                    if (i == items.length - 1) animateAlpha(lastValueTextView, 0);
                    else animateAlpha(lastValueTextView, 1);
                }
                progressBar.setScaleX(fraction);
                currentValueTextView.setX(dragView.getX() + dragView.getWidth() / 2f - currentValueTextView.getWidth() / 2f - Units.dpToPx(20, activity));
            }
        });
        addView(view);
    }

    @SafeVarargs
    public final void setItems(Item... items)
    {
        // The array is kept as passed, not copied.
        this.items = items;

        firstValueTextView.setText(items[0].toString());
        lastValueTextView.setText(items[items.length - 1].toString());

        dotsContainer.removeAllViews();
        // A leading stretching space, then a dot and a space for each interior item: 5 items give
        // 3 dots and 7 views, with the first and last items shown by the end labels instead of
        // dots; 2 items give only the leading space.
        dotsContainer.addView(inflater.inflate(R.layout.space_stretching, dotsContainer, false));
        for (int i = 0; i < items.length - 2; i++) {
            dotsContainer.addView(inflater.inflate(R.layout.view_slider_dot, dotsContainer, false));
            dotsContainer.addView(inflater.inflate(R.layout.space_stretching, dotsContainer, false));
        }

        // Selects the first item and notifies listeners with it and index 0.
        setCurrentIndex(0);
    }

    private void setCurrentIndex(int currentIndex)
    {
        this.currentIndex = currentIndex;
        // currentIndex must lie within items; the callers pass 0 or a rounded drag index.
        Item value = items[currentIndex];
        currentValueTextView.setText(value.toString());

        // Each listener receives both the item and its index.
        for (Value2ChangedListener<Item, Integer> listener : valueChangedListeners) listener.onValueChanged(value, currentIndex);
    }

    public Item getValue()
    {
        return items[currentIndex];
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setValue(Item value)
    {
        // Searched with items[i].equals, so the first equal item wins; for example the item at
        // index 3 of 5 gives fraction 3 / 4 = 0.75.
        for (int i = 0; i < items.length; i++) if (items[i].equals(value)) {
            // Only the drag view's fraction is set here; the index, labels and listeners change
            // only if the drag view then reports the move through its drag listener.
            dragView.setDragFraction((float) i / (items.length - 1));
            return;
        }

        // A value not among the items throws NotFound.Runtime, which is unchecked since the method
        // declares no throws clause.
        throw new NotFound.Runtime();
    }

    public void addValueChangedListener(Value2ChangedListener<Item, Integer> listener)
    {
        valueChangedListeners.add(listener);
    }

    private static void animateAlpha(final View view, float alpha)
    {
        // Starts from the view's current alpha, so a fade begun mid-way does not jump, and runs
        // for 128 ms.
        ValueAnimator a = ValueAnimator.ofFloat(view.getAlpha(), alpha);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        a.setDuration(128);
        a.start();
    }
}
