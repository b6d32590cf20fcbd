/*
 * Wraps a phone-number text field, a prefix label and a contacts button in one frame, and rewrites
 * what the user types into a normalized form on every change. When toShowMask() is true (the
 * default here), the text is cut down to at most nine digits, with any +380 or 00380 prefix and
 * any leading zeros removed, and getValue puts +380 in front of an entry of nine or more
 * characters; otherwise only separators and non-digits are dropped. The error flag is shared
 * state: setErrorState recolors the label and button, forwards the flag to the field and notifies
 * registered listeners, while every text change clears it and a failed getValue(true) sets it. The
 * contacts button asks for READ_CONTACTS, opens the contact picker and writes a picked number into
 * the field. getMaxLength and toShowMask are hooks for subclasses and are already read while the
 * constructors run.
 */
package ua.valretor.android.app.ui.layout;

import android.Activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Retainable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.EditText;

/**
 * Implements Retainable through saveState and restoreFromState, which carry only the raw field
 * text under one bundle key.
 */
public class PhoneInputLayout extends FrameLayout implements Retainable {

    /**
     * Last value passed to setErrorState; it is false until the first call, and restoreFromState
     * does not bring it back.
     */
    private boolean errorState;

    /**
     * Prefix label that is visible only when toShowMask() is true; setErrorState recolors it
     * together with contactsButton.
     */
    private final TextView maskTextView;
    /**
     * Custom EditText that, in mask mode, holds only the part after the prefix, e.g. 501234567;
     * the value-changed listener each constructor adds rewrites its text into that form.
     */
    private final EditText phoneField;
    private final ImageView contactsButton;

    /**
     * A HashSet, so adding the same listener object twice registers it once, and the order in
     * which listeners are notified is not defined.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();

    /**
     * With the mask, a field text of nine or more characters yields '+380' plus that text, e.g.
     * 501234567 becomes +380501234567, and a shorter text throws InvalidValue. Without the mask
     * the text is returned as it is, with no check, even when it is empty.
     */
    public String getValue(boolean showError) throws InvalidValue {
        String value = phoneField.getValue();
        if (toShowMask()) {
            // Whether the phone number contains all digits (+380)
            if (value.length() < 9) {
                // Passing false lets a caller test validity without side effects, as
                // addValueChangedListener does; true paints the error and notifies listeners
                // before the throw.
                if (showError)
                    setErrorState(true);
                throw new InvalidValue();
            }
            return "+380" + value;
        }
        return value;
    }

    /**
     * Same as getValue(true): a short entry also switches on the error state.
     */
    public String getValue() throws InvalidValue {
        return getValue(true);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Redirects focus requests on the wrapper to the inner field, so focusing this layout
        // places the caret in the text box.
        return phoneField.requestFocus(direction, previouslyFocusedRect);
    }

    public boolean getErrorState() {
        return errorState;
    }

