/*
 * Subclasses the AndroidX FileProvider without adding any behaviour of its own.
 */
package ua.valretor.android.app.ui;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
