/*
 * Shows a form for a company's name, phone, tax code and optional bank account, and turns it into
 * a CompanyInfo. Each constructor inflates the same layout and wires every field. Editing a field
 * clears or recomputes its error, and any error change is rolled up by onErrorStateChanged into
 * one combined state sent to the registered listeners. getValue validates all fields, marks the
 * bad ones, notifies listeners once and throws InvalidValue if a required part is missing.
 * setValue fills the fields back from a CompanyInfo, and setAllowOnlyLatinValues must be called
 * before getValue or setValue to affect them.
 */
package ua.valretor.android.app.ui.layout.apply;

import android.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.databinding.PopupBigSuggestBinding;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.layout.PhoneInputLayout;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.util.Names;

public class CompanyInfoLayout extends FrameLayout {
    private final EditText companyNameField;
    private final PhoneInputLayout phoneInputLayout;

    private final EditText companyTaxNumber;
    private final EditText companyAccountNumberField;

    /**
     * Set by setAllowOnlyLatinValues. getValue passes it to Names.isValidName, and setValue uses
     * it to pick latinName over companyName; it defaults to false.
     */
    private boolean allowOnlyLatinValues = false;

    /**
     * Receivers of the combined error state. The HashSet keeps one copy of a listener added twice,
     * this class offers no way to remove one, and they are called in no fixed order.
     */
    private final Set<ValueChangedListener<Boolean>> errorStateChangeListeners = new HashSet<>();

