/*
 * Provides a composite view that collects a parcel's length, height and width and its weight in
 * kilograms, then checks them against size and weight limits chosen by package type, delivery type
 * and a booklet flag. Each constructor inflates the same child layout and wires the four fields.
 * Editing a field clears its error flag and recomputes the combined error state, and the okay
 * action moves focus from length to height to width to weight. setValue fills the fields from a
 * ParcelParameters. getValue reads them back, flags each bad field, shows warnings through the
 * hosting PopupActivity, and either returns rounded values or throws InvalidValue. Listeners added
 * with addErrorStateChangedListener receive the OR of the four fields' error flags after each
 * edit.
 */
package ua.valretor.android.app.ui.layout;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Units;
import android.view.EditText;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.ui.activity.PopupActivity;

public class ParcelParametersLayout extends FrameLayout {
    /**
     * Compared against the deliveryType argument of getValue; any other byte, including
     * UA_DELIVERY, selects the domestic limits.
     */
    public static final byte INT_DELIVERY = 1;
    /**
     * Per-side limit for international EMS when isBooklet is false, and for every international
     * type except DOCUMENTS when isBooklet is true.
     */
    private static final float INT_MAX_SIDE_LENGTH_EMS = 150.0F;
    /**
     * Per-side limit used only for international, non-booklet items whose package type is neither
     * DOCUMENTS nor EMS.
     */
    public static final float INT_MAX_SIDE_LENGTH_PARCEL = 105.0F;
    /**
     * Total-size limit chosen in the same cases as INT_MAX_SIDE_LENGTH_EMS; it is compared against
     * sums of the entered side values.
     */
    private static final float INT_MAX_SIZE_EMS_MM = 300.0F;
    /**
     * Total-size limit paired with INT_MAX_SIDE_LENGTH_PARCEL for international non-booklet items
     * other than DOCUMENTS and EMS.
     */
    public static final float INT_MAX_SIZE_PARCEL_MM = 200.0F;
    /**
     * Per-side limit for LETTER, BANDEROLE, SMALL_BAG and DECLARED_VALUE whatever the delivery
     * type, and also for international DOCUMENTS.
     */
    private static final float MAX_SIDE_LENGTH_LETTER_BANDEROLE_SMALLBAG_DECLAREDVALUE = 60.0F;
    /**
     * Limit on length + width + height for the four letter-like types and for international
     * DOCUMENTS.
     */
    private static final float MAX_SIZE_LETTER_BANDEROLE_DECLAREDVALUE_SMALLBAG_CM = 90.0F;
    /**
     * Smallest accepted side. It is also the threshold for the converted integer gram weight,
     * where a value below 0.1 means zero or less.
     */
    static final float MIN_SIZE = 0.1F;
    /**
     * Smallest accepted weight as typed, in the kilogram units of the weight field.
     */
    static final double MIN_WEIGHT = 0.001;
    public static final byte UA_DELIVERY = 0;
    /**
     * Domestic per-side limit; the edit listeners also clamp whole-number side entries to it for
     * every package and delivery type.
     */
    private static final float UA_MAX_SIDE_CM = 200.0F;
    /**
     * Domestic limit for both the plain side sum (DOCUMENTS only) and the length-plus-girth
     * measure.
     */
    private static final float UA_MAX_TOTAL_SIZE_CM = 350.0F;

    private EditText lengthField;
    private EditText heightField;
    private EditText widthField;
    private EditText weightField;

    /**
     * Receivers of the combined error flag; because it is a HashSet, registering the same listener
     * instance twice notifies it only once.
     */
    private Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();

