/*
 * A clickable, focusable text view holding one selected value of type Item; a click takes focus,
 * captures auxiliary args from an optional getter and opens SelectorActivity for this view, and
 * the result callback clears those args. Subclasses supply the hint, popup text, item list, item
 * row views and the Okay lookup through the abstract methods. The value changes through setValue,
 * which notifies value listeners. The error state is raised only by getValue with checkNull and
 * cleared by setValue and construction, with error-state listeners told on every call.
 */
package ua.valretor.android.app.ui.view;

import android.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.SelectorActivity;
import ua.valretor.android.app.ui.layout.International;

import util.Getter;
import util.Objects;

/**
 * Useful view for making a value selector. Subclass Selector and override certain methods to define a custom selector.
 *
 * @param <Item> type of value of the Selector
 * @param <Args> type of auxiliary arguments of the Selector (see {@link Selector#args})
 */
public abstract class Selector<Item, Args> extends android.widget.TextView implements International
{
    /**
     * Null until a value is set; getValue(true) treats null as missing and raises the error state.
     */
    private Item value = null;

    /**
     * Auxiliary arguments, taken from the args getter when the selector is clicked and cleared when the result arrives
     */
    private Args args;

    /**
     * Optional; while it is null a click leaves args as they were.
     */
    private Getter<Args> argsGetter;

    /**
     * Assigned only through setErrorState, which also recolours text and hint, so it must not be
     * written anywhere else.
     */
    private boolean errorState;

