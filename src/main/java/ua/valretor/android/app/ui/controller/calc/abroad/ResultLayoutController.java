/*
 * The base contract shared by every result controller. It exposes the chosen option as a small
 * byte constant, the package type, a courier flag and a way to hide the recommended button. It
 * also holds the listener set that subclasses fire through notifyValueChangedListeners whenever
 * their inputs change.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import android.view.ValueChangedListener;
import android.view.ViewCreator;

import java.util.HashSet;
import java.util.Set;

import ua.valretor.android.app.model.PackageType;

public abstract class ResultLayoutController implements ViewCreator {
    public abstract byte getOption();

    /**
     * The values are 1 for recommended, 0 for ordinary and 2 for a declared value.
     */
    public static final byte OPTION_RECOMMENDED = 0b1;
    public static final byte OPTION_ORDINARY = 0b0;
    public static final byte OPTION_WITH_DECLARED_VALUE = 0b10;

    public abstract PackageType getPackageType();

    /**
     * Stored in a HashSet, so adding the same listener twice registers it once, and the order of
     * calls is not defined.
     */
    private final Set<ValueChangedListener<Void>> valueChangedListeners = new HashSet<>();

    public void addOnValueChangedListener(ValueChangedListener<Void> listener) {
        valueChangedListeners.add(listener);
    }

    protected final void notifyValueChangedListeners() {
        for (ValueChangedListener<Void> listener : valueChangedListeners) {
            // Passes null because the listener type is Void. Listeners read the new state back
            // from the controller.
            listener.onValueChanged(null);
        }
    }

    public abstract void setGoneRadioButton();

    public abstract boolean toTakeByCourier();
}
