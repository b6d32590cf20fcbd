/*
 * Collects last, first, middle and Latin names plus a phone number, and passes them to the host as
 * a new PersonalInfo. Fields are prefilled from the "personalInfo" argument Bundle, which onCreate
 * turns into a PersonalInfo. The email never appears on screen: it comes from the arguments and is
 * copied into the result. The listener can be set by setListener or by onAttach, which overwrites
 * it, and onDetach clears it, so the button does nothing while detached.
 */
package ua.valretor.android.app.ui.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Pib;
import ua.valretor.android.app.ui.main.OnPrivatListener;
import ua.valretor.android.app.ui.view.RubikEditText;

public class PrivatNameFragment extends Fragment {

    /**
     * All five are assigned in onCreateView; the button and focus lambdas read them later, once
     * every field exists.
     */
    private RubikEditText lastName, firstName, middleName, latinName, phone;

    /**
     * personalInfo is a raw Bundle stored as a Parcelable; onCreate rebuilds it with
     * PersonalInfo.fromBundle.
     */
    public static PrivatNameFragment newInstance(Bundle personalInfo,
                                                 String email) {
        PrivatNameFragment fragment = new PrivatNameFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putParcelable("personalInfo", personalInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public PrivatNameFragment() {
        // Required empty public constructor
    }

    /**
     * Stays null when the fragment has no arguments and becomes "" when the key is missing; that
     * value is passed on unchanged in the result.
     */
    private String email;//unpack from arg
    private PersonalInfo pInfo;//unpack from arg
    private OnPrivatListener listener;

    /**
     * Returns this so it can chain after newInstance, and it throws for an activity without
     * OnPrivatListener.
     */
    public PrivatNameFragment setListener(Activity ac) {
        if (ac instanceof OnPrivatListener) {
            listener = (OnPrivatListener) ac;
        } else {
            throw new RuntimeException(ac.toString()
                    + " must implement OnPrivatListener");
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both email and pInfo stay null, and the form opens empty.
        if (getArguments() != null) {
            email = getArguments().getString("email", "");
            pInfo = PersonalInfo.fromBundle(getArguments().getParcelable("personalInfo"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_privat_name, container, false);

        // A null listener, as after onDetach, makes a tap do nothing: no validation, no event, no
        // callback.
        v.findViewById(R.id.bPrivatButton).setOnClickListener(v1 -> {
            if (listener != null) {
                // Each value is the field's current text, and an empty field yields "".
                String lstName = !TextUtils.isEmpty(lastName.getEditableText().toString()) ? lastName.getEditableText().toString() : "";
                String frstName = !TextUtils.isEmpty(firstName.getEditableText().toString()) ? firstName.getEditableText().toString() : "";
                String mriddleName = !TextUtils.isEmpty(middleName.getEditableText().toString()) ? middleName.getEditableText().toString() : "";
                String lttnName = "";
                if (!TextUtils.isEmpty(latinName.getEditableText().toString())) {
                    // Only ASCII letters and whitespace pass, and an all-blank entry also matches:
                    // "Ivan Petrenko" is accepted, while "Іван" or "O'Neil" are rejected.
                    Pattern pattern = Pattern.compile("^[a-zA-Z\\s]*$");
                    Matcher matcher = pattern.matcher(latinName.getEditableText().toString());
                    if (matcher.matches()) {
                        lttnName = latinName.getEditableText().toString();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_latinname_errror, Toast.LENGTH_LONG).show();
                        // Returning from the lambda sends nothing and leaves the typed values in
                        // place so the user can correct them.
                        return;
                    }
                } else {
                    lttnName = "";
                }
                String phn = !TextUtils.isEmpty(phone.getEditableText().toString()) ? phone.getEditableText().toString() : "";
                // Logged only after the Latin name check has passed, so rejected taps are not
                // counted.
                ThisApp.logEvent(v.getContext(), "РЕЄСТРАЦІЯ_ФІЗ_ОСОБА_ПІБ_ACTION");
                Pib pib = new Pib(lstName, frstName, mriddleName);
                // This local pInfo shadows the field; the arguments go in the order name, phone,
                // an empty string, email, Latin name.
                PersonalInfo pInfo = new PersonalInfo(pib, phn, "", email, lttnName);
                listener.onPrivateClient(pInfo);

            }
        });


        String privateLastName = "";
        String privateFirstName = "";
        String privateMiddleName = "";
        String privatePhone = "";
        String privateLatinName = "";
        // Prefill happens only when both the PersonalInfo and its name part exist, and each null
        // part becomes "" so that setText never gets null.
        if (pInfo != null && pInfo.pib != null) {
            privateFirstName = pInfo.pib.firstName != null ? pInfo.pib.firstName : "";
            privateLastName = pInfo.pib.surname != null ? pInfo.pib.surname : "";
            privateMiddleName = pInfo.pib.patronymic != null ? pInfo.pib.patronymic : "";
            privateLatinName = pInfo.latinName != null ? pInfo.latinName : "";
            privatePhone = pInfo.phone != null ? pInfo.phone : "";
        }


        (lastName = v.findViewById(R.id.surname_field)).setText(privateLastName);
        // The focus lambda reads firstName only when the okay action fires, by which time the
        // following lines have assigned it.
        lastName.addOnOkayListener(v12 -> firstName.requestFocusFromTouch());
        (firstName = v.findViewById(R.id.firstname_field)).setText(privateFirstName);
        firstName.addOnOkayListener(v13 -> middleName.requestFocusFromTouch());
        (middleName = v.findViewById(R.id.patronymic_field)).setText(privateMiddleName);
        middleName.addOnOkayListener(v14->latinName.requestFocusFromTouch());
        (latinName = v.findViewById(R.id.latin_field)).setText(privateLatinName);
        latinName.addOnOkayListener(v15 -> phone.requestFocusFromTouch());
        (phone = v.findViewById(R.id.phone_field)).setText(privatePhone);
        // Logged on every view creation, and so again after the view is recreated, not only on
        // first display.
        ThisApp.logEvent(v.getContext(), "РЕЄСТРАЦІЯ_ФІЗ_ОСОБА_ПІБ");
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host context without OnPrivatListener fails at attach time rather than on the first
        // tap.
        if (context instanceof OnPrivatListener) {
            listener = (OnPrivatListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPrivatListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPrivatListener) {
            listener = (OnPrivatListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnPrivatListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener gone, the button handler's null check turns taps into no-ops.
        listener = null;
    }

}
