/*
 * An abstract base for letter results that adds no members to ResultLayoutController.
 */
package ua.valretor.android.app.ui.controller.calc.abroad;

public abstract class LetterResultLayoutController extends ResultLayoutController {
}
