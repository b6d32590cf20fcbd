/*
 * Edits one EMS enclosure item inside a collapsible spoiler: English and Ukrainian names, goods
 * code, country of origin, weight, cost and quantity. When the spoiler collapses, its header shows
 * a one-line summary of the entry. Each of the four constructors inflates the same layout and
 * wires the fields the same way: an edit clears that field's error flag and recomputes the
 * combined error state, the Okay key moves focus to the next field, and the spoiler starts
 * expanded. setEnclosure fills the fields from stored values, turning grams into kilograms.
 * getValue checks every field at once, flags each bad one, and then either builds an EnclosureEms
 * or throws InvalidValue.
 */
package ua.valretor.android.app.ui.layout.apply.abroad;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Units;
import android.view.EditText;
import android.view.SpoilerView;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.EnclosureEms;

/**
 * Holds the seven input fields, the combined error flag and two listener sets; outside code reads
 * and changes state only through the public methods below.
 */
public class EnclosureEmsSpoilerView extends FrameLayout {
    /**
     * Stays empty until setEnclosure supplies an id. It is passed unchanged into the EnclosureEms
     * that getValue builds.
     */
    private String uuid = "";
    private EditText nameFieldEn, nameFieldUa, weightField, costField, quantityField, codeGoodsField, countryCreatedField;
    /**
     * Cached OR of the seven fields' error flags; it changes only when updateErrorState runs, so
     * it can lag behind a field whose flag was set directly.
     */
    private boolean errorState;
    /**
     * Because this is a HashSet, adding the same listener twice has no extra effect and the order
     * of notification is unspecified.
     */
    private Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();
    private TextView titleTextView;
    private View deleteButtonEn, deleteButtonUa;
    /**
     * Package-private rather than private, so classes in the same package can reach the spoiler
     * directly.
     */
    SpoilerView spoilerView;
    /**
     * Assigned as the last statement of every constructor, after the spoiler listener that
     * iterates it has already been registered.
     */
    private final Set<SpoilerView.ExpandStateChangedListener> expandStateChangedListeners;

    public EnclosureEmsSpoilerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast needs the view's context to be an Activity, otherwise construction fails with
        // ClassCastException. Inflating with attachToRoot false returns the layout root itself,
        // which addView attaches at the end of the constructor.
        View rootView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.spoiler_enclosure_ems, this, false);
        this.titleTextView = (TextView) rootView.findViewById(R.id.title_textview);
        // Tapping the summary header of a collapsed item opens it again for editing.
        titleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spoilerView.setExpanded(true);
            }
        });
        this.nameFieldEn = (EditText) rootView.findViewById(R.id.name_field_en);
        // Any edit clears this field's own error flag first and then recomputes the aggregate, so
        // a form-level error indicator clears as soon as the last flagged field is touched.
        nameFieldEn.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldEn.setErrorState(false);
                updateErrorState();
            }
        });
        // Okay moves focus along a fixed chain: English name, Ukrainian name, goods code, country,
        // weight, cost.
        nameFieldEn.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                nameFieldUa.requestFocusFromTouch();
            }
        });
        this.nameFieldUa = (EditText) rootView.findViewById(R.id.name_field_ua);
        nameFieldUa.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldUa.setErrorState(false);
                updateErrorState();
            }
        });
        nameFieldUa.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });
        this.codeGoodsField = (EditText) rootView.findViewById(R.id.code_goods_field);
        codeGoodsField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                codeGoodsField.setErrorState(false);
                updateErrorState();
            }
        });
        codeGoodsField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                countryCreatedField.requestFocusFromTouch();
            }
        });
        this.countryCreatedField = (EditText) rootView.findViewById(R.id.country_created_field);
        countryCreatedField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                countryCreatedField.setErrorState(false);
                updateErrorState();
            }
        });
        countryCreatedField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });
        this.weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        weightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                costField.requestFocusFromTouch();
            }
        });
        // Cost and quantity get no Okay listener, so the keyboard chain ends at cost and quantity
        // is reached only by touch.
        this.costField = (EditText) rootView.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });
        this.quantityField = (EditText) rootView.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        // There are two delete buttons, presumably one per language block; setDeleteListener and
        // setDeleteButtonVisible always treat them as a pair.
        deleteButtonEn = rootView.findViewById(R.id.delete_button_en);
        deleteButtonUa = rootView.findViewById(R.id.delete_button_ua);

        spoilerView = (SpoilerView) rootView.findViewById(R.id.spoiler_view);
        // The spoiler is expanded before its listener is attached, so opening it at start-up
        // neither builds a title nor notifies anyone.
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean expanded) {
                // Only a collapse rebuilds the header text. For fields holding "Book", "Книга",
                // "1.5" and "20", the header becomes the two names joined by the comma_space
                // resource, then "1.5 кг, 20 $, ". The raw field text is used, so unvalidated
                // input appears as typed.
                if (!expanded) {
                    String titleTextViewText = "";
                    titleTextViewText += nameFieldEn.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += nameFieldUa.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += weightField.getValue();
                    titleTextViewText += " кг, ";
                    titleTextViewText += costField.getValue();
                    titleTextViewText += " $, ";
                    titleTextView.setText(titleTextViewText);
                    // Collapsing reveals the delete buttons; nothing here hides them again when
                    // the item is re-expanded.
                    setDeleteButtonVisible(true);
                }

                // Outside listeners are told about both collapse and expand, and on collapse only
                // after the header text has been updated.
                for (SpoilerView.ExpandStateChangedListener l : expandStateChangedListeners) {
                    l.onExpandStateChanged(expanded);
                }
            }
        });

        addView(rootView);
        // Created last; every other step of construction has already run by this point.
        this.expandStateChangedListeners = new HashSet<>();
    }

    /**
     * Same setup as the three-argument constructor; this is the signature Android's layout
     * inflater calls when the view is declared in XML.
     */
    public EnclosureEmsSpoilerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Again the context must be an Activity for this cast to succeed.
        View rootView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.spoiler_enclosure_ems, this, false);
        this.titleTextView = (TextView) rootView.findViewById(R.id.title_textview);
        titleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spoilerView.setExpanded(true);
            }
        });
        this.nameFieldEn = (EditText) rootView.findViewById(R.id.name_field_en);
        // Clears this field's error and refreshes the aggregate on every edit, as in the other
        // constructors.
        nameFieldEn.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldEn.setErrorState(false);
                updateErrorState();
            }
        });
        // Okay on the English name jumps to the Ukrainian name.
        nameFieldEn.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                nameFieldUa.requestFocusFromTouch();
            }
        });
        this.nameFieldUa = (EditText) rootView.findViewById(R.id.name_field_ua);
        nameFieldUa.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldUa.setErrorState(false);
                updateErrorState();
            }
        });
        nameFieldUa.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });
        this.codeGoodsField = (EditText) rootView.findViewById(R.id.code_goods_field);
        codeGoodsField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                codeGoodsField.setErrorState(false);
                updateErrorState();
            }
        });
        codeGoodsField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                countryCreatedField.requestFocusFromTouch();
            }
        });
        this.countryCreatedField = (EditText) rootView.findViewById(R.id.country_created_field);
        countryCreatedField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                countryCreatedField.setErrorState(false);
                updateErrorState();
            }
        });
        countryCreatedField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });
        this.weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        weightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                costField.requestFocusFromTouch();
            }
        });
        this.costField = (EditText) rootView.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });
        // Quantity also clears its error on edit, but it has no Okay handler.
        this.quantityField = (EditText) rootView.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        deleteButtonEn = rootView.findViewById(R.id.delete_button_en);
        deleteButtonUa = rootView.findViewById(R.id.delete_button_ua);

        spoilerView = (SpoilerView) rootView.findViewById(R.id.spoiler_view);
        // Starts expanded, before the listener exists, so no summary is built yet.
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean expanded) {
                // The header summary is built only on collapse, from the current field text.
                if (!expanded) {
                    String titleTextViewText = "";
                    titleTextViewText += nameFieldEn.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += nameFieldUa.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += weightField.getValue();
                    titleTextViewText += " кг, ";
                    titleTextViewText += costField.getValue();
                    titleTextViewText += " $, ";
                    titleTextView.setText(titleTextViewText);
                    setDeleteButtonVisible(true);
                }

                for (SpoilerView.ExpandStateChangedListener l : expandStateChangedListeners) {
                    l.onExpandStateChanged(expanded);
                }
            }
        });

        addView(rootView);
        // The outside-listener set is created only after the view is attached.
        this.expandStateChangedListeners = new HashSet<>();
    }

    /**
     * Constructor for creating the view in code; the setup is identical to the other constructors.
     */
    public EnclosureEmsSpoilerView(Context context) {
        super(context);
        // Requires an Activity context, just like the XML constructors.
        View rootView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.spoiler_enclosure_ems, this, false);
        this.titleTextView = (TextView) rootView.findViewById(R.id.title_textview);
        titleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spoilerView.setExpanded(true);
            }
        });
        this.nameFieldEn = (EditText) rootView.findViewById(R.id.name_field_en);
        // Edit handler: the field's own error is cleared before the combined flag is recomputed.
        nameFieldEn.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldEn.setErrorState(false);
                updateErrorState();
            }
        });
        nameFieldEn.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                nameFieldUa.requestFocusFromTouch();
            }
        });
        this.nameFieldUa = (EditText) rootView.findViewById(R.id.name_field_ua);
        nameFieldUa.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldUa.setErrorState(false);
                updateErrorState();
            }
        });
        nameFieldUa.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });
        this.codeGoodsField = (EditText) rootView.findViewById(R.id.code_goods_field);
        codeGoodsField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                codeGoodsField.setErrorState(false);
                updateErrorState();
            }
        });
        codeGoodsField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                countryCreatedField.requestFocusFromTouch();
            }
        });
        this.countryCreatedField = (EditText) rootView.findViewById(R.id.country_created_field);
        countryCreatedField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                countryCreatedField.setErrorState(false);
                updateErrorState();
            }
        });
        countryCreatedField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });
        this.weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        weightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                costField.requestFocusFromTouch();
            }
        });
        this.costField = (EditText) rootView.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });
        // No Okay listener is wired for quantity here either.
        this.quantityField = (EditText) rootView.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        deleteButtonEn = rootView.findViewById(R.id.delete_button_en);
        deleteButtonUa = rootView.findViewById(R.id.delete_button_ua);

        spoilerView = (SpoilerView) rootView.findViewById(R.id.spoiler_view);
        // Expanded first, then the listener is registered.
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean expanded) {
                // On collapse the header is rebuilt from both names, the weight text with the
                // kilogram suffix and the cost text with the dollar suffix.
                if (!expanded) {
                    String titleTextViewText = "";
                    titleTextViewText += nameFieldEn.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += nameFieldUa.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += weightField.getValue();
                    titleTextViewText += " кг, ";
                    titleTextViewText += costField.getValue();
                    titleTextViewText += " $, ";
                    titleTextView.setText(titleTextViewText);
                    setDeleteButtonVisible(true);
                }

                for (SpoilerView.ExpandStateChangedListener l : expandStateChangedListeners) {
                    l.onExpandStateChanged(expanded);
                }
            }
        });

        addView(rootView);
        this.expandStateChangedListeners = new HashSet<>();
    }

    /**
     * Four-argument variant that passes an explicit style resource to FrameLayout; the body
     * matches the other constructors.
     */
    public EnclosureEmsSpoilerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflated detached, then attached below with addView.
        View rootView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.spoiler_enclosure_ems, this, false);
        this.titleTextView = (TextView) rootView.findViewById(R.id.title_textview);
        titleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spoilerView.setExpanded(true);
            }
        });
        this.nameFieldEn = (EditText) rootView.findViewById(R.id.name_field_en);
        // Each field clears its own error on edit and triggers updateErrorState.
        nameFieldEn.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldEn.setErrorState(false);
                updateErrorState();
            }
        });
        nameFieldEn.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                nameFieldUa.requestFocusFromTouch();
            }
        });
        this.nameFieldUa = (EditText) rootView.findViewById(R.id.name_field_ua);
        nameFieldUa.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameFieldUa.setErrorState(false);
                updateErrorState();
            }
        });
        nameFieldUa.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });
        this.codeGoodsField = (EditText) rootView.findViewById(R.id.code_goods_field);
        codeGoodsField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                codeGoodsField.setErrorState(false);
                updateErrorState();
            }
        });
        codeGoodsField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                countryCreatedField.requestFocusFromTouch();
            }
        });
        this.countryCreatedField = (EditText) rootView.findViewById(R.id.country_created_field);
        countryCreatedField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                countryCreatedField.setErrorState(false);
                updateErrorState();
            }
        });
        countryCreatedField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                weightField.requestFocusFromTouch();
            }
        });
        this.weightField = (EditText) rootView.findViewById(R.id.weight_field);
        weightField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                weightField.setErrorState(false);
                updateErrorState();
            }
        });
        weightField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                costField.requestFocusFromTouch();
            }
        });
        this.costField = (EditText) rootView.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });
        // Quantity is validated only in getValue, against the range 1 to 9999.
        this.quantityField = (EditText) rootView.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        deleteButtonEn = rootView.findViewById(R.id.delete_button_en);
        deleteButtonUa = rootView.findViewById(R.id.delete_button_ua);

        spoilerView = (SpoilerView) rootView.findViewById(R.id.spoiler_view);
        // Initial expansion happens before the summary listener exists.
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean expanded) {
                // Collapse path: writes the summary text, then shows the delete buttons.
                if (!expanded) {
                    String titleTextViewText = "";
                    titleTextViewText += nameFieldEn.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += nameFieldUa.getValue();
                    titleTextViewText += getResources().getString(R.string.comma_space);
                    titleTextViewText += weightField.getValue();
                    titleTextViewText += " кг, ";
                    titleTextViewText += costField.getValue();
                    titleTextViewText += " $, ";
                    titleTextView.setText(titleTextViewText);
                    setDeleteButtonVisible(true);
                }

                for (SpoilerView.ExpandStateChangedListener l : expandStateChangedListeners) {
                    l.onExpandStateChanged(expanded);
                }
            }
        });

        addView(rootView);
        // Last step of construction.
        this.expandStateChangedListeners = new HashSet<>();

    }

    /**
     * Both delete buttons run the same action. Calling this again replaces the click handler on
     * each button rather than adding another one.
     */
    public void setDeleteListener(final Runnable deleteAction) {
        deleteButtonEn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAction.run();
            }
        });
        deleteButtonUa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAction.run();
            }
        });
    }

    /**
     * Weight comes in as an integer gram count and cost and quantity as integers; each is written
     * into its field as text. The uuid is stored so that getValue can return it.
     */
    public void setEnclosure(String uuid, String nameEn, String nameUa, int weight, int cost, int quantity, String codeGoods, String countryCreated) {
        this.uuid = uuid;
        nameFieldEn.setText(nameEn);
        nameFieldUa.setText(nameUa);
        codeGoodsField.setText(codeGoods);
        countryCreatedField.setText(countryCreated);
        // weight is stored in grams, the field shows kilograms
        weightField.setText(String.valueOf((double)weight / 1000.0));
        // Cost and quantity are shown as plain integers, for example 25 becomes "25".
        costField.setText(String.valueOf(cost));
        quantityField.setText(String.valueOf(quantity));
    }

    /**
     * The listener receives the combined flag every time updateErrorState runs.
     */
    public void addErrorStateChangeListener(ValueChangedListener<Boolean> listener) {
        errorStateChangedListeners.add(listener);
    }

    /**
     * The result is true if any of the seven fields is flagged and false only when none is. The
     * order of the checks does not change the outcome.
     */
    public void updateErrorState() {
        if (nameFieldEn.getErrorState()) {
            errorState = true;
        } else if (nameFieldUa.getErrorState()) {
            errorState = true;
        } else if (weightField.getErrorState()) {
            errorState = true;
        } else if (costField.getErrorState()) {
            errorState = true;
        } else if (quantityField.getErrorState()) {
            errorState = true;
        } else if (codeGoodsField.getErrorState()) {
            errorState = true;
        } else if (countryCreatedField.getErrorState()) {
            errorState = true;
        } else {
            errorState = false;
        }

        // Listeners are notified on every call, even when the flag is the same as before, so they
        // must tolerate repeated values.
        for (ValueChangedListener<Boolean> l : errorStateChangedListeners) {
            l.onValueChanged(errorState);
        }
    }

    /**
     * Returns the cached value from the last updateErrorState call; it does not re-read the
     * fields.
     */
    public boolean getErrorState() {
        return errorState;
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons also take up no layout space.
     */
    public void setDeleteButtonVisible(boolean visible) {
        if (visible) {
            deleteButtonEn.setVisibility(View.VISIBLE);
            deleteButtonUa.setVisibility(View.VISIBLE);
        } else {
            deleteButtonEn.setVisibility(View.GONE);
            deleteButtonUa.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the spoiler. Header updates and listener forwarding happen in the constructor's
     * listener when the spoiler reports a change.
     */
    public void setExpanded(boolean expanded) {
        spoilerView.setExpanded(expanded);
    }

    /**
     * Outside listeners are called after this view's own collapse handling.
     */
    public void addExpandStateChangedListener(SpoilerView.ExpandStateChangedListener l) {
        expandStateChangedListeners.add(l);
    }

    // Returns the weight entered in kilograms, converted to grams
    public int getWeight()  throws InvalidValue {
        // Parses the field as a decimal kilogram value. This method flags the weight field but
        // does not call updateErrorState; getValue does that.
        try {
            double weight = Double.parseDouble(weightField.getValue());
            // The smallest accepted value is 0.001 kg, that is 1 g. Input "0.0005" or "-2" is
            // flagged and rejected, while "0.001" passes.
            if (weight < 0.001) {
                weightField.setErrorState(true);
                throw new InvalidValue();
            } else {
                // Fractions of a gram are truncated, so 1.001 kg gives 1001 g and 1.2345 kg gives 1234 g.
                return Units.kgToGrams(weight);
            }
        } catch (NumberFormatException e) {
            // Non-numeric text, including an empty field, makes parseDouble throw
            // NumberFormatException, which is turned into InvalidValue.
            weightField.setErrorState(true);
            throw new InvalidValue();
        }
    }

    /**
     * Checks every field before deciding, so one call flags all bad fields instead of stopping at
     * the first. On failure it throws InvalidValue after refreshing the combined error state; on
     * success it builds an EnclosureEms that carries the stored uuid.
     */
    public EnclosureEms getValue() throws InvalidValue {
        // null marks a numeric field that failed parsing or its range check; the final test relies
        // on this.
        Integer weight = null, cost = null, quantity = null;
        String nameEn = nameFieldEn.getText().toString();
        // An empty name is flagged, but validation carries on so that the remaining fields are
        // also checked.
        if (nameEn.isEmpty()) {
            nameFieldEn.setErrorState(true);
        }

        // Only emptiness is checked; text of any other length or content is accepted.
        String nameUa = nameFieldUa.getText().toString();
        if (nameUa.isEmpty()) {
            nameFieldUa.setErrorState(true);
        }

        String codeGoods = codeGoodsField.getText().toString();
        if (codeGoods.isEmpty()) {
            codeGoodsField.setErrorState(true);
        }

        String countryCreated = countryCreatedField.getText().toString();
        if (countryCreated.isEmpty()) {
            countryCreatedField.setErrorState(true);
        }

        // getWeight has already flagged the field, so the exception is swallowed and weight simply
        // stays null.
        try {
            weight = getWeight();
        } catch (InvalidValue e) {}

        try {
            // Cost must be a whole number: "12.5" fails parsing and is flagged.
            cost = Integer.parseInt(costField.getValue());
            // A parsed cost of 0 or less is flagged and reset to null, so "0" and "-3" are both
            // rejected.
            if (cost < 1) {
                costField.setErrorState(true);
                cost = null;
            }
        } catch (NumberFormatException e) {
            costField.setErrorState(true);
        }

        try {
            // Must parse as an integer; text such as "2 pcs" is flagged by the catch below.
            quantity = Integer.parseInt(quantityField.getValue());
            // Quantity must lie between 1 and 9999 inclusive: "10000" and "0" are rejected, while
            // "1" and "9999" pass.
            if (quantity < 1 || quantity > 9999) {
                quantityField.setErrorState(true);
                quantity = null;
            }
        } catch (NumberFormatException e) {
            quantityField.setErrorState(true);
        }

        // Any empty text field or null number means at least one field was flagged above.
        if (nameEn.isEmpty() || nameUa.isEmpty() || codeGoods.isEmpty() || countryCreated.isEmpty()
            || weight == null || cost == null || quantity == null) {
            // The combined state is refreshed before throwing, so listeners see the newly set
            // flags.
            updateErrorState();
            throw new InvalidValue();
        }

        // Weight is passed in grams, as converted by getWeight.
        return new EnclosureEms(uuid, nameEn, nameUa, weight, cost, quantity, codeGoods, countryCreated);
    }
}
