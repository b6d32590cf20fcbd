/*
 * Single-method callback with no arguments, used to report a cancellation.
 */
package ua.valretor.android.app.ui.main;

public interface OnCancel {
    void onCancel();
}