    /**
     * The four constructors repeat the same setup, so a change to it has to be made in each of
     * them.
     */
    public Selector(Context context)
    {
        super(context);

        // Starts in the normal colours; the listener set already exists here because field
        // initializers run before the constructor body.
        setErrorState(false);

        setClickable(true);
        setFocusable(true);

        // The context must be an Activity, since the click handler launches SelectorActivity from
        // it; any other context fails this cast at construction.
        final Activity activity = (Activity) getContext();
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Briefly allowing focus in touch mode lets requestFocus succeed from a tap, and
                // turning it back off keeps later taps delivered as clicks instead of being
                // consumed as focus requests.
                setFocusableInTouchMode(true);
                Selector.this.requestFocus();
                setFocusableInTouchMode(false);

                // Args are read at click time, so the getter sees the state of that moment, and
                // they stay available through getArgs until the result callback or clearArgs
                // resets them.
                if (argsGetter != null) args = argsGetter.get();

                SelectorActivity.startForResult(activity, Selector.this, new Activity.ResultCallback()
                {
                    @Override
                    protected void onResult(Activity activity, Intent result)
                    {
                        // The result intent is not read here; only the captured args are dropped.
                        args = null;
                    }
                });
            }
        });
    }

    public Selector(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setErrorState(false);

        setClickable(true);
        setFocusable(true);

        final Activity activity = (Activity) getContext();

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setFocusableInTouchMode(true);
                Selector.this.requestFocus();
                setFocusableInTouchMode(false);

                if (argsGetter != null) args = argsGetter.get();

                SelectorActivity.startForResult(activity, Selector.this, new Activity.ResultCallback()
                {
                    @Override
                    protected void onResult(Activity activity, Intent result)
                    {
                        args = null;
                    }
                });
            }
        });
    }

    public Selector(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setErrorState(false);

        setClickable(true);
        setFocusable(true);

        final Activity activity = (Activity) getContext();

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setFocusableInTouchMode(true);
                Selector.this.requestFocus();
                setFocusableInTouchMode(false);

                if (argsGetter != null) args = argsGetter.get();

                SelectorActivity.startForResult(activity, Selector.this, new Activity.ResultCallback()
                {
                    @Override
                    protected void onResult(Activity activity, Intent result)
                    {
                        args = null;
                    }
                });
            }
        });
    }

    public Selector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        setErrorState(false);

        setClickable(true);
        setFocusable(true);

        final Activity activity = (Activity) getContext();

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setFocusableInTouchMode(true);
                Selector.this.requestFocus();
                setFocusableInTouchMode(false);

                if (argsGetter != null) args = argsGetter.get();

                SelectorActivity.startForResult(activity, Selector.this, new Activity.ResultCallback()
                {
                    @Override
                    protected void onResult(Activity activity, Intent result)
                    {
                        args = null;
                    }
                });
            }
        });
    }

    public Item getValue(boolean checkNull)
    {
        // Example: getValue() on an empty selector returns null and switches the field to the
        // error colours; getValueNoError returns the same null without that side effect.
        if (checkNull && value == null) setErrorState(true);
        return value;
    }

    public Item getValueNoError()
    {
        return value;
    }

    public Item getValue()
    {
        return getValue(true);
    }

    /**
     * The error state is always cleared, even if nothing else changes. text must not be null. A
     * null value with the shown text changes nothing; otherwise the text is set when it differs.
     * Value listeners fire only when the value differs by Objects.equal.
     */
    public void setValue(Item value, String text)
    {
        setErrorState(false);
        // A null value with different text still replaces the text, then clears a non-null stored
        // value below and notifies listeners with null.
        if (value == null && text.equals(getText().toString())) return;
        if (!text.equals(getText().toString())) setText(text);
        if (Objects.equal(value, this.value)) return;
        this.value = value;
        // Listeners run after both the text and the field are updated, so they see the new state;
        // their order follows the HashSet and is not fixed.
        for (ValueChangedListener<Item> listener : valueChangedListeners) listener.onValueChanged(value);
    }

    public void setValue(Item value)
    {
        // A null value maps to empty text, so clearing a selector that already shows empty text
        // keeps its stored value.
        setValue(value, value == null ? "" : value.toString());
    }

    public void setArgsGetter(Getter<Args> argsGetter)
    {
        this.argsGetter = argsGetter;
    }

    /**
     * @see Selector#args
     */
    public Args getArgs()
    {
        return args;
    }

    public void clearArgs()
    {
        args = null;
    }

    /**
     * Override to use input filters for text input
     */
    public InputFilter[] getInputFilters()
    {
        return null;
    }

    /**
     * get label
     */
    public abstract String getHint(Resources resources);

    /**
     * Override in order to set special popup text
     */
    public abstract String getPopupText(Context context, String text);

    /**
     * Defines items to select in the popup window for the given text
     */
    public abstract List<Item> getItems(Context context, String text);

    public boolean alwaysShowPopup()
    {
        return false;
    }

    /**
     * Creates view for an item of suggestions.
     * Intended to be quite similar to Adapter.getView(.) method.
     */
    public abstract View createItemView(Context context, LayoutInflater inflater, ViewGroup container, Item item, String text, Runnable onClick);

    /**
     * On menu Okay/enter...
     */
    public abstract Item onOkay(Activity activity, String text) throws NotOkay;

    /**
     * Override in order to ignore some items
     */
    public boolean onItemClick(Context context, String text, Item item)
    {
        return true;
    }

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private Set<ValueChangedListener<Item>> valueChangedListeners = new HashSet<>();

    public void addValueChangedListener(ValueChangedListener<Item> listener)
    {
        valueChangedListeners.add(listener);
    }

    public boolean getErrorState()
    {
        return errorState;
    }

    public void addErrorStateChangedListener(ValueChangedListener<Boolean> listener)
    {
        errorStateChangedListeners.add(listener);
    }

    private final Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();

    private void setErrorState(boolean errorState)
    {
        this.errorState = errorState;

        // The error scheme uses one fixed colour for both text and hint; the normal scheme takes
        // the text colour from resources and a separate fixed hint colour.
        if (errorState) {
            setTextColor(0xFFF95050);
            setHintTextColor(0xFFF95050);
        } else {
            setTextColor(getResources().getColor(R.color.headerTextColorLight));
            setHintTextColor(0xFF87919A);
        }

        // Listeners are told on every call, even when the state does not change, such as each
        // setValue clearing an already clear state.
        for (ValueChangedListener<Boolean> listener : errorStateChangedListeners) listener.onValueChanged(errorState);
    }
}
