/*
 * Shows one enclosure as a collapsible form of six text fields and turns it into an Enclosure
 * model. Each constructor inflates the same layout and chains focus from field to field on the
 * keyboard's okay action. Every edit clears that field's error flag and recomputes an aggregate
 * error state, which is pushed to registered listeners. Collapsing the spoiler writes a one-line
 * summary into the title and shows the delete button, and clicking the title expands it again.
 * setEnclosure fills the fields from stored values; getValue checks every field at once, flagging
 * each bad one before it throws InvalidValue or builds the Enclosure.
 */
package ua.valretor.android.app.ui.layout.apply.abroad;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Units;
import android.view.EditText;
import android.view.LayoutInflater;
import android.view.SpoilerView;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Enclosure;

/**
 * A FrameLayout whose single child is the inflated spoiler layout; all field widgets live inside
 * that child and are reached through the references found in the constructor.
 */
public class EnclosureSpoilerView extends FrameLayout {

    /**
     * Passed through unchanged from setEnclosure into the Enclosure built by getValue, and stays
     * empty until setEnclosure is called.
     */
    private String uuid = "";

    private TextView titleTextView;
    /**
     * Each widget is looked up once in the constructor and never reassigned, and every method uses
     * it without a null check, so the layout must contain each id.
     */
    private EditText nameField;
    private EditText codeGoodsField;
    private EditText countryCreatedField;
    private EditText weightField;
    private EditText costField;
    private EditText quantityField;
    private View deleteButton;

    /**
     * Notified after every updateErrorState call, even when the value did not change; as a HashSet
     * it ignores a second add of the same listener and notifies in no fixed order.
     */
    private Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();
    /**
     * Cached result of the last updateErrorState call; it stays false until the first recompute,
     * whatever the individual field flags are.
     */
    private boolean errorState;

    /**
     * Package-private, so the click and expand handlers created in the constructors, and other
     * classes in this package, use it directly.
     */
    SpoilerView spoilerView;

    /**
     * Subscribers fed by the forwarding loop in the spoiler listener. Being final, it is assigned
     * once at the end of each constructor and must be non-null by the time the spoiler first
     * reports a state change.
     */
    private final Set<SpoilerView.ExpandStateChangedListener> expandStateChangedListeners;

