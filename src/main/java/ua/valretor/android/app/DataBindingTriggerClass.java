/*
 * Declares an empty class annotated to suppress unused-declaration warnings.
 */
package ua.valretor.android.app;

@SuppressWarnings("UnusedDeclaration")
public class DataBindingTriggerClass {
}