    /**
     * Requires a context that is an Activity, because the layout inflater is taken from it; any
     * other context makes the cast throw ClassCastException. The other three constructors repeat
     * this body unchanged, so a change to the field wiring must be made in all four.
     */
    public ParcelParametersLayout(Context context) {
        super(context);

        // Inflated with attachToRoot false and then added explicitly at the end, so the inflated
        // root becomes this FrameLayout's single child.
        View rootView = ((Activity) getContext()).getLayoutInflater()
                .inflate(R.layout.layout_parcel_parameters, this, false);
        lengthField = (EditText) rootView.findViewById(R.id.length_field);
        lengthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                // The flag is cleared before anything else, so an error set by getValue lasts only
                // until the user changes this field's text.
                lengthField.setErrorState(false);
                try {
                    // Only whole-number text parses here. Decimal text such as 12.5, or empty
                    // text, throws and skips the clamp, leaving range checks to getValue.
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        // Typing 250 replaces the text with 200.0, the float form of
                        // UA_MAX_SIDE_CM.
                        lengthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                // Runs after every edit, whether or not a clamp happened, so listeners may receive
                // the same value several times in a row.
                updateErrorState();
            }
        });
        // heightField is still null at this point, but the callback reads it only when the okay
        // action fires, and by then the constructor has assigned it.
        lengthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                heightField.requestFocusFromTouch();
            }
        });

        heightField = (EditText) rootView.findViewById(R.id.height_field);
        heightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                heightField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        heightField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        heightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                widthField.requestFocusFromTouch();
            }
        });

        widthField = (EditText) rootView.findViewById(R.id.width_field);
        widthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                widthField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        widthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        widthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });

        weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                // The weight field gets no clamp and no okay listener, so the focus chain ends
                // here.
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        
        addView(rootView);
    }

    /**
     * Same wiring as the single-argument constructor; attrs is passed only to the superclass and
     * is not read by this class.
     */
    public ParcelParametersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = ((Activity) getContext()).getLayoutInflater()
                .inflate(R.layout.layout_parcel_parameters, this, false);
        lengthField = (EditText) rootView.findViewById(R.id.length_field);
        lengthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                lengthField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        lengthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        lengthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                heightField.requestFocusFromTouch();
            }
        });

        heightField = (EditText) rootView.findViewById(R.id.height_field);
        heightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                heightField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        heightField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        heightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                widthField.requestFocusFromTouch();
            }
        });

        widthField = (EditText) rootView.findViewById(R.id.width_field);
        widthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                widthField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        widthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        widthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });
        
        weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        
        addView(rootView);
    }

    /**
     * Same wiring as the single-argument constructor; attrs and defStyleAttr go only to the
     * superclass.
     */
    public ParcelParametersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View rootView = ((Activity) getContext()).getLayoutInflater()
                .inflate(R.layout.layout_parcel_parameters, this, false);
        lengthField = (EditText) rootView.findViewById(R.id.length_field);
        lengthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                lengthField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        lengthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        lengthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                heightField.requestFocusFromTouch();
            }
        });

        heightField = (EditText) rootView.findViewById(R.id.height_field);
        heightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                heightField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        heightField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        heightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                widthField.requestFocusFromTouch();
            }
        });

        widthField = (EditText) rootView.findViewById(R.id.width_field);
        widthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                widthField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        widthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        widthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });
        
        weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        
        addView(rootView);
    }

    /**
     * Same wiring as the single-argument constructor; the style arguments go only to the
     * superclass.
     */
    public ParcelParametersLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        View rootView = ((Activity) getContext()).getLayoutInflater()
                .inflate(R.layout.layout_parcel_parameters, this, false);
        lengthField = (EditText) rootView.findViewById(R.id.length_field);
        lengthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                lengthField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        lengthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        lengthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                heightField.requestFocusFromTouch();
            }
        });

        heightField = (EditText) rootView.findViewById(R.id.height_field);
        heightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                heightField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        heightField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        heightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                widthField.requestFocusFromTouch();
            }
        });
        
        widthField = (EditText) rootView.findViewById(R.id.width_field);
        widthField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                widthField.setErrorState(false);
                try {
                    int length = Integer.parseInt(value);
                    if (length > UA_MAX_SIDE_CM) {
                        widthField.setText(String.valueOf(UA_MAX_SIDE_CM));
                    }
                } catch (NumberFormatException e) {
                }
                updateErrorState();
            }
        });
        widthField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });
        
        weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        
        addView(rootView);
    }

    /**
     * Empties all four fields; this method does not itself reset error flags or call
     * updateErrorState.
     */
    public void clearFields() {
        lengthField.setText("");
        heightField.setText("");
        widthField.setText("");
        weightField.setText("");
    }

    public void addErrorStateChangedListener(ValueChangedListener<Boolean> errorStateChangedListener) {
        errorStateChangedListeners.add(errorStateChangedListener);
    }

    /**
     * A null argument leaves the fields unchanged. The stored gram weight is shown in kilograms as
     * a float, so 1500 becomes 1.5 and 250 becomes 0.25.
     */
    public void setValue(ParcelParameters parameters) {
        if (parameters != null) {
            lengthField.setText(String.valueOf(parameters.lengthCm));
            widthField.setText(String.valueOf(parameters.widthCm));
            heightField.setText(String.valueOf(parameters.heightCm));
            weightField.setText(String.valueOf(parameters.weightG / 1000.f));
        }
    }

    /**
     * Reads and checks all four fields before deciding, so one call flags every bad field instead
     * of stopping at the first. It returns sides rounded to whole units and weight in grams, or
     * throws InvalidValue after marking the offending fields. The context must be a PopupActivity,
     * because every warning is shown through it.
     */
    public ParcelParameters getValue(PackageType packageType, byte deliveryType, boolean isBooklet) throws InvalidValue {
        PopupActivity popupActivity = (PopupActivity) getContext();

        float maxSideLength;
        float maxTotalSideLength;
        
        // The booklet branch gives every international type except DOCUMENTS the EMS side limit.
        // Without the booklet flag only EMS gets it, and other international types get the parcel
        // limit; for example, an international SMALL_BAG that is not a booklet yields 105.
        if(isBooklet){
            if(deliveryType == INT_DELIVERY && packageType == PackageType.DOCUMENTS) {
                maxSideLength = MAX_SIDE_LENGTH_LETTER_BANDEROLE_SMALLBAG_DECLAREDVALUE;
            } else if (deliveryType == INT_DELIVERY) {
                maxSideLength = INT_MAX_SIDE_LENGTH_EMS;
            } else {
                maxSideLength = UA_MAX_SIDE_CM;
            }
        } else {
           if(deliveryType == INT_DELIVERY && packageType == PackageType.DOCUMENTS) {
                maxSideLength = MAX_SIDE_LENGTH_LETTER_BANDEROLE_SMALLBAG_DECLAREDVALUE;
            } else if (deliveryType == INT_DELIVERY && packageType == PackageType.EMS) {
                maxSideLength = INT_MAX_SIDE_LENGTH_EMS;
            } else if (deliveryType == INT_DELIVERY) {
                maxSideLength = INT_MAX_SIDE_LENGTH_PARCEL;
            } else {
                maxSideLength = UA_MAX_SIDE_CM;
            }  
        }
              
        // Chosen by the same cases as maxSideLength: international EMS gets 300, international
        // DOCUMENTS gets 90, and domestic delivery gets 350 in either branch.
        if(isBooklet){
            if(deliveryType == INT_DELIVERY && packageType == PackageType.DOCUMENTS) {
                maxTotalSideLength = MAX_SIZE_LETTER_BANDEROLE_DECLAREDVALUE_SMALLBAG_CM;
            } else if(deliveryType == INT_DELIVERY) {
                maxTotalSideLength = INT_MAX_SIZE_EMS_MM;
            } else {
                maxTotalSideLength = UA_MAX_TOTAL_SIZE_CM;
            }
        } else {
            if(deliveryType == INT_DELIVERY && packageType == PackageType.DOCUMENTS) {
                maxTotalSideLength = MAX_SIZE_LETTER_BANDEROLE_DECLAREDVALUE_SMALLBAG_CM;
            } else if(deliveryType == INT_DELIVERY && packageType == PackageType.EMS) {
                maxTotalSideLength = INT_MAX_SIZE_EMS_MM;
            } else if(deliveryType == INT_DELIVERY) {
                maxTotalSideLength = INT_MAX_SIZE_PARCEL_MM;
            } else {
                maxTotalSideLength = UA_MAX_TOTAL_SIZE_CM;
            }
        }
       
        // null marks a rejected or unparsable value; all four values are tested together before
        // any total-size check.
        Float length = null;
        try {
            length = Float.parseFloat(lengthField.getValue());
            // The four letter-like types use the fixed limit of 60 and ignore maxSideLength,
            // deliveryType and isBooklet.
            if (packageType == PackageType.DECLARED_VALUE || packageType == PackageType.SMALL_BAG ||
                packageType == PackageType.BANDEROLE || packageType == PackageType.LETTER) {
                if (length < MIN_SIZE || length > MAX_SIDE_LENGTH_LETTER_BANDEROLE_SMALLBAG_DECLAREDVALUE) {
                    lengthField.setErrorState(true);
                    popupActivity.showWarningPopup(getResources().getString(R.string.too_big_letter_side_warning));
                    length = null;
                }
            } else if (length < MIN_SIZE || (length > maxSideLength && packageType == PackageType.DOCUMENTS)) {
                lengthField.setErrorState(true);
                popupActivity.showWarningPopup(getResources().getString(R.string.too_big_letter_side_warning));
                length = null;
            } else if (length > maxSideLength) {
                lengthField.setErrorState(true);
                popupActivity.showWarningPopup(getResources().getString(R.string.too_big_side_warning));
                length = null;
            }
        } catch (NumberFormatException e) {
            // Unparsable text sets only the error flag, with no popup, and leaves length null.
            lengthField.setErrorState(true);
        }
        
        
        Float height = null;
        try {
            height = Float.parseFloat(heightField.getValue());
            if (packageType == PackageType.DECLARED_VALUE || packageType == PackageType.SMALL_BAG ||
                    packageType == PackageType.BANDEROLE || packageType == PackageType.LETTER) {
                if (height < MIN_SIZE || height > MAX_SIDE_LENGTH_LETTER_BANDEROLE_SMALLBAG_DECLAREDVALUE) {
                    heightField.setErrorState(true);
                    popupActivity.showWarningPopup(getResources().getString(R.string.too_big_letter_side_warning));
                    height = null;
                }
            } else if (height < MIN_SIZE || height > maxSideLength) {
                popupActivity.showWarningPopup(getResources().getString(R.string.too_big_side_warning));
                heightField.setErrorState(true);
                height = null;
            }
        } catch (NumberFormatException e) {
            heightField.setErrorState(true);
        }

        Float width = null;
        try {
            width = Float.parseFloat(widthField.getValue());
            if (packageType == PackageType.DECLARED_VALUE || packageType == PackageType.SMALL_BAG ||
                    packageType == PackageType.BANDEROLE || packageType == PackageType.LETTER) {
                if (width < MIN_SIZE || width > MAX_SIDE_LENGTH_LETTER_BANDEROLE_SMALLBAG_DECLAREDVALUE) {
                    widthField.setErrorState(true);
                    popupActivity.showWarningPopup(getResources().getString(R.string.too_big_letter_side_warning));
                    width = null;
                }
            } else if (width < MIN_SIZE || width > maxSideLength) {
                popupActivity.showWarningPopup(getResources().getString(R.string.too_big_side_warning));
                widthField.setErrorState(true);
                width = null;
            }
        } catch (NumberFormatException e) {
            widthField.setErrorState(true);
        }

        Integer weight = null;
        try {
            // The field holds kilograms; Units.kgToGrams converts it to the integer gram value
            // stored in the result.
            double parsedWeight = Double.parseDouble(weightField.getValue());
            weight = Units.kgToGrams(parsedWeight);
            // Rejects a typed weight below MIN_WEIGHT, and any converted gram value of zero or
            // less.
            if (parsedWeight < MIN_WEIGHT || weight < MIN_SIZE) {
                popupActivity.showWarningPopup(getResources().getString(R.string.too_small_weight_warning));
                weightField.setErrorState(true);
                weight = null;
            }
            // The package type's own limit is checked only for a weight that passed the minimum
            // checks; validate reports failure by throwing InvalidValue, which is caught below.
            if(weight!= null){
                packageType.validate(weight, null);
            }
        } catch (NumberFormatException e) {
            weightField.setErrorState(true);
        } catch (InvalidValue invalidValue) {
            weight = null;
            weightField.setErrorState(true);
            // The message is formatted with packageType.weightLimit divided by 1000.
            popupActivity.showWarningPopup(String.format(getResources().getString(R.string.too_big_weight_warning), packageType.weightLimit / 1000));
        }

        if (length == null || height == null || width == null || weight == null) {
            // Thrown without a message. Each failing field already has its error flag set, and
            // every range failure has already shown a popup.
            throw new InvalidValue();
        }
       
        // The total-size checks run only once every side is valid. The letter-like types compare
        // the plain sum, so 40 + 30 + 25 = 95 exceeds 90 and fails.
        if (packageType == PackageType.DECLARED_VALUE || packageType == PackageType.SMALL_BAG 
                || packageType == PackageType.BANDEROLE|| packageType == PackageType.LETTER) {
            if(length + width + height > MAX_SIZE_LETTER_BANDEROLE_DECLAREDVALUE_SMALLBAG_CM) {
                popupActivity.showWarningPopup(getResources().getString(R.string.too_big_letter_size_warning));
                widthField.setErrorState(true);
                lengthField.setErrorState(true);
                heightField.setErrorState(true);
                throw new InvalidValue();
            } 
        } else {
            // DOCUMENTS must pass both this plain sum and the length-plus-girth check below, both
            // against the same limit.
            if (packageType == PackageType.DOCUMENTS && length + width + height > maxTotalSideLength) {
                popupActivity.showWarningPopup(getResources().getString(R.string.too_big_letter_size_warning));
                widthField.setErrorState(true);
                lengthField.setErrorState(true);
                heightField.setErrorState(true);
                throw new InvalidValue();
            }
            // Length plus girth
            if ((length + (width + height) * 2) > (maxTotalSideLength)) {
                // Reached when length plus twice the sum of width and height exceeds the limit: a
                // domestic 150 x 60 x 50 gives 150 + 220 = 370, which exceeds 350. The length
                // field is used as the length term whichever side is longest.
                popupActivity.showWarningPopup(getResources().getString(R.string.too_big_size_warning));
                widthField.setErrorState(true);
                lengthField.setErrorState(true);
                heightField.setErrorState(true);
                throw new InvalidValue();
            }
        }
        
        // Runs after the size limits and rejects only when all three sides are under 1. For
        // example, 0.5 x 0.5 x 0.5 fails, while 0.5 x 0.5 x 2 passes.
        if (length < 1 && width < 1 && height < 1) {
            popupActivity.showWarningPopup(getResources().getString(R.string.too_small_size_warning));
            widthField.setErrorState(true);
            lengthField.setErrorState(true);
            heightField.setErrorState(true);
            throw new InvalidValue();
        }

        // Math.round unboxes each Float and returns an int, rounding halves up: 12.5 becomes 13
        // and 12.4 becomes 12. A side of 0.3 is accepted when another side is at least 1, and is
        // returned as 0. The arguments go in the order length, height, width, weight.
        return new ParcelParameters(Math.round(length), Math.round(height), Math.round(width), weight);
    }

    private void updateErrorState() {
        // Reads only the four flags, not the values, so it reports an error while any flag is
        // still set, including flags that getValue set on fields not edited since.
        boolean errorState = lengthField.getErrorState() || heightField.getErrorState() ||
                widthField.getErrorState() || weightField.getErrorState();

        // Every registered listener is called with the combined flag, whether or not it changed.
        for (ValueChangedListener<Boolean> errorStateChangedListener : errorStateChangedListeners) {
            errorStateChangedListener.onValueChanged(errorState);
        }
    }
}