    /**
     * The context must be an Activity, because its layout inflater is obtained through a cast; any
     * other Context fails that cast with a ClassCastException.
     */
    public EnclosureSpoilerView(Context context) {
        super(context);

        // Setup layout.
        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        // Inflated with attachToRoot false, so the returned view is the layout root itself, which
        // the addView call at the end adds as this view's child.
        View view = layoutInflater.inflate(R.layout.spoiler_enclosure, this, false);

        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        // Tapping the collapsed summary title reopens the form.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spoilerView.setExpanded(true);
            }
        });

        nameField = (EditText) view.findViewById(R.id.name_field_en);
        // An edit clears only this field's flag and then recomputes the aggregate over all six
        // fields, so other flagged fields stay flagged until they are edited too.
        nameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameField.setErrorState(false);
                updateErrorState();
            }
        });
        // The okay action moves focus along name, goods code, country, weight, cost, in that
        // order; the cost field registers no okay listener, so the chain stops there.
        nameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });


        codeGoodsField = (EditText) view.findViewById(R.id.code_goods_field);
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

        countryCreatedField = (EditText) view.findViewById(R.id.country_created_field);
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

        weightField = (EditText) view.findViewById(R.id.weight_field);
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

        costField = (EditText) view.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });

        // Quantity gets only the flag-clearing listener, and no other field's okay action moves
        // focus to it.
        quantityField = (EditText) view.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        deleteButton = view.findViewById(R.id.delete_button);
        spoilerView = (SpoilerView) view.findViewById(R.id.spoiler_view);
        // Starts expanded so a new form is editable. This runs before the listener below is
        // registered, so it builds no summary and forwards nothing.
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean isExpanded) {
                // Only collapsing rebuilds the summary; expanding leaves the title text as it was.
                if(!isExpanded) {
                    // Needs update.

                    String name = nameField.getValue();
                    // Looked up from resources on every collapse, so only the separator after the
                    // name follows the string resource, while the later separators are the fixed
                    // ", ".
                    String comma = getResources().getString(R.string.comma_space);
                    String weight = weightField.getValue();
                    String cost = costField.getValue();

                    // Built from the raw field text without validation, so empty or invalid input
                    // appears as typed. Example: name "Box", weight "1.5", cost "20" give "Box",
                    // then the comma string, then "1.5 кг, 20 $, ".
                    titleTextView.setText(name + comma + weight + " кг" + ", " + cost + " $" + ", ");

                    // Once shown, the button stays visible; nothing in this class hides it again
                    // on expand.
                    setDeleteButtonVisible(true);
                }

                // Runs for both expanding and collapsing, and after the summary update, so
                // subscribers already see the new title.
                for(SpoilerView.ExpandStateChangedListener listener : expandStateChangedListeners) {
                    listener.onExpandStateChanged(isExpanded);
                }
            }
        });
        addView(view);

        // Setup logic.
        expandStateChangedListeners = new HashSet<>();
    }

    /**
     * Repeats the full setup of the one-argument constructor; attrs only reach FrameLayout and
     * change nothing in the inflated content.
     */
    public EnclosureSpoilerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Setup layout.
        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.spoiler_enclosure, this, false);

        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spoilerView.setExpanded(true);
            }
        });

        nameField = (EditText) view.findViewById(R.id.name_field_en);
        nameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameField.setErrorState(false);
                updateErrorState();
            }
        });
        nameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });

        codeGoodsField = (EditText) view.findViewById(R.id.code_goods_field);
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

        countryCreatedField = (EditText) view.findViewById(R.id.country_created_field);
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

        weightField = (EditText) view.findViewById(R.id.weight_field);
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

        costField = (EditText) view.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });

        quantityField = (EditText) view.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        deleteButton = view.findViewById(R.id.delete_button);
        spoilerView = (SpoilerView) view.findViewById(R.id.spoiler_view);
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean isExpanded) {
                if(!isExpanded) {
                    // Needs update.

                    String name = nameField.getValue();
                    String comma = getResources().getString(R.string.comma_space);
                    String weight = weightField.getValue();
                    String cost = costField.getValue();

                    titleTextView.setText(name + comma + weight + " кг" + ", " + cost + " $" + ", ");

                    setDeleteButtonVisible(true);
                }

                for(SpoilerView.ExpandStateChangedListener listener : expandStateChangedListeners) {
                    listener.onExpandStateChanged(isExpanded);
                }
            }
        });
        addView(view);

        // Setup logic.
        expandStateChangedListeners = new HashSet<>();
    }

    /**
     * Same wiring again, with the default style attribute also passed only to the superclass.
     */
    public EnclosureSpoilerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Setup layout.
        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.spoiler_enclosure, this, false);

        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spoilerView.setExpanded(true);
            }
        });

        nameField = (EditText) view.findViewById(R.id.name_field_en);
        nameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameField.setErrorState(false);
                updateErrorState();
            }
        });
        nameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });

        codeGoodsField = (EditText) view.findViewById(R.id.code_goods_field);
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

        countryCreatedField = (EditText) view.findViewById(R.id.country_created_field);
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

        weightField = (EditText) view.findViewById(R.id.weight_field);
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

        costField = (EditText) view.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });

        quantityField = (EditText) view.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        deleteButton = view.findViewById(R.id.delete_button);
        spoilerView = (SpoilerView) view.findViewById(R.id.spoiler_view);
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean isExpanded) {
                if(!isExpanded) {
                    // Needs update.

                    String name = nameField.getValue();
                    String comma = getResources().getString(R.string.comma_space);
                    String weight = weightField.getValue();
                    String cost = costField.getValue();

                    titleTextView.setText(name + comma + weight + " кг" + ", " + cost + " $" + ", ");

                    setDeleteButtonVisible(true);
                }

                for(SpoilerView.ExpandStateChangedListener listener : expandStateChangedListeners) {
                    listener.onExpandStateChanged(isExpanded);
                }
            }
        });
        addView(view);

        // Setup logic.
        expandStateChangedListeners = new HashSet<>();
    }

    /**
     * Same wiring again; both style arguments go only to the FrameLayout constructor.
     */
    public EnclosureSpoilerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Setup layout.
        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.spoiler_enclosure, this, false);

        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spoilerView.setExpanded(true);
            }
        });

        nameField = (EditText) view.findViewById(R.id.name_field_en);
        nameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                nameField.setErrorState(false);
                updateErrorState();
            }
        });
        nameField.addOnOkayListener(new EditText.OnOkayListener() {
            @Override
            public void onOkay(String value) {
                codeGoodsField.requestFocusFromTouch();
            }
        });

        codeGoodsField = (EditText) view.findViewById(R.id.code_goods_field);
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

        countryCreatedField = (EditText) view.findViewById(R.id.country_created_field);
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

        weightField = (EditText) view.findViewById(R.id.weight_field);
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

        costField = (EditText) view.findViewById(R.id.cost_field);
        costField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                costField.setErrorState(false);
                updateErrorState();
            }
        });

        quantityField = (EditText) view.findViewById(R.id.quantity_field);
        quantityField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String value) {
                quantityField.setErrorState(false);
                updateErrorState();
            }
        });

        deleteButton = view.findViewById(R.id.delete_button);
        spoilerView = (SpoilerView) view.findViewById(R.id.spoiler_view);
        spoilerView.setExpanded(true);
        spoilerView.addExpandStateChangedListener(new SpoilerView.ExpandStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean isExpanded) {
                if(!isExpanded) {
                    // Needs update.

                    String name = nameField.getValue();
                    String comma = getResources().getString(R.string.comma_space);
                    String weight = weightField.getValue();
                    String cost = costField.getValue();

                    titleTextView.setText(name + comma + weight + " кг" + ", " + cost + " $" + ", ");

                    setDeleteButtonVisible(true);
                }

                for(SpoilerView.ExpandStateChangedListener listener : expandStateChangedListeners) {
                    listener.onExpandStateChanged(isExpanded);
                }
            }
        });
        addView(view);

        // Setup logic.
        expandStateChangedListeners = new HashSet<>();
    }

    /**
     * setOnClickListener keeps one listener, so each call replaces the previous delete handler;
     * the runnable runs once per tap.
     */
    public void setDeleteListener(final Runnable runnable) {
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runnable.run();
            }
        });
    }

    /**
     * Fills the fields from stored values and sets no error flags itself. Weight arrives in grams:
     * 1500 is shown as "1.5", 250 as "0.25", and 1000 as "1.0", since String.valueOf on a double
     * always keeps a decimal part.
     */
    public void setEnclosure(String uuid, String name, int weight, int cost, int quantity, String codeGoods, String countryCreated) {
        this.uuid = uuid;
        nameField.setText(name);
        codeGoodsField.setText(codeGoods);
        countryCreatedField.setText(countryCreated);
        // Weight is stored in grams and shown in kilograms.
        weightField.setText(String.valueOf((double)weight / 1000.0));
        // Cost and quantity are shown as plain integers, the same form getValue parses back with
        // Integer.parseInt.
        costField.setText(String.valueOf(cost));
        quantityField.setText(String.valueOf(quantity));
    }

    public void addErrorStateChangeListener(ValueChangedListener<Boolean> listener) {
        errorStateChangedListeners.add(listener);
    }

    /**
     * Sets errorState true if any of the six fields is flagged and false only when none is; the
     * order of the checks does not change the result.
     */
    public void updateErrorState() {
        if(nameField.getErrorState()) {
            errorState = true;
        } else if(weightField.getErrorState()) {
            errorState = true;
        } else if(costField.getErrorState()) {
            errorState = true;
        } else if(quantityField.getErrorState()) {
            errorState = true;
        } else if(codeGoodsField.getErrorState()) {
            errorState = true;
        } else if(countryCreatedField.getErrorState()) {
            errorState = true;
        } else {
            errorState = false;
        }
        // Listeners hear the value on every call, not only when it flips.
        for(ValueChangedListener<Boolean> listener : errorStateChangedListeners) {
            listener.onValueChanged(errorState);
        }
    }

    /**
     * Returns the cached result of the last updateErrorState, not a fresh check of the field
     * flags.
     */
    public boolean getErrorState() {
        return errorState;
    }

    /**
     * GONE takes the button out of the layout entirely, rather than leaving an empty gap as
     * INVISIBLE would.
     */
    public void setDeleteButtonVisible(boolean visible) {
        if(visible) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void setExpanded(boolean expanded) {
        spoilerView.setExpanded(expanded);
    }

    /**
     * Subscribers are called after the internal summary handling, for both directions.
     */
    public void addExpandStateChangedListener(SpoilerView.ExpandStateChangedListener listener) {
        expandStateChangedListeners.add(listener);
    }

    /**
     * Parses {@link EditText#getValue()} into grams.
     *
     * @return Parsed value.
     *
     * @throws InvalidValue
     */
    public int getWeight() throws InvalidValue {
        try {
            // The field text is read as kilograms, matching how setEnclosure shows it; empty or
            // non-numeric text raises NumberFormatException, which is caught below.
            double parsedValue = Double.parseDouble(weightField.getValue());
            // 0.001 kg is one gram, so zero, negative values and anything under a gram, such as
            // "0.0005", are flagged instead of converted.
            if(parsedValue < 0.001) {
                weightField.setErrorState(true);
                throw new InvalidValue();
            } else {
                // Values at or above the threshold go to Units.kgToGrams for the stored gram
                // amount.
                int gramsValue = Units.kgToGrams(parsedValue);
                return gramsValue;
            }
        } catch(NumberFormatException e) {
            // The flag is set here but updateErrorState is not called, so the aggregate and its
            // listeners change only when getValue or a field edit recomputes them.
            weightField.setErrorState(true);
            throw new InvalidValue();
        }
    }

    /**
     * Every check runs before anything is thrown, so all invalid fields are flagged in a single
     * call. updateErrorState runs before the throw, so getErrorState and the error listeners
     * reflect the flags at once.
     */
    public Enclosure getValue() throws InvalidValue {
        // ### Validation

        String name = nameField.getText().toString();
        // The three text fields are read with getText().toString(), while the numeric ones use
        // getValue(). They are only checked for emptiness, so text made only of spaces passes.
        String codeGoods = codeGoodsField.getText().toString();
        String countryCreated = countryCreatedField.getText().toString();

        // Check 'name'.
        if(name.isEmpty()) {
            // Flags only accumulate here: a field that is valid in this call keeps any flag it
            // already had until the user edits it.
            nameField.setErrorState(true);
        }

        // Check 'codeGoods'.
        if(codeGoods.isEmpty()) {
            codeGoodsField.setErrorState(true);
        }

        // Check 'countryCreated'.
        if(countryCreated.isEmpty()) {
            countryCreatedField.setErrorState(true);
        }

        // getWeight flags the field itself, so its exception is swallowed and a null weight is
        // left to mark the failure.
        Integer weight = null;
        try {

            // Check 'weight'.
            weight = getWeight();
        } catch(InvalidValue e) {
        }

        Integer cost = null;
        try {

            // Check 'cost'.
            cost = Integer.parseInt(costField.getValue());
            // Cost must be a whole number of at least 1. "0" is flagged and reset to null, while
            // "1.5" or an empty field fails parsing and is flagged in the catch, leaving cost
            // null.
            if(cost < 1) {
                costField.setErrorState(true);
                cost = null;
            }
        } catch(NumberFormatException e) {
            costField.setErrorState(true);
        }

        Integer quantity = null;
        try {

            // Check 'quantity'.
            quantity = Integer.parseInt(quantityField.getValue());
            // Quantity must lie between 1 and 9999 inclusive, so "0" or "10000" is flagged and set
            // back to null.
            if(quantity < 1  || quantity > 9999) {
                quantityField.setErrorState(true);
                quantity = null;
            }
        } catch(NumberFormatException e) {
            quantityField.setErrorState(true);
        }

        // The throw is decided from these local values, not from the field flags, so a stale flag
        // on a now-valid field does not block the result.
        if(name.isEmpty() || codeGoods.isEmpty() || countryCreated.isEmpty() || weight == null || cost == null || quantity == null) {
            // Recomputed before throwing so the error listeners learn of the flags just set. The
            // success path skips it, because that call set no flags.
            updateErrorState();
            throw new InvalidValue();
        }
        // Carries the uuid from the last setEnclosure call, or the empty default for a form never
        // filled that way.
        return new Enclosure(uuid, name, weight, cost, quantity, codeGoods, countryCreated);
    }
}
