/*
 * Builds the courier "get" tab form from one inflated layout: a growable list of barcode rows, an
 * address form, a phone field and a submit button that opens the date step. Every row addition,
 * removal or error change in any child goes through onBarcodesChanged and onErrorStateChanged,
 * which keep row delete buttons and the submit button state in step. saveState and
 * restoreFromState move the form to and from a Bundle under the keys "address", "barcodes" and
 * "phone". On click the button validates everything again and opens CourierGetDateInfoFragment
 * only when all values parse and the address reports courier availability. The four constructors
 * repeat the same setup after their own super call.
 */
package ua.valretor.android.app.ui.layout.courier.get;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Retainable;
import android.view.Tab;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.courier.CourierActivity;
import ua.valretor.android.app.ui.fragment.courier.get.CourierGetDateInfoFragment;
import ua.valretor.android.app.ui.layout.PhoneInputLayout;
import ua.valretor.android.app.ui.layout.courier.CourierAddressLayout;
import ua.valretor.android.app.ui.view.BarcodeFieldView;
import ua.valretor.android.app.ui.view.BarcodeSelector;
import ua.valretor.android.app.ui.view.SubmitButton;

public class CourierGetLayout extends FrameLayout implements Retainable, Tab {
    /**
     * Direct children are the inflated item_barcode_field containers, not the field views, so
     * every loop looks the BarcodeFieldView up inside each child by id.
     */
    ViewGroup barcodeContainer;
    CourierAddressLayout addressLayout;
    PhoneInputLayout phoneInputLayout;
    SubmitButton submitButton;

    /**
     * Tab label shown for this page, read from string resources at call time.
     */
    @Override
    public String getTitle() {
        return getContext().getString(R.string.get);
    }

    /**
     * Appends one barcode row and wires its error and delete callbacks before it is attached, then
     * refreshes delete visibility and submit state.
     */
    private void addBarcode(String text) {
        // Inflated with the container as parent so layout params resolve, but not attached, so the
        // explicit addView below places the row last; the context must be castable to
        // PopupActivity.
        View barcodeFieldContainer = ((PopupActivity) getContext()).getLayoutInflater().inflate(R.layout.item_barcode_field, barcodeContainer, false);
        BarcodeFieldView barcodeField = barcodeFieldContainer.findViewById(R.id.barcode_field_view);
        // A null text leaves the selector at its default, which is how the add button and
        // constructors make a blank row; restoreFromState passes saved values here.
        if (text != null) {
            barcodeField.<BarcodeSelector>findViewById(R.id.barcode_selector).setValue(text);
        }
        barcodeField.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        // Deleting removes the whole container rather than the field alone, because the containers
        // are what getChildCount and getChildAt in the other methods count.
        barcodeField.setDeleteAction(new Runnable() {
            @Override
            public void run() {
                barcodeContainer.removeView(barcodeFieldContainer);
                onBarcodesChanged();
            }
        });
        barcodeContainer.addView(barcodeFieldContainer);
        // Refreshes once the row is in place, so the new row is included in the delete-visibility
        // and error checks.
        onBarcodesChanged();
    }

    private void onBarcodesChanged() {
        int size = barcodeContainer.getChildCount();
        // Delete buttons show only when the row count is not exactly one, so the last remaining
        // row can't be deleted through the UI; with two rows both show, after deleting one the
        // survivor hides its button.
        boolean deleteEnabled = size != 1;
        for (int i = 0; i < size; i++) {
            ((BarcodeFieldView) barcodeContainer.getChildAt(i).findViewById(R.id.barcode_field_view)).setDeleteButtonVisible(deleteEnabled);
        }
        // Adding or removing a row can add or drop a field in error, so submit state is recomputed
        // afterwards.
        onErrorStateChanged();
    }