    /**
     * Listeners are notified on every call, even when the flag does not change; since each text
     * edit calls setErrorState(false), listeners receive false on every keystroke.
     */
    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
        // The inner field has its own error look, and this call keeps it in step with the label
        // and the icon.
        phoneField.setErrorState(errorState);
        if (errorState) {
            // Error look: the label and the contacts icon both get the same fixed ARGB color
            // literal.
            maskTextView.setTextColor(0xFFF95050);
            contactsButton.setColorFilter(0xFFF95050);
        } else {
            // Normal look comes from the headerTextColorLight resource, which is looked up again
            // on each call.
            maskTextView.setTextColor(getResources().getColor(R.color.headerTextColorLight));
            contactsButton.setColorFilter(getResources().getColor(R.color.headerTextColorLight));
        }
        // Listeners run only after all the visuals are updated, so what they see on screen and
        // through getErrorState already matches the new state.
        for (ValueChangedListener<Boolean> listener : errorStateChangedListeners)
            listener.onValueChanged(errorState);
    }

    /**
     * The cast requires getContext() to be the app's own Activity type, whose callback-based
     * requestPermissions and startActivityForResult are used below; any other context makes the
     * cast throw ClassCastException.
     */
    public PhoneInputLayout(Context context) {
        super(context);

        final Activity activity = (Activity) getContext();
        // Inflated with attachToRoot false, so the children join this frame only through
        // addView(root) at the end, after all the listeners are wired.
        View root = activity.getLayoutInflater().inflate(R.layout.layout_phone_input, this, false);

        maskTextView = (TextView) root.findViewById(R.id.mask_textview);
        // toShowMask() is called while the object is still being built, so an override must not
        // depend on subclass fields, which are not yet assigned at this point.
        if (toShowMask())
            maskTextView.setVisibility(View.VISIBLE);
        else
            maskTextView.setVisibility(View.GONE);
        phoneField = (EditText) root.findViewById(R.id.phone_field);
        // Null means no length filter. A non-null value limits the characters typed, separators
        // included, and not only the digits.
        Integer maxLength = getMaxLength();
        if (maxLength != null)
            phoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // Runs on every value change: it clears the error state first, then rewrites the text into
        // normalized form. Any exception during the rewrite is only logged, so a failure leaves
        // the text as it was typed.
        phoneField.addValueChangedListener(new ValueChangedListener<String>() { // TODO: can we move it inside EditText?
            @Override
            public void onValueChanged(String s) {
                // Clearing here means that an error shown by getValue(true) disappears as soon as
                // the user edits the number.
                setErrorState(false);
                try {
                    // Example with the mask: '+38 (050) 123-45-67' loses its spaces, dashes and
                    // brackets to give '+380501234567', then loses '+380' to give '501234567'; it
                    // has no leading zero and already has nine digits, so it stays '501234567'.
                    if (toShowMask()) {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // remove the prefixes +380 or 00380 if they are provided
                        if (onlyIntPhoneNumber.startsWith("+380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(4);
                        // Checked after the '+380' cut, on the possibly shortened string;
                        // '00380501234567' becomes '501234567'.
                        if (onlyIntPhoneNumber.startsWith("00380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(5);

                        // remove first 0's
                        while (onlyIntPhoneNumber.startsWith("0"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(1);

                        // truncate to 9 digits
                        onlyIntPhoneNumber = truncateToDigits(onlyIntPhoneNumber, 9);

                        // This loop drops each non-digit in place. Example: in "50a1" the letter
                        // sits at index 2, so temp becomes "501" and i is left at 1 after the
                        // decrement. The loop header then brings i back to 2, so the character
                        // that slid into index 2 is checked next. Truncation before this loop
                        // keeps everything up to the ninth digit, so nine digits remain whenever
                        // the input has them.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                // Keeps the characters before the non-digit, and newStart
                                // remembers its index as the target for the caret.
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                // After the increment, i is one past the removed character, which
                                // is where a caret placed right after that character would sit;
                                // the check below moves such a caret back to newStart.
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            // The caret is read before setText and then clamped to the new length.
                            // For example, a caret at 13 after pasting '+380501234567' ends at 9
                            // once the text becomes '501234567'.
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            // Writing only when the text differs means that a call which already
                            // sees normalized text makes no further setText.
                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    } else {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // Without the mask, no prefix, leading-zero or length rules apply. For
                        // example, '(044) 12-a3' becomes '04412a3' after the separators are
                        // stripped and '044123' after this loop.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    }
                } catch (Exception ex) {
                    // Only the message is logged, at warning level; the error state was already
                    // cleared above, and the field keeps whatever text it had.
                    Timber.w("phoneField.addValueChangedListener: %s", ex.getMessage());
                }
            }
        });

        contactsButton = (ImageView) root.findViewById(R.id.contacts_button);
        contactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Contacts are read only after READ_CONTACTS is granted through the Activity's
                // callback; a denial ends the click with no further action.
                activity.requestPermissions(new String[]{ Manifest.permission.READ_CONTACTS }, new Activity.PermissionsRequestCallback() {
                    @Override
                    public void onGranted() {
                        // ACTION_PICK on the Contacts URI lets the user choose one contact, and
                        // the result intent carries that contact's content URI.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, new Activity.ResultCallback() {
                            @Override
                            protected void onResult(Activity activity, Intent data) {
                                Uri uri = data.getData();
                                // Queries every column of the picked contact, but only its first
                                // row is read.
                                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                                if (cursor.moveToFirst()) {
                                    // The contact's _ID is the key used to find its rows in the
                                    // phone table.
                                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                    // Get all phone numbers.
                                    if (Integer.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) == 1) {
                                        // Selects the phone rows whose CONTACT_ID equals the
                                        // picked _ID, which is passed as a selection argument
                                        // rather than written into the SQL text.
                                        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ id }, null);
                                        // Each row overwrites the field, so for a contact with
                                        // several numbers the last row's number is the one left in
                                        // place.
                                        while (phones.moveToNext()) {
                                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            phoneField.setText(number);
                                            // Puts the caret at the end of whatever the field
                                            // holds after the write.
                                            phoneField.setSelection(phoneField.getValue().length());
                                        }
                                        // The phone cursor is closed before the outer contact
                                        // cursor, once the loop has read every row.
                                        phones.close();
                                    }
                                }
                                cursor.close();
                            }
                        });
                    }

                    // A denial is silent: no message is shown and no picker opens.
                    @Override
                    public void onDenied() {
                    }
                });
            }
        });

        // Attaching the inflated tree last makes the root of layout_phone_input this frame's
        // child.
        addView(root);
    }

    /**
     * Constructor used when the view is declared in XML. The body repeats the one-argument
     * constructor, and attrs only reaches the superclass, so this class reads no custom
     * attributes.
     */
    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Activity activity = (Activity) getContext();
        // Same inflation as the other constructors, with the same need for the app's Activity type
        // as context.
        View root = activity.getLayoutInflater().inflate(R.layout.layout_phone_input, this, false);

        // Label visibility is fixed here, once; a later change in toShowMask() would not update
        // it.
        maskTextView = (TextView) root.findViewById(R.id.mask_textview);
        if (toShowMask())
            maskTextView.setVisibility(View.VISIBLE);
        else
            maskTextView.setVisibility(View.GONE);
        phoneField = (EditText) root.findViewById(R.id.phone_field);
        // Same length-filter hook as in every constructor; null leaves the field without a filter.
        Integer maxLength = getMaxLength();
        if (maxLength != null)
            phoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // Same normalizing listener as in the one-argument constructor; a change to the rules has
        // to be made in all four copies.
        phoneField.addValueChangedListener(new ValueChangedListener<String>() { // TODO: can we move it inside EditText?
            @Override
            public void onValueChanged(String s) {
                // Clears any error before normalizing, so even an edit that fails normalization
                // removes the red state.
                setErrorState(false);
                try {
                    // The branch is chosen again on every change, so toShowMask() can differ from
                    // the value seen at construction.
                    if (toShowMask()) {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // remove the prefixes +380 or 00380 if they are provided
                        if (onlyIntPhoneNumber.startsWith("+380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(4);
                        // Both prefix checks run one after the other, before the leading zeros are
                        // stripped.
                        if (onlyIntPhoneNumber.startsWith("00380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(5);

                        // remove first 0's
                        while (onlyIntPhoneNumber.startsWith("0"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(1);

                        // truncate to 9 digits
                        onlyIntPhoneNumber = truncateToDigits(onlyIntPhoneNumber, 9);

                        // Example: '5a0b1' drops 'a' at index 1 to give '50b1', checks index 1
                        // again, then drops 'b' at index 2 to give '501'.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                // i now equals the position just after the dropped character,
                                // which is what the caret comparison below tests.
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            // The clamp is needed because stripping can make the text shorter than
                            // the old caret position.
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            // Replaces the whole text rather than editing it in place, which is
                            // why the caret is restored on the next line.
                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    } else {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // Masked and unmasked paths share the same digit loop; only the masked
                        // path trims prefixes, zeros and length.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                // Uses the field's caret before the new text is written, so the
                                // comparison refers to the caret in the text as it was.
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            // Same clamp as in the masked branch, e.g. a caret at 7 in '(044)12'
                            // ends at 5 in '04412'.
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    }
                } catch (Exception ex) {
                    // The exception is not rethrown, so other value listeners on the field are not
                    // interrupted by it.
                    Timber.w("phoneField.addValueChangedListener: %s", ex.getMessage());
                }
            }
        });

        contactsButton = (ImageView) root.findViewById(R.id.contacts_button);
        contactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission flow as the one-argument constructor: picking happens only from
                // onGranted.
                activity.requestPermissions(new String[]{ Manifest.permission.READ_CONTACTS }, new Activity.PermissionsRequestCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, new Activity.ResultCallback() {
                            @Override
                            protected void onResult(Activity activity, Intent data) {
                                Uri uri = data.getData();
                                // The query uses the URI returned by the picker, so it covers only
                                // the one chosen contact.
                                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                                if (cursor.moveToFirst()) {
                                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                    // Get all phone numbers.
                                    if (Integer.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) == 1) {
                                        // The ' = ?' placeholder is filled by the id taken from
                                        // the contact row above.
                                        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ id }, null);
                                        while (phones.moveToNext()) {
                                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // Each setText replaces the previous number rather
                                            // than appending to it.
                                            phoneField.setText(number);
                                            phoneField.setSelection(phoneField.getValue().length());
                                        }
                                        // Closed after the loop, on the path where the contact
                                        // reports a phone number.
                                        phones.close();
                                    }
                                }
                                cursor.close();
                            }
                        });
                    }

                    // Left empty, so after a denial the field keeps its current text.
                    @Override
                    public void onDenied() {
                    }
                });
            }
        });

        // The inflated root becomes this frame's child only here, at the very end.
        addView(root);
    }

    /**
     * Adds defStyleAttr for the superclass; the body again repeats the one-argument constructor.
     */
    public PhoneInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Activity activity = (Activity) getContext();
        View root = activity.getLayoutInflater().inflate(R.layout.layout_phone_input, this, false);

        // Visibility follows toShowMask() at construction: VISIBLE for true, GONE for false, so
        // the label takes no space in the second case.
        maskTextView = (TextView) root.findViewById(R.id.mask_textview);
        if (toShowMask())
            maskTextView.setVisibility(View.VISIBLE);
        else
            maskTextView.setVisibility(View.GONE);
        phoneField = (EditText) root.findViewById(R.id.phone_field);
        // getMaxLength() is an overridable call made during construction, like toShowMask().
        Integer maxLength = getMaxLength();
        if (maxLength != null)
            phoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // Registers the normalizing listener; further listeners come later through
        // addValueChangedListener.
        phoneField.addValueChangedListener(new ValueChangedListener<String>() { // TODO: can we move it inside EditText?
            @Override
            public void onValueChanged(String s) {
                setErrorState(false);
                try {
                    // The masked branch applies its steps in this order: strip separators, drop
                    // prefixes, drop leading zeros, truncate, drop non-digits.
                    if (toShowMask()) {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // remove the prefixes +380 or 00380 if they are provided
                        if (onlyIntPhoneNumber.startsWith("+380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(4);
                        // Example: '00380 67 123 4567' first becomes '00380671234567' and then
                        // '671234567'.
                        if (onlyIntPhoneNumber.startsWith("00380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(5);

                        // remove first 0's
                        while (onlyIntPhoneNumber.startsWith("0"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(1);

                        // truncate to 9 digits
                        onlyIntPhoneNumber = truncateToDigits(onlyIntPhoneNumber, 9);

                        // Truncation happens before this loop, so the non-digits kept by
                        // truncateToDigits are removed here.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                // Skips over the non-digit so that the following substring starts
                                // with the next character.
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            // The caret is read before the write because setText replaces the
                            // content the caret points into.
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            // Only the normalized digits are written back; the '+380' prefix is
                            // added later, by getValue.
                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    } else {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // The unmasked path keeps leading zeros and places no limit on the number
                        // of digits.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                // Same caret adjustment as in the masked branch.
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    }
                } catch (Exception ex) {
                    // Log text names the listener so that warnings can be traced back to this
                    // normalization.
                    Timber.w("phoneField.addValueChangedListener: %s", ex.getMessage());
                }
            }
        });

        contactsButton = (ImageView) root.findViewById(R.id.contacts_button);
        contactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request is made on every click, whether or not the permission was
                // granted earlier.
                activity.requestPermissions(new String[]{ Manifest.permission.READ_CONTACTS }, new Activity.PermissionsRequestCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, new Activity.ResultCallback() {
                            @Override
                            protected void onResult(Activity activity, Intent data) {
                                Uri uri = data.getData();
                                // The content resolver comes from the activity passed to onResult,
                                // not from the outer variable.
                                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                                if (cursor.moveToFirst()) {
                                    // getColumnIndex looks up the column by name, so the order of
                                    // columns in the result does not matter.
                                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                    // Get all phone numbers.
                                    if (Integer.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) == 1) {
                                        // A contact can have several phone rows, and all of them
                                        // are read by the loop below.
                                        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ id }, null);
                                        while (phones.moveToNext()) {
                                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // The raw contact number, with any spaces or prefix,
                                            // is written as it is.
                                            phoneField.setText(number);
                                            phoneField.setSelection(phoneField.getValue().length());
                                        }
                                        // Closed after the loop, on the path where the contact has
                                        // a phone number.
                                        phones.close();
                                    }
                                }
                                cursor.close();
                            }
                        });
                    }

                    // Denial leaves the field and the error state unchanged.
                    @Override
                    public void onDenied() {
                    }
                });
            }
        });

        // Last step of construction, done after all three fields are assigned.
        addView(root);
    }

    /**
     * Four-argument form that passes defStyleRes to the superclass; the body is the same as in the
     * other constructors.
     */
    public PhoneInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final Activity activity = (Activity) getContext();
        View root = activity.getLayoutInflater().inflate(R.layout.layout_phone_input, this, false);

        // All three final fields must be assigned in each constructor, which is why the lookups
        // are repeated here.
        maskTextView = (TextView) root.findViewById(R.id.mask_textview);
        if (toShowMask())
            maskTextView.setVisibility(View.VISIBLE);
        else
            maskTextView.setVisibility(View.GONE);
        phoneField = (EditText) root.findViewById(R.id.phone_field);
        // A LengthFilter counts characters, not digits, so separators use up part of the limit.
        Integer maxLength = getMaxLength();
        if (maxLength != null)
            phoneField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // One normalizing listener is registered per instance, by whichever constructor runs.
        phoneField.addValueChangedListener(new ValueChangedListener<String>() { // TODO: can we move it inside EditText?
            @Override
            public void onValueChanged(String s) {
                // Runs before the try block, so the error is cleared even when normalization
                // throws.
                setErrorState(false);
                try {
                    if (toShowMask()) {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // remove the prefixes +380 or 00380 if they are provided
                        if (onlyIntPhoneNumber.startsWith("+380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(4);
                        // After the 00380 cut, any further zeros are removed by the loop that
                        // follows.
                        if (onlyIntPhoneNumber.startsWith("00380"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(5);

                        // remove first 0's
                        while (onlyIntPhoneNumber.startsWith("0"))
                            onlyIntPhoneNumber = onlyIntPhoneNumber.substring(1);

                        // truncate to 9 digits
                        onlyIntPhoneNumber = truncateToDigits(onlyIntPhoneNumber, 9);

                        // Walks the truncated string and removes every character that is not a
                        // digit.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                // i is the index just after the removed character at this point,
                                // matching a caret placed right behind it.
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            // The caret and the final text are both read from the field, so the
                            // comparison above uses its current value.
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    } else {
                        // remove all spaces etc.
                        String onlyIntPhoneNumber = s.replaceAll(" ", "").replaceAll("-", "")
                                .replaceAll("\\(", "").replaceAll("\\)", "");

                        // Example: 'a1b2' becomes '12'.
                        for (int i = 0; i < onlyIntPhoneNumber.length(); i++) {
                            // make sure character is a digit: 0-9
                            if (!Character.isDigit(onlyIntPhoneNumber.charAt(i))) {
                                String temp = onlyIntPhoneNumber.substring(0, i);
                                int newStart = i;
                                i++;
                                temp += onlyIntPhoneNumber.substring(i, onlyIntPhoneNumber.length());

                                onlyIntPhoneNumber = temp;
                                if (phoneField.getSelectionStart() == i)
                                    phoneField.setSelection(newStart);

                                // set i to LastIndex
                                i -= 2;
                            }
                        }

                        // push changes to EDITTEXT if changed
                        if (!onlyIntPhoneNumber.equals(phoneField.getValue())) {
                            // Same clamp: the caret never exceeds the new text length.
                            int selection = phoneField.getSelectionStart();
                            // make sure selection is inside [0, Length]
                            selection = selection > onlyIntPhoneNumber.length() ? onlyIntPhoneNumber.length() : selection;

                            phoneField.setText(onlyIntPhoneNumber);
                            phoneField.setSelection(selection);
                        }
                    }
                } catch (Exception ex) {
                    // Only ex.getMessage() is logged, without the stack trace.
                    Timber.w("phoneField.addValueChangedListener: %s", ex.getMessage());
                }
            }
        });

        contactsButton = (ImageView) root.findViewById(R.id.contacts_button);
        contactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // READ_CONTACTS is the only permission requested here.
                activity.requestPermissions(new String[]{ Manifest.permission.READ_CONTACTS }, new Activity.PermissionsRequestCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        activity.startActivityForResult(intent, new Activity.ResultCallback() {
                            @Override
                            protected void onResult(Activity activity, Intent data) {
                                Uri uri = data.getData();
                                // The cursor is read only when moveToFirst() succeeds; otherwise
                                // it is just closed.
                                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                                if (cursor.moveToFirst()) {
                                    // The id is kept as a string because it is used directly as a
                                    // selection argument.
                                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                    // Get all phone numbers.
                                    if (Integer.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) == 1) {
                                        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ id }, null);
                                        while (phones.moveToNext()) {
                                            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            phoneField.setText(number);
                                            // The caret moves to the end after each write, so it
                                            // follows the latest number.
                                            phoneField.setSelection(phoneField.getValue().length());
                                        }
                                        phones.close();
                                    }
                                }
                                // Closed whether or not a row was found.
                                cursor.close();
                            }
                        });
                    }

                    // Empty callback: no fallback is offered when permission is denied.
                    @Override
                    public void onDenied() {
                    }
                });
            }
        });

        // The root becomes visible only when it is attached to this frame.
        addView(root);
    }

    /**
     * Listeners are called with the new flag on every setErrorState call, including the false sent
     * on each text change.
     */
    public void addErrorStateChangedListener(ValueChangedListener<Boolean> onErrorStateChanged) {
        errorStateChangedListeners.add(onErrorStateChanged);
    }

    /**
     * Wraps the caller's listener so that it receives the full number, e.g. '+380501234567', or
     * null while the entry is too short; getValue(false) leaves the error state untouched.
     */
    public void addValueChangedListener(ValueChangedListener<String> onValueChangedListener) { // TODO: We might want to get rid of this method since the event is already emitted in the underlying EditText.
        phoneField.addValueChangedListener((value) -> {
            String phone = null;
            try {
                // An InvalidValue is swallowed, and phone stays null.
                phone = getValue(false);
            } catch (InvalidValue invalidValue) {}
            onValueChangedListener.onValueChanged(phone);
        });
    }

    /**
     * Writes the text directly; this method adds no prefix and does no normalizing, so callers
     * pass the field form, such as '501234567'.
     */
    public void setValue(String value) {
        phoneField.setText(value);
    }

    /**
     * Uses getValue() with showError true, so confirming a short entry turns on the error state
     * and passes null to the listener.
     */
    public void setOnOkayListener(android.view.EditText.OnOkayListener onOkayListener) {
        phoneField.addOnOkayListener((value) -> {
            String phone = null;
            try {
                phone = getValue();
            } catch (InvalidValue invalidValue) {}
            onOkayListener.onOkay(phone);
        });
    }

    /**
     * Subclass hook: return a character count to install a LengthFilter. It is called from the
     * constructors, before any subclass fields are assigned.
     */
    protected Integer getMaxLength() {
        return null;
    }

    /**
     * Subclass hook: true (the default) shows the label, enforces the nine-character rule in
     * getValue and adds '+380'; false turns off all three. Visibility is fixed at construction
     * while the other two are checked on each call, so an answer that changes would make them
     * disagree.
     */
    protected boolean toShowMask() {
        return true;
    }

    /**
     * Cuts the text right after its maxDigits-th digit; other characters are not counted.
     */
    private static String truncateToDigits(String s, int maxDigits) {
        // Example: '50a1234567890' with maxDigits 9 counts its ninth digit at index 9 and returns
        // '50a1234567'. Fewer than nine digits, or a maxDigits of zero or less, return s
        // unchanged.
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            // Because && short-circuits, the pre-increment runs only for digits, so letters never
            // advance the count.
            if (Character.isDigit(s.charAt(i)) && ++digits == maxDigits)
                return s.substring(0, i + 1);
        }
        return s;
    }

    @Override
    public Bundle saveState() {
        // Saves only the field text under 'phoneLayout'; the error state and caret position are
        // not kept.
        Bundle outState = new Bundle();
        outState.putString("phoneLayout", phoneField.getValue());
        return outState;
    }

    @Override
    public void restoreFromState(Bundle inState) {
        // Reads the same 'phoneLayout' key; for a bundle without that key, getString returns null,
        // and that null is what goes to setText.
        phoneField.setText(inState.getString("phoneLayout"));
    }
}
