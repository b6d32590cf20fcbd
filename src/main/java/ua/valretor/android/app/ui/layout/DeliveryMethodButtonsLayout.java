/*
 * Wraps an inflated pair of air and ground delivery buttons in a frame, joins them in one
 * selectable group, and turns each group change into calls to registered Runnable listeners. Each
 * of the four constructors repeats the same setup after the matching FrameLayout super call. The
 * context must be an Activity because its inflater is used. Callers read the chosen DeliveryMethod
 * with getValue and set it with setSelected.
 */
package ua.valretor.android.app.ui.layout;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import throwables.NotFound;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.ui.view.AbroadDeliveryMethodSelectButton;
import ua.valretor.android.app.ui.view.AirDeliveryHorizontalButton;
import ua.valretor.android.app.ui.view.GroundDeliveryHorizontalButton;

public class DeliveryMethodButtonsLayout extends FrameLayout {

    /**
     * Package-private, so code in the same package can reach the buttons directly. Both must be
     * subtypes of AbroadDeliveryMethodSelectButton to fit into the group's array.
     */
    final AirDeliveryHorizontalButton airMethodButton;
    final GroundDeliveryHorizontalButton groundMethodButton;
    /**
     * Created at field initialization, so it already exists when a constructor registers the group
     * listener. As a HashSet it keeps one entry per equal Runnable and runs the entries in no
     * fixed order.
     */
    private final Set<Runnable> onDataChangedListeners = new HashSet<>();
    private final ExactlyOneSelectableGroup<AbroadDeliveryMethodSelectButton> selectableGroup;

    public DeliveryMethodButtonsLayout(Context context) {
        super(context);
        // The cast means this view can only be built with an Activity context; any other Context
        // throws ClassCastException here.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        // Passing this as parent with attachToRoot false resolves the XML layout params against
        // this frame, while the inflated root is added explicitly at the end of the constructor.
        View layout = inflater.inflate(R.layout.layout_delivery_method_buttons, this, false);

        airMethodButton = layout.findViewById(R.id.air_method_button);
        groundMethodButton = layout.findViewById(R.id.ground_method_button);

        airMethodButton.setInfoText("");
        groundMethodButton.setInfoText("");

        // The group's listener is handed the newly selected button, which is ignored here. The
        // Runnables take no argument, so a listener that needs the new method must call getValue.
        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadDeliveryMethodSelectButton[]{airMethodButton,
                groundMethodButton});
        selectableGroup.addValueChangedListener(button -> {
            for (Runnable runnable : onDataChangedListeners) {
                runnable.run();
            }
        });

        // Adding the inflated root is what makes the two buttons appear inside this frame.
        addView(layout);
    }

    /**
     * Same setup as the one-argument constructor, after passing attrs to FrameLayout so XML
     * attributes apply to this frame.
     */
    public DeliveryMethodButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_delivery_method_buttons, this, false);

        airMethodButton = layout.findViewById(R.id.air_method_button);
        groundMethodButton = layout.findViewById(R.id.ground_method_button);

        airMethodButton.setInfoText("");
        groundMethodButton.setInfoText("");

        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadDeliveryMethodSelectButton[]{airMethodButton,
                groundMethodButton});
        selectableGroup.addValueChangedListener(button -> {
            for (Runnable runnable : onDataChangedListeners) {
                runnable.run();
            }
        });

        addView(layout);
    }

    /**
     * Same setup again, with a default style attribute also passed to FrameLayout.
     */
    public DeliveryMethodButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_delivery_method_buttons, this, false);

        airMethodButton = layout.findViewById(R.id.air_method_button);
        groundMethodButton = layout.findViewById(R.id.ground_method_button);

        airMethodButton.setInfoText("");
        groundMethodButton.setInfoText("");

        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadDeliveryMethodSelectButton[]{airMethodButton,
                groundMethodButton});
        selectableGroup.addValueChangedListener(button -> {
            for (Runnable runnable : onDataChangedListeners) {
                runnable.run();
            }
        });

        addView(layout);
    }

    /**
     * Same setup again, with both a style attribute and a style resource passed to FrameLayout.
     */
    public DeliveryMethodButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_delivery_method_buttons, this, false);

        airMethodButton = layout.findViewById(R.id.air_method_button);
        groundMethodButton = layout.findViewById(R.id.ground_method_button);

        airMethodButton.setInfoText("");
        groundMethodButton.setInfoText("");

        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadDeliveryMethodSelectButton[]{airMethodButton,
                groundMethodButton});
        selectableGroup.addValueChangedListener(button -> {
            for (Runnable runnable : onDataChangedListeners) {
                runnable.run();
            }
        });

        addView(layout);
    }

    /**
     * Because the set is a HashSet, adding the same Runnable twice keeps one entry, so it still
     * runs only once per change.
     */
    public void addOnDataChangeListener(Runnable onDataChangedListener) {
        onDataChangedListeners.add(onDataChangedListener);
    }

    /**
     * Asks the group for its selected button and returns that button's DeliveryMethod, so the
     * result reflects whichever button the group currently reports.
     */
    public DeliveryMethod getValue() {
        return selectableGroup.getSelected().getDeliveryMethod();
    }

    /**
     * Only AIR and GROUND map to a button; any other value, including null, throws. For example,
     * null yields the message "deliveryMethod: null".
     */
    public void setSelected(DeliveryMethod deliveryMethod) {
        if (deliveryMethod == DeliveryMethod.AIR) {
            airMethodButton.setSelected(true);
        } else if (deliveryMethod == DeliveryMethod.GROUND) {
            groundMethodButton.setSelected(true);
        } else {
            throw new NotFound.Runtime("deliveryMethod: " + deliveryMethod);
        }
    }
}
