/*
 * Shows three package-type buttons for parcel, letter and documents, inflated from a layout and
 * joined in one selectable group. Each group change is forwarded as a PackageType to this layout's
 * own listeners. The four constructors repeat the same steps after the matching FrameLayout super
 * call and require the context to be a PopupActivity. The group's listener maps the selected
 * button to its PackageType before fanning out, so outside listeners never see buttons. getValue
 * and setValue read and set the current type.
 */
package ua.valretor.android.app.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.calc.ukraine.PackageTypeSelectButton;

public class PackageTypeButtonsLayout extends FrameLayout {

    /**
     * The three buttons are private, so outside code can change the selection only through
     * setValue.
     */
    private final PackageTypeSelectButton parcelSelectButton;
    private final PackageTypeSelectButton letterSelectButton;
    private final PackageTypeSelectButton documentSelectButton;
    private final ExactlyOneSelectableGroup<PackageTypeSelectButton> selectableGroup;
    /**
     * Package-private and non-final. Each constructor assigns a fresh HashSet only after
     * registering the group listener, which reads this field at the moment it fires, not when it
     * is registered.
     */
    Set<ValueChangedListener<PackageType>> valueChangedListeners;

    public PackageTypeButtonsLayout(Context context) {
        super(context);
        // The cast requires a PopupActivity context; any other Context, including an Activity that
        // is not a PopupActivity, throws ClassCastException.
        LayoutInflater inflater = ((PopupActivity) getContext()).getLayoutInflater();
        // With this as parent and attachToRoot false, the XML layout params are resolved against
        // this frame, and the root is attached later by addView.
        View layout = inflater.inflate(R.layout.layout_package_type_buttons, this, false);

        parcelSelectButton = layout.findViewById(R.id.parcel_select_button);
        letterSelectButton = layout.findViewById(R.id.letter_select_button);
        documentSelectButton = layout.findViewById(R.id.document_select_button);
        selectableGroup = new ExactlyOneSelectableGroup<>(new PackageTypeSelectButton[]{parcelSelectButton,
                letterSelectButton, documentSelectButton});
        // Converts the selected button to its PackageType once, then passes that same value to
        // every registered listener, in the set's iteration order.
        selectableGroup.addValueChangedListener(new ValueChangedListener<PackageTypeSelectButton>() {
            @Override
            public void onValueChanged(PackageTypeSelectButton packageTypeSelectButton) {
                PackageType packageType = packageTypeSelectButton.getPackageType();
                for (ValueChangedListener<PackageType> valueChangedListener : valueChangedListeners) {
                    valueChangedListener.onValueChanged(packageType);
                }
            }
        });

        // Adding the inflated root makes the buttons visible in this frame. The listener set is
        // created on the next line.
        addView(layout);
        valueChangedListeners = new HashSet<>();
    }

    /**
     * Same setup as the one-argument constructor, after passing attrs to FrameLayout so XML
     * attributes apply.
     */
    public PackageTypeButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = ((PopupActivity) getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_package_type_buttons, this, false);

        parcelSelectButton = layout.findViewById(R.id.parcel_select_button);
        letterSelectButton = layout.findViewById(R.id.letter_select_button);
        documentSelectButton = layout.findViewById(R.id.document_select_button);
        selectableGroup = new ExactlyOneSelectableGroup<>(new PackageTypeSelectButton[]{parcelSelectButton,
                letterSelectButton, documentSelectButton});
        selectableGroup.addValueChangedListener(new ValueChangedListener<PackageTypeSelectButton>() {
            @Override
            public void onValueChanged(PackageTypeSelectButton packageTypeSelectButton) {
                PackageType packageType = packageTypeSelectButton.getPackageType();
                for (ValueChangedListener<PackageType> valueChangedListener : valueChangedListeners) {
                    valueChangedListener.onValueChanged(packageType);
                }
            }
        });

        addView(layout);
        valueChangedListeners = new HashSet<>();
    }

    /**
     * Same setup again, with a default style attribute also passed to FrameLayout.
     */
    public PackageTypeButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = ((PopupActivity) getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_package_type_buttons, this, false);

        parcelSelectButton = layout.findViewById(R.id.parcel_select_button);
        letterSelectButton = layout.findViewById(R.id.letter_select_button);
        documentSelectButton = layout.findViewById(R.id.document_select_button);
        selectableGroup = new ExactlyOneSelectableGroup<>(new PackageTypeSelectButton[]{parcelSelectButton,
                letterSelectButton, documentSelectButton});
        selectableGroup.addValueChangedListener(new ValueChangedListener<PackageTypeSelectButton>() {
            @Override
            public void onValueChanged(PackageTypeSelectButton packageTypeSelectButton) {
                PackageType packageType = packageTypeSelectButton.getPackageType();
                for (ValueChangedListener<PackageType> valueChangedListener : valueChangedListeners) {
                    valueChangedListener.onValueChanged(packageType);
                }
            }
        });

        addView(layout);
        valueChangedListeners = new HashSet<>();
    }

    /**
     * Same setup again, with both a style attribute and a style resource passed to FrameLayout.
     */
    public PackageTypeButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = ((PopupActivity) getContext()).getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_package_type_buttons, this, false);

        parcelSelectButton = layout.findViewById(R.id.parcel_select_button);
        letterSelectButton = layout.findViewById(R.id.letter_select_button);
        documentSelectButton = layout.findViewById(R.id.document_select_button);
        selectableGroup = new ExactlyOneSelectableGroup<>(new PackageTypeSelectButton[]{parcelSelectButton,
                letterSelectButton, documentSelectButton});
        selectableGroup.addValueChangedListener(new ValueChangedListener<PackageTypeSelectButton>() {
            @Override
            public void onValueChanged(PackageTypeSelectButton packageTypeSelectButton) {
                PackageType packageType = packageTypeSelectButton.getPackageType();
                for (ValueChangedListener<PackageType> valueChangedListener : valueChangedListeners) {
                    valueChangedListener.onValueChanged(packageType);
                }
            }
        });

        addView(layout);
        valueChangedListeners = new HashSet<>();
    }

    /**
     * Because the listeners are stored in a HashSet, an equal listener registered twice is
     * notified only once per change.
     */
    public void addValueChangedListener(ValueChangedListener<PackageType> valueChangedListener) {
        valueChangedListeners.add(valueChangedListener);
    }

    /**
     * Delegates to the group's selected button, so the answer is whatever PackageType that button
     * reports.
     */
    public PackageType getValue() {
        return selectableGroup.getSelected().getPackageType();
    }

    /**
     * Only PARCEL, LETTER and DOCUMENTS select a button. Any other value, including null, falls
     * through every branch and is ignored without an exception.
     */
    public void setValue(PackageType packageType) {
        if (packageType == PackageType.PARCEL) {
            parcelSelectButton.setSelected(true);
        } else if (packageType == PackageType.LETTER) {
            letterSelectButton.setSelected(true);
        } else if (packageType == PackageType.DOCUMENTS) {
            documentSelectButton.setSelected(true);
        }
    }
}