    private void onErrorStateChanged() {
        // Scans rows until the first one in error, then combines that with the phone and address
        // error states; any single error disables submit, otherwise it is enabled.
        boolean invalidState = false;
        int size = barcodeContainer.getChildCount();
        for (int i = 0; i < size; i++)
            if (((BarcodeFieldView) barcodeContainer.getChildAt(i).findViewById(R.id.barcode_field_view)).getErrorState()) {
                invalidState = true;
                break;
            }
        // Example: all barcodes valid, phone valid, address in error gives STATE_DISABLED; once
        // the address listener reports a change this runs again and can enable it.
        submitButton.setState(invalidState || phoneInputLayout.getErrorState() || addressLayout.getErrorState() ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
    }

    /**
     * Only barcodes whose getValue succeeds are saved; a row whose value throws InvalidValue is
     * skipped silently, so it is not recreated on restore.
     */
    @Override
    public Bundle saveState() {
        Bundle result = new Bundle();
        ArrayList<String> barcodes = new ArrayList<>();
        int barcodesListsize = barcodeContainer.getChildCount();
        for (int i = 0; i < barcodesListsize; i++) {
            BarcodeFieldView barcodeField = barcodeContainer.getChildAt(i).findViewById(R.id.barcode_field_view);
            try {
                barcodes.add(barcodeField.getValue());
            } catch (InvalidValue ignored) {}
        }
        // The address form saves its own nested Bundle; this layout does not look inside it.
        result.putBundle("address", addressLayout.saveState());
        result.putStringArrayList("barcodes", barcodes);
        // When the phone is invalid the "phone" key is simply not written and the exception trace
        // is printed, so the Bundle is still returned.
        try {
            result.putString("phone", phoneInputLayout.getValue());
        } catch (InvalidValue invalidValue) {
            invalidValue.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a Bundle shaped like saveState output, which always writes the "barcodes" list that
     * the isEmpty call below dereferences.
     */
    @Override
    public void restoreFromState(Bundle data) {
        // Phone is restored first, before rows are rebuilt and the address restored, each of which
        // may fire error listeners.
        phoneInputLayout.setValue(data.getString("phone"));

        ArrayList<String> barcodes = data.getStringArrayList("barcodes");
        // An empty saved list keeps the rows already present, such as the constructor's single
        // blank row, so the form never ends up with zero rows.
        if (!barcodes.isEmpty()) {
            // Clears existing rows before re-adding, otherwise the constructor's blank row would
            // remain alongside the restored ones; saved ["A","B"] yields exactly two rows, both
            // with delete visible.
            barcodeContainer.removeAllViews();
            for (String barcode : barcodes) {
                addBarcode(barcode);
            }
        }
        // Address is restored last, after the barcode rows are rebuilt.
        addressLayout.restoreFromState(data.getBundle("address"));
    }

    /**
     * The context must be a CourierActivity; it is cast here and captured by the submit handler
     * for popups and navigation.
     */
    public CourierGetLayout(Context context) {
        super(context);
        CourierActivity activity = (CourierActivity) getContext();
        // Inflated without attaching, then added as this FrameLayout's only child at the end of
        // the constructor.
        View barcodeView = activity.getLayoutInflater().inflate(R.layout.layout_courier_get_barcode, this, false);
        TextView addBarcode = barcodeView.findViewById(R.id.add_barcode);
        barcodeContainer = barcodeView.findViewById(R.id.content_container);
        // One list per layout, captured by the submit handler and cleared then refilled on every
        // click; this same instance is what gets passed to the fragment.
        ArrayList<String> barcodes = new ArrayList<>();
        // Each tap appends a blank row at the end of the container.
        addBarcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBarcode(null);
            }
        });
        addressLayout = barcodeView.findViewById(R.id.address_layout);
        // Address error changes funnel into the shared submit-state check.
        addressLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        phoneInputLayout = barcodeView.findViewById(R.id.phone_input_layout);
        // Phone error changes funnel into the same check, so the button reflects all three inputs.
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        // The button's label is set in code to the select-date string, replacing whatever the
        // layout provides.
        submitButton = barcodeView.findViewById(R.id.select_date_and_time_button);
        submitButton.setText(R.string.select_date);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-validates on click instead of trusting the current button state: any row
                // whose getValue throws marks the form invalid while valid values still fill the
                // list.
                boolean invalidState = false;
                int barcodesListsize = barcodeContainer.getChildCount();
                barcodes.clear();
                for (int i = 0; i < barcodesListsize; i++) {
                    BarcodeFieldView barcodeField = barcodeContainer.getChildAt(i).findViewById(R.id.barcode_field_view);
                    try {
                        barcodes.add(barcodeField.getValue());
                    } catch (InvalidValue ignored) {
                        invalidState = true;
                    }
                }
                // Address and phone stay null when their getValue throws, and null doubles as the
                // invalid marker in the check below.
                String phone = null;
                Address address = null;
                try {
                    address = addressLayout.getValue();
                } catch (InvalidValue ignored) {}
                try {
                    phone = phoneInputLayout.getValue();
                } catch (InvalidValue ignored) {}
                // Availability is asked only for a parsed address; with a null address the flag
                // stays false and no warning is shown, since the address form already reports its
                // own error.
                boolean isCourierAvaliable = false;
                if(address != null) {
                    isCourierAvaliable = address.isCourierAvailable();
                    if (!isCourierAvaliable)
                        activity.showWarningPopup(getResources().getString(R.string.no_courier_service_at_this_city));
                }
                // Any failure disables the button instead of navigating; example: valid barcodes
                // and phone, but an address whose isCourierAvailable is false, gives a warning
                // popup plus STATE_DISABLED and no fragment.
                if (address == null || phone == null || invalidState || !isCourierAvaliable)
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                else
                    activity.openFragment(new CourierGetDateInfoFragment(barcodes, address, phone), (byte) 1);

            }
        });
        // Must come after addressLayout, phoneInputLayout and submitButton are assigned, because
        // addBarcode ends in onErrorStateChanged, which reads all three.
        addBarcode(null);
        // Attaching last means the form appears already holding one row with its delete button
        // hidden.
        addView(barcodeView);
    }

    /**
     * Same setup as the single-argument constructor; attrs go only to the FrameLayout super call,
     * not to the inflated children.
     */
    public CourierGetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        CourierActivity activity = (CourierActivity) getContext();
        View barcodeView = activity.getLayoutInflater().inflate(R.layout.layout_courier_get_barcode, this, false);
        TextView addBarcode = barcodeView.findViewById(R.id.add_barcode);
        barcodeContainer = barcodeView.findViewById(R.id.content_container);
        // A separate list captured by this constructor's handler, with the same clear-and-refill
        // behaviour on each click.
        ArrayList<String> barcodes = new ArrayList<>();
        addBarcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBarcode(null);
            }
        });
        addressLayout = barcodeView.findViewById(R.id.address_layout);
        addressLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        phoneInputLayout = barcodeView.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        submitButton = barcodeView.findViewById(R.id.select_date_and_time_button);
        submitButton.setText(R.string.select_date);
        // Identical handler: re-validate everything, warn when there is no courier service, then
        // disable or open the date fragment.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean invalidState = false;
                int barcodesListsize = barcodeContainer.getChildCount();
                barcodes.clear();
                for (int i = 0; i < barcodesListsize; i++) {
                    BarcodeFieldView barcodeField = barcodeContainer.getChildAt(i).findViewById(R.id.barcode_field_view);
                    try {
                        barcodes.add(barcodeField.getValue());
                    } catch (InvalidValue ignored) {
                        invalidState = true;
                    }
                }
                String phone = null;
                Address address = null;
                try {
                    address = addressLayout.getValue();
                } catch (InvalidValue ignored) {}
                try {
                    phone = phoneInputLayout.getValue();
                } catch (InvalidValue ignored) {}
                boolean isCourierAvaliable = false;
                if(address != null) {
                    isCourierAvaliable = address.isCourierAvailable();
                    if (!isCourierAvaliable)
                        activity.showWarningPopup(getResources().getString(R.string.no_courier_service_at_this_city));
                }
                // Same rule: every barcode, the phone and the address must parse and the address
                // must report courier availability before navigation.
                if (address == null || phone == null || invalidState || !isCourierAvaliable)
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                else
                    activity.openFragment(new CourierGetDateInfoFragment(barcodes, address, phone), (byte) 1);

            }
        });
        // Same ordering requirement: the first row is added only after the fields read by
        // onErrorStateChanged exist.
        addBarcode(null);
        addView(barcodeView);
    }

    /**
     * Style-attribute variant; defStyleAttr reaches only the super call and the body repeats the
     * shared setup.
     */
    public CourierGetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CourierActivity activity = (CourierActivity) getContext();
        View barcodeView = activity.getLayoutInflater().inflate(R.layout.layout_courier_get_barcode, this, false);
        TextView addBarcode = barcodeView.findViewById(R.id.add_barcode);
        barcodeContainer = barcodeView.findViewById(R.id.content_container);
        ArrayList<String> barcodes = new ArrayList<>();
        addBarcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBarcode(null);
            }
        });
        addressLayout = barcodeView.findViewById(R.id.address_layout);
        addressLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        phoneInputLayout = barcodeView.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        submitButton = barcodeView.findViewById(R.id.select_date_and_time_button);
        submitButton.setText(R.string.select_date);
        // Handler identical to the others; its barcodes list is the one created in this
        // constructor.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean invalidState = false;
                int barcodesListsize = barcodeContainer.getChildCount();
                barcodes.clear();
                for (int i = 0; i < barcodesListsize; i++) {
                    BarcodeFieldView barcodeField = barcodeContainer.getChildAt(i).findViewById(R.id.barcode_field_view);
                    try {
                        barcodes.add(barcodeField.getValue());
                    } catch (InvalidValue ignored) {
                        invalidState = true;
                    }
                }
                String phone = null;
                Address address = null;
                try {
                    address = addressLayout.getValue();
                } catch (InvalidValue ignored) {}
                try {
                    phone = phoneInputLayout.getValue();
                } catch (InvalidValue ignored) {}
                boolean isCourierAvaliable = false;
                if(address != null) {
                    isCourierAvaliable = address.isCourierAvailable();
                    if (!isCourierAvaliable)
                        activity.showWarningPopup(getResources().getString(R.string.no_courier_service_at_this_city));
                }
                // Disables the button on any failure; otherwise passes this constructor's list,
                // the address and the phone to the fragment.
                if (address == null || phone == null || invalidState || !isCourierAvaliable)
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                else
                    activity.openFragment(new CourierGetDateInfoFragment(barcodes, address, phone), (byte) 1);

            }
        });
        // Seeds one blank row after all listeners and fields are in place.
        addBarcode(null);
        addView(barcodeView);
    }

    /**
     * Full-style variant; defStyleAttr and defStyleRes affect only this FrameLayout, then the same
     * setup follows.
     */
    public CourierGetLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        CourierActivity activity = (CourierActivity) getContext();
        View barcodeView = activity.getLayoutInflater().inflate(R.layout.layout_courier_get_barcode, this, false);
        TextView addBarcode = barcodeView.findViewById(R.id.add_barcode);
        barcodeContainer = barcodeView.findViewById(R.id.content_container);
        ArrayList<String> barcodes = new ArrayList<>();
        addBarcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addBarcode(null);
            }
        });
        addressLayout = barcodeView.findViewById(R.id.address_layout);
        addressLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        phoneInputLayout = barcodeView.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }
        });
        submitButton = barcodeView.findViewById(R.id.select_date_and_time_button);
        submitButton.setText(R.string.select_date);
        // Same click validation as the other constructors.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean invalidState = false;
                int barcodesListsize = barcodeContainer.getChildCount();
                barcodes.clear();
                for (int i = 0; i < barcodesListsize; i++) {
                    BarcodeFieldView barcodeField = barcodeContainer.getChildAt(i).findViewById(R.id.barcode_field_view);
                    try {
                        barcodes.add(barcodeField.getValue());
                    } catch (InvalidValue ignored) {
                        invalidState = true;
                    }
                }
                String phone = null;
                Address address = null;
                try {
                    address = addressLayout.getValue();
                } catch (InvalidValue ignored) {}
                try {
                    phone = phoneInputLayout.getValue();
                } catch (InvalidValue ignored) {}
                boolean isCourierAvaliable = false;
                if(address != null) {
                    isCourierAvaliable = address.isCourierAvailable();
                    if (!isCourierAvaliable)
                        activity.showWarningPopup(getResources().getString(R.string.no_courier_service_at_this_city));
                }
                // Navigation happens only when no check failed; otherwise the button is set to
                // STATE_DISABLED.
                if (address == null || phone == null || invalidState || !isCourierAvaliable)
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                else
                    activity.openFragment(new CourierGetDateInfoFragment(barcodes, address, phone), (byte) 1);

            }
        });
        // Initial blank row, added only once the submit button and both inputs are assigned.
        addBarcode(null);
        // Adds the inflated form as this layout's child, as the other constructors do.
        addView(barcodeView);
    }
}
