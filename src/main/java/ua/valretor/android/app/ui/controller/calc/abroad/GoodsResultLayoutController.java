/*
 * Adds a declared value, which can fail with InvalidValue, and a fragile flag to the result
 * contract shared by the goods controllers.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

import throwables.InvalidValue;

public abstract class GoodsResultLayoutController extends ResultLayoutController {
    public abstract int getDeclaredValue() throws InvalidValue;

    public abstract boolean isFragile();
}
