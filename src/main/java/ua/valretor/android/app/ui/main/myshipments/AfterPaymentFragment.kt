/*
 * Holds two private bundle key constants, visible only within this file.
 */
package ua.valretor.android.app.ui.main.myshipments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
