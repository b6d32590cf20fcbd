/*
 * Extends ViewCreator with one onSubmit callback, for layouts that can submit their content.
 */
package ua.valretor.android.app.ui.controller;

import android.view.ViewCreator;

public interface SubmitLayoutController extends ViewCreator {
    void onSubmit();
}
