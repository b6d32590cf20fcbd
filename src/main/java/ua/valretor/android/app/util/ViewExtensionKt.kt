/*
 * Removes whitespace from any text typed or pasted into this EditText.
 */
@file:JvmName("ViewExtensionKt")

package ua.valretor.android.app.util

import android.text.InputFilter

import ua.valretor.android.app.ui.view.EditText

fun EditText.filterWhiteSpaces() {
    // Assigning a new array drops any filters set earlier; the filtered string replaces the
    // inserted text, so pasting "a b" inserts "ab".
    filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
        source.toString().filter { !it.isWhitespace() }
    })
}
