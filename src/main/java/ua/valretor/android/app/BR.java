/*
 * Holds bindable property ids 0 and 1; InnerBrLookup in DataBinderMapperImpl maps these same
 * values back to these names.
 */
package ua.valretor.android.app;

public class BR {
  public static final int _all = 0;

  public static final int messagesFragment = 1;
}
