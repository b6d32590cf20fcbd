/*
 * Base for view creators that hold an editable value of type Value and report changes in their
 * error state. A subclass calls notifyErrorStateChanged to pass a new state to every registered
 * listener. getValue may throw InvalidValue when the current input cannot form a value.
 */
package ua.valretor.android.app.ui.controller;

import android.view.ValueChangedListener;
import android.view.ViewCreator;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

public abstract class ValueLayoutController<Value> implements ViewCreator {

    /**
     * A HashSet, so a listener added twice is held once and is called in no fixed order.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<ValueChangedListener<Boolean>>();

    public void addErrorStateChangedListener(final ValueChangedListener<Boolean> errorStateChangedListener) {
        errorStateChangedListeners.add(errorStateChangedListener);
    }

    public void removeErrorStateChangedListener(final ValueChangedListener<Boolean> errorStateChangedListener) {
        errorStateChangedListeners.remove(errorStateChangedListener);
    }

    protected final void notifyErrorStateChanged(final Boolean newErrorState) {
        for (final ValueChangedListener<Boolean> valueChangedListener : errorStateChangedListeners) {
            valueChangedListener.onValueChanged(newErrorState);
        }
    }

    /**
     * Subclasses build the value from the current input and throw InvalidValue when it cannot be
     * built.
     */
    public abstract Value getValue() throws InvalidValue;

    public abstract void setValue(final Value value);

    public abstract boolean getErrorState();
}