    public CompanyInfoLayout(Context context) {
        super(context);

        // The context must be an Activity, or this cast throws ClassCastException; the inflater
        // and, below, the popup support are taken from it.
        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated without attaching so the listeners can be wired first; addView at the end makes
        // it the single child of this FrameLayout.
        View view = inflater.inflate(R.layout.layout_company_personal_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        // Any edit clears the name error; the name is checked again only in getValue.
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        // Forwards to onErrorStateChanged, which reports the combined state of all four fields,
        // not just this one.
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        companyTaxNumber = view.findViewById(R.id.company_tax_number_field);
        companyTaxNumber.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                // Revalidated on every edit: digitCheck is true when a non-digit appears, so
                // typing 12a3 sets the error and deleting the a clears it. An empty value passes
                // here, and length and emptiness are checked only in getValue.
                companyTaxNumber.setErrorState(digitCheck(nev));
            }
        });
        companyTaxNumber.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        companyAccountNumberField = view.findViewById(R.id.company_account_bank_number_field);
        // No live check on the account number; it stays optional and is only read in getValue.
        companyAccountNumberField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
            }
        });
        companyAccountNumberField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        // Only inside a PopupActivity, a hint popup with the R.string.txt_warning_iban text is
        // shown 1000 ms after construction; in any other Activity this step is skipped.
        if (activity instanceof PopupActivity) {
            PopupActivity popupActivity = (PopupActivity) activity;

            PopupBigSuggestBinding popupBigSuggestBinding = PopupBigSuggestBinding.inflate(inflater);

            // The binding is inflated once at construction and reused by the popup builder, and
            // its root height is read when the delayed task runs. The close button calls hidePopup
            // on the same activity.
            activity.postDelayed(() -> {
                popupActivity.showPopup((inflater1, popupContent) -> {
                    popupBigSuggestBinding.tvSuggest.setText(R.string.txt_warning_iban);
                    popupBigSuggestBinding.btnClose.setOnClickListener(v -> popupActivity.hidePopup());

                    return popupBigSuggestBinding.getRoot();
                }, popupBigSuggestBinding.getRoot().getHeight());
            }, 1000L);
        }

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with attrs also handed to FrameLayout; every
     * field listener and the delayed popup are wired identically.
     */
    public CompanyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_company_personal_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        companyTaxNumber = view.findViewById(R.id.company_tax_number_field);
        companyTaxNumber.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyTaxNumber.setErrorState(digitCheck(nev));
            }
        });
        companyTaxNumber.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        companyAccountNumberField = view.findViewById(R.id.company_account_bank_number_field);
        companyAccountNumberField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
            }
        });
        companyAccountNumberField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        if (activity instanceof PopupActivity) {
            PopupActivity popupActivity = (PopupActivity) activity;

            PopupBigSuggestBinding popupBigSuggestBinding = PopupBigSuggestBinding.inflate(inflater);

            activity.postDelayed(() -> {
                popupActivity.showPopup((inflater1, popupContent) -> {
                    popupBigSuggestBinding.tvSuggest.setText(R.string.txt_warning_iban);
                    popupBigSuggestBinding.btnClose.setOnClickListener(v -> popupActivity.hidePopup());

                    return popupBigSuggestBinding.getRoot();
                }, popupBigSuggestBinding.getRoot().getHeight());
            }, 1000L);
        }

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with attrs and defStyleAttr handed to
     * FrameLayout.
     */
    public CompanyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_company_personal_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        companyTaxNumber = view.findViewById(R.id.company_tax_number_field);
        companyTaxNumber.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyTaxNumber.setErrorState(digitCheck(nev));
            }
        });
        companyTaxNumber.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        companyAccountNumberField = view.findViewById(R.id.company_account_bank_number_field);
        companyAccountNumberField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
            }
        });
        companyAccountNumberField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        if (activity instanceof PopupActivity) {
            PopupActivity popupActivity = (PopupActivity) activity;

            PopupBigSuggestBinding popupBigSuggestBinding = PopupBigSuggestBinding.inflate(inflater);

            activity.postDelayed(() -> {
                popupActivity.showPopup((inflater1, popupContent) -> {
                    popupBigSuggestBinding.tvSuggest.setText(R.string.txt_warning_iban);
                    popupBigSuggestBinding.btnClose.setOnClickListener(v -> popupActivity.hidePopup());

                    return popupBigSuggestBinding.getRoot();
                }, popupBigSuggestBinding.getRoot().getHeight());
            }, 1000L);
        }

        addView(view);
    }

    /**
     * Same setup as the one-argument constructor, with attrs and both style arguments handed to
     * FrameLayout.
     */
    public CompanyInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.layout_company_personal_info, this, false);

        companyNameField = view.findViewById(R.id.company_name_field);
        companyNameField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyNameField.setErrorState(false);
            }
        });
        companyNameField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        phoneInputLayout = view.findViewById(R.id.phone_input_layout);
        phoneInputLayout.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                phoneInputLayout.setErrorState(false);
            }
        });
        phoneInputLayout.addErrorStateChangedListener(nev -> onErrorStateChanged());

        companyTaxNumber = view.findViewById(R.id.company_tax_number_field);
        companyTaxNumber.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
                companyTaxNumber.setErrorState(digitCheck(nev));
            }
        });
        companyTaxNumber.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        companyAccountNumberField = view.findViewById(R.id.company_account_bank_number_field);
        companyAccountNumberField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String nev) {
            }
        });
        companyAccountNumberField.addErrorStateChangedListener(nev -> {
            onErrorStateChanged();
        });

        if (activity instanceof PopupActivity) {
            PopupActivity popupActivity = (PopupActivity) activity;

            PopupBigSuggestBinding popupBigSuggestBinding = PopupBigSuggestBinding.inflate(inflater);

            activity.postDelayed(() -> {
                popupActivity.showPopup((inflater1, popupContent) -> {
                    popupBigSuggestBinding.tvSuggest.setText(R.string.txt_warning_iban);
                    popupBigSuggestBinding.btnClose.setOnClickListener(v -> popupActivity.hidePopup());

                    return popupBigSuggestBinding.getRoot();
                }, popupBigSuggestBinding.getRoot().getHeight());
            }, 1000L);
        }

        addView(view);
    }

    /**
     * Only stores the flag. It takes effect on the next getValue or setValue call, so fields
     * already filled are not changed.
     */
    public void setAllowOnlyLatinValues(boolean allowOnlyLatinValues) {
        this.allowOnlyLatinValues = allowOnlyLatinValues;
    }

    /**
     * Listeners receive the combined error state from onErrorStateChanged each time any field's
     * error state changes, and once at the end of every getValue.
     */
    public void addErrorStateChangedListener(ValueChangedListener<Boolean> errorStateChangedListener) {
        errorStateChangeListeners.add(errorStateChangedListener);
    }

    /**
     * Recomputes the overall state rather than passing on the triggering value, so a field
     * clearing its error still reports true while another field is in error.
     */
    private void onErrorStateChanged() {
        boolean errorState = getErrorState();
        for (ValueChangedListener<Boolean> errorStateChangedListener : errorStateChangeListeners) {
            errorStateChangedListener.onValueChanged(errorState);
        }
    }

    /**
     * True when any of the four fields is in error; the check stops at the first one found.
     */
    public boolean getErrorState() {
        if (companyNameField.getErrorState()) {
            return true;
        }
        if (companyTaxNumber.getErrorState()) {
            return true;
        }
        if (companyAccountNumberField.getErrorState()) {
            return true;
        }
        if (phoneInputLayout.getErrorState()) {
            return true;
        }
        return false;
    }

    public CompanyInfo getValue() throws InvalidValue {
        String phone = null;
        String companyName;
        // A phone failure is swallowed and leaves phone null, so the rest of the form is still
        // validated and marked before the final throw.
        try {
            phone = phoneInputLayout.getValue();
        } catch (InvalidValue invalidValue) {
        }
        // An empty name, or one that Names.isValidName rejects under the current Latin-only flag,
        // marks the field and leaves companyName null.
        if (companyNameField.getValue().isEmpty()) {
            companyNameField.setErrorState(true);
            companyName = null;
        } else {
            if (!Names.isValidName(companyNameField.getValue(), allowOnlyLatinValues)) {
                companyNameField.setErrorState(true);
                companyName = null;
            } else {
                companyName = companyNameField.getValue();
            }
        }
        String tin = null;
        String edrpouCode = null;

        // 10 characters: TIN, 8 characters: EDRPOU code
        if (companyTaxNumber.getValue().isEmpty()) {
            // An empty tax number is marked as an error and leaves both codes null.
            companyTaxNumber.setErrorState(true);
        } else {
            String free = companyTaxNumber.getValue();
            // The length and the digits decide here. A 10-digit value becomes tin and an 8-digit
            // value becomes edrpouCode. Any other length, such as 9, or any non-digit sets the
            // error and leaves both null.
            if (free.length() == 10 && !digitCheck(free)) {
                tin = free;
            } else if (free.length() == 8 && !digitCheck(free)) {
                edrpouCode = free;
            } else {
                companyTaxNumber.setErrorState(true);
            }
        }

        String bankAccount = null;

        // The bank account is optional: an empty field leaves it null and never sets an error.
        if (!companyAccountNumberField.getValue().isEmpty()) {
            bankAccount = companyAccountNumberField.getValue();
        }

        // Listeners are told the final combined state before any throw, so they see the errors
        // marked above.
        onErrorStateChanged();
        // Example: a valid name, tax number 12345678 and an invalid phone give edrpouCode set but
        // phone null, so InvalidValue is thrown. The bank account is never required.
        if (companyName == null || (edrpouCode == null && tin == null) || phone == null) {
            throw new InvalidValue();
        }
        // Exactly one of edrpouCode and tin is non-null here, chosen by the length test above.
        return new CompanyInfo(companyName, phone, bankAccount,"", edrpouCode, tin);
    }

    // Returns true if the string contains a non-digit character
    private boolean digitCheck(String digitNumber) {
        // Empty input returns false, so it counts as all digits; callers check emptiness
        // separately.
        for (int i = 0; i < digitNumber.length(); i++) {
            if (!Character.isDigit(digitNumber.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public void setValue(CompanyInfo companyInfo) {
        String code;
        // A tin that is non-blank after trim wins; otherwise edrpouCode is shown, which may itself
        // be null or empty.
        if (companyInfo.tin != null && companyInfo.tin.trim().length() != 0) {
            code = companyInfo.tin;
        } else {
            code = companyInfo.edrpouCode;
        }

        // The flag must be set before this call for latinName to be shown instead of companyName.
        if (allowOnlyLatinValues) {
            companyNameField.setText(companyInfo.latinName);
        } else {
            companyNameField.setText(companyInfo.companyName);
        }

        phoneInputLayout.setValue(companyInfo.phone);
        companyTaxNumber.setText(code);
        companyAccountNumberField.setText(companyInfo.bankAccount);
    }

}
