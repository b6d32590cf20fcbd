/*
 * Registration step for a company sender. It reads five text fields, turns null or empty text into
 * an empty string, builds a CompanyInfo and hands it to an OnCompanyListener. The host must be
 * both a PopupActivity and an OnCompanyListener, and both onAttach overloads set these references.
 * onCreateView uses the popup host to show the IBAN warning each time the view is created. The
 * field references are assigned after the click handler is set, and the handler reads them only
 * when the button is clicked.
 */
package ua.valretor.android.app.ui.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.main.OnCompanyListener;
import ua.valretor.android.app.ui.view.RubikEditText;

public class CompanyNameFragment extends Fragment {
    private OnCompanyListener listener;
    private RubikEditText edrpou;
    private RubikEditText bankAccount;
    private RubikEditText phone;
    private RubikEditText latinName;
    private RubikEditText name;
    private PopupActivity popupActivity;

    public static CompanyNameFragment newInstance(Bundle companyInfo) {
        CompanyNameFragment fragment = new CompanyNameFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Returns this for chaining and throws at once when the activity is not an OnCompanyListener;
     * onAttach also sets the listener from the host.
     */
    public CompanyNameFragment setListener(Activity activity) {
        if (activity instanceof OnCompanyListener) {
            listener = (OnCompanyListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnCompanyListener");
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_name, container, false);
        view.findViewById(R.id.bCompanyButton).setOnClickListener(v -> {
            // With no listener, the click does nothing, and the analytics event is not logged
            // either.
            if (listener != null) {
                String name, lName, phone, bankAccount, edrpouI;
                // Each field is normalised the same way: null or empty text becomes "" and
                // anything else is kept as typed, so an untouched phone field yields "".
                if (this.name.getText() != null && !this.name.getText().toString().isEmpty()) {
                    name = this.name.getText().toString();
                } else {
                    name = "";
                }
                if (latinName.getText() != null && !latinName.getText().toString().isEmpty()) {
                    lName = latinName.getText().toString();
                } else {
                    lName = "";
                }
                if (this.phone.getText() != null && !this.phone.getText().toString().isEmpty()) {
                    phone = this.phone.getText().toString();
                } else {
                    phone = "";
                }
                if (this.bankAccount.getText() != null && !this.bankAccount.getText().toString().isEmpty()) {
                    bankAccount = this.bankAccount.getText().toString();
                } else {
                    bankAccount = "";
                }
                if (edrpou.getText() != null && !edrpou.getText().toString().isEmpty()) {
                    edrpouI = edrpou.getText().toString();
                } else {
                    edrpouI = "";
                }
                ThisApp.logEvent(view.getContext(), "РЕЄСТРАЦІЯ_ЮР_ОСОБА_НАЗВА_ACTION");
                // The tax number goes in the sixth argument, and the fifth and seventh are passed
                // as null.
                CompanyInfo companyInfo = new CompanyInfo(name, lName, phone, bankAccount, null, edrpouI, null);
                listener.onCompanyClient(companyInfo);
            }
        });
        // popupActivity has to be set by onAttach before this runs.
        popupActivity.showWarningPopup(getString(R.string.txt_warning_iban));
        name = view.findViewById(R.id.company_name_field);
        latinName = view.findViewById(R.id.company_latin_name_field);
        phone = view.findViewById(R.id.phone_field);
        bankAccount = view.findViewById(R.id.company_iban);
        edrpou = view.findViewById(R.id.company_tax_number_field);
        ThisApp.logEvent(view.getContext(), "РЕЄСТРАЦІЯ_ЮР_ОСОБА_НАЗВА");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for a host that is not a PopupActivity, before the
        // listener check is reached.
        popupActivity = (PopupActivity) context;

        if (context instanceof OnCompanyListener) {
            listener = (OnCompanyListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnCompanyListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        popupActivity = (PopupActivity) activity;

        if (activity instanceof OnCompanyListener) {
            listener = (OnCompanyListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnCompanyListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later button clicks do nothing.
        listener = null;
    }
}
