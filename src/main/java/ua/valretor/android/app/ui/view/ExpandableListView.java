/*
 * Provides a list view over items of any type, where every row comes from the item_expandable_list
 * layout. Each constructor passes its arguments to the generic superclass and then installs two
 * callbacks. The creator inflates a row and fills its label from the item. The updater restyles an
 * existing row from two Boolean flags. The label comes from a public toString(Resources) method on
 * the item when one exists, otherwise from plain toString(). All four constructors install
 * identical callbacks, so a change to one pair must be copied into the other three.
 */
package ua.valretor.android.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewCreator1;
import android.view.ViewGroup;
import android.view.ViewUpdater3;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;

import ua.valretor.android.app.R;

/**
 * Item has no bound because the rows need only a label from it, and that label is found by
 * reflection at run time rather than through an interface.
 */
public class ExpandableListView<Item> extends android.view.ExpandableListView<Item> {

    public ExpandableListView(Context context) {
        super(context);
        // Captured as a final local so the anonymous creator can use it; it is read once per
        // constructor, not once per row.
        final Resources resources = getResources();

        setItemViewCreator(new ViewCreator1<Item>() {
            @Override
            public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Item item) {
                // Inflated with attachToRoot false so the row comes back to the caller unattached;
                // the layout must contain the ids textview and right_icon that both callbacks look
                // up.
                View view = layoutInflater.inflate(R.layout.item_expandable_list, viewGroup, false);

                // The cast requires the view with id textview in the row layout to be a TextView,
                // or it throws ClassCastException.
                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                try {
                    // getMethod finds only a public toString(Resources), declared or inherited.
                    // Its result is cast to String, so an overload returning another type fails
                    // with ClassCastException. A null item fails earlier, at getClass(), with
                    // NullPointerException.
                    textView.setText((String) item.getClass().getMethod("toString", Resources.class).invoke(item, resources));
                } catch (IllegalAccessException e) {
                    // Failures that happen after the method is found are rethrown unchecked. This
                    // covers access errors and any exception thrown inside the item's own
                    // toString(Resources), which arrives wrapped in InvocationTargetException.
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    // Only a missing overload falls back to the plain label; for example, a String
                    // item has no toString(Resources), so it shows its own text.
                    textView.setText(item.toString());
                }
                return view;
            }
        });

        setItemViewUpdater(new ViewUpdater3<Item, Boolean, Boolean>() {
            // withIcon and expandable are Boolean objects that are unboxed in the tests below, so
            // passing null for either throws NullPointerException. Only the text color and the
            // right icon change; the label set by the creator is left as it is.
            @Override
            public void updateView(View view, Item item, Boolean withIcon, Boolean expandable) {
                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                // The cast requires right_icon to be an ImageView in the row layout.
                ImageView imageView = (ImageView) view.findViewById(R.id.right_icon);
                // There are three outcomes. Expandable with withIcon shows the gray check;
                // expandable without it shows the dropdown arrow; non-expandable uses the gray
                // title color and no icon. withIcon is not read when expandable is false.
                if (expandable) {
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                    if (withIcon) {
                        imageView.setImageResource(R.mipmap.check_gray);
                    } else {
                        imageView.setImageResource(R.mipmap.icon_dropdawn_down);
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.colorTitleGray));
                    // The image must be cleared because the updater works on an existing row;
                    // otherwise an icon from an earlier expandable state would stay visible.
                    imageView.setImageBitmap(null);
                }
            }
        });
    }

    /**
     * Same callbacks as the one-argument constructor, with attrs forwarded to the superclass.
     */
    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources resources = getResources();

        setItemViewCreator(new ViewCreator1<Item>() {
            @Override
            public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Item item) {
                View view = layoutInflater.inflate(R.layout.item_expandable_list, viewGroup, false);

                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                try {
                    textView.setText((String) item.getClass().getMethod("toString", Resources.class).invoke(item, resources));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    textView.setText(item.toString());
                }
                return view;
            }
        });

        setItemViewUpdater(new ViewUpdater3<Item, Boolean, Boolean>() {
            @Override
            public void updateView(View view, Item item, Boolean withIcon, Boolean expandable) {
                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                ImageView imageView = (ImageView) view.findViewById(R.id.right_icon);
                if (expandable) {
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                    if (withIcon) {
                        imageView.setImageResource(R.mipmap.check_gray);
                    } else {
                        imageView.setImageResource(R.mipmap.icon_dropdawn_down);
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.colorTitleGray));
                    imageView.setImageBitmap(null);
                }
            }
        });
    }

    /**
     * Same callbacks again; only the superclass call differs, adding the default style attribute.
     */
    public ExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Resources resources = getResources();

        setItemViewCreator(new ViewCreator1<Item>() {
            @Override
            public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Item item) {
                View view = layoutInflater.inflate(R.layout.item_expandable_list, viewGroup, false);

                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                try {
                    textView.setText((String) item.getClass().getMethod("toString", Resources.class).invoke(item, resources));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    textView.setText(item.toString());
                }
                return view;
            }
        });

        setItemViewUpdater(new ViewUpdater3<Item, Boolean, Boolean>() {
            @Override
            public void updateView(View view, Item item, Boolean withIcon, Boolean expandable) {
                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                ImageView imageView = (ImageView) view.findViewById(R.id.right_icon);
                if (expandable) {
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                    if (withIcon) {
                        imageView.setImageResource(R.mipmap.check_gray);
                    } else {
                        imageView.setImageResource(R.mipmap.icon_dropdawn_down);
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.colorTitleGray));
                    imageView.setImageBitmap(null);
                }
            }
        });
    }

    /**
     * Same callbacks again, with both style arguments forwarded to the superclass.
     */
    public ExpandableListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final Resources resources = getResources();

        setItemViewCreator(new ViewCreator1<Item>() {
            @Override
            public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Item item) {
                View view = layoutInflater.inflate(R.layout.item_expandable_list, viewGroup, false);

                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                try {
                    textView.setText((String) item.getClass().getMethod("toString", Resources.class).invoke(item, resources));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    textView.setText(item.toString());
                }
                return view;
            }
        });

        setItemViewUpdater(new ViewUpdater3<Item, Boolean, Boolean>() {
            @Override
            public void updateView(View view, Item item, Boolean withIcon, Boolean expandable) {
                android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.textview);
                ImageView imageView = (ImageView) view.findViewById(R.id.right_icon);
                if (expandable) {
                    textView.setTextColor(getResources().getColor(R.color.headerTextColor));
                    if (withIcon) {
                        imageView.setImageResource(R.mipmap.check_gray);
                    } else {
                        imageView.setImageResource(R.mipmap.icon_dropdawn_down);
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.colorTitleGray));
                    imageView.setImageBitmap(null);
                }
            }
        });
    }
}
