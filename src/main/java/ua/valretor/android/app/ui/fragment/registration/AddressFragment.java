/*
 * Registration step that collects an address in an AddressInputLayout and hands its parts to an
 * OnAddressListener. The submit button is enabled or disabled as the layout reports errors. On
 * click, region, district, city and street names are read from the layout's saved-state bundle,
 * the house and apartment are taken from its Address value, and all of them go to the listener
 * with the post code. The isPrivat flag from the arguments chooses which analytics event names are
 * logged. The listener is set by setListener or onAttach and cleared on detach.
 */
package ua.valretor.android.app.ui.fragment.registration;

import android.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import throwables.InvalidValue;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.ui.layout.AddressInputLayout;
import ua.valretor.android.app.ui.main.tracking.OnAddressListener;
import ua.valretor.android.app.ui.view.SubmitButton;

public class AddressFragment extends Fragment {
    private static final String TAG = "AddressFragment";
    private AddressInputLayout addressInputLayout;
    private SubmitButton bSubmit;
    private boolean isPrivat = false;

    private OnAddressListener listener;

    public AddressFragment() {
        // Required empty public constructor
    }

    /**
     * The flag is stored in the arguments under "privat" and read back in onCreate; without
     * arguments isPrivat stays false.
     */
    public static AddressFragment newInstance(boolean privat) {
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putBoolean("privat", privat);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this for chaining and throws at once for an activity that is not an
     * OnAddressListener; onAttach later sets the listener again from the host context.
     */
    public AddressFragment setListener(AppCompatActivity activity) {
        if (activity instanceof OnAddressListener) {
            listener = (OnAddressListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnAddressListener");
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isPrivat = getArguments().getBoolean("privat");
        }
    }

    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        // Needs onCreateView to have run, because addressInputLayout is assigned there.
        state.putBundle("addressInputLayout", addressInputLayout.saveState());
        return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
        addressInputLayout.restoreFromState(state.getBundle("addressInputLayout"));
    }

    public void setSubmitButtonState(byte state) {
        bSubmit.setState(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_privat, container, false);
        bSubmit = view.findViewById(R.id.bPrivatButton);
        addressInputLayout = view.findViewById(R.id.address_input_layout);
        // Any reported error disables submit, and the button is enabled again once the layout
        // reports no errors.
        addressInputLayout.addErrorStateChangedListener(hasErrors -> setSubmitButtonState(hasErrors ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED));
        bSubmit.setOnClickListener(v -> {
            Address address;
            // The names come from the nested "region", "district", "city" and "street" bundles of
            // this state, not from the Address returned by getValue.
            Bundle state = addressInputLayout.saveState();
            try {
                // InvalidValue from getValue, and a NullPointerException when a nested bundle is
                // missing, are caught below and only printed, so the listener is not called.
                address = addressInputLayout.getValue();
                ThisApp.logEvent(view.getContext(), isPrivat ? "РЕЄСТРАЦІЯ_ФІЗ_ОСОБА_АДРЕСА_ACTION" : "РЕЄСТРАЦІЯ_ЮР_ОСОБА_АДРЕСА_ACTION");
                if (listener != null) {
                    String index = state.getString("postCode");
                    String region = state.getBundle("region").getString("nameUa");
                    String rayon = state.getBundle("district").getString("nameUa");
                    String city = state.getBundle("city").getString("nameUa");
                    String street = state.getBundle("street").getString("nameUa");
                    Timber.tag(TAG).i(region + " " + rayon + " " + city + " " + street);

                    // The last two arguments are always null in this call.
                    listener.onAdress(isPrivat,
                            index,
                            region,
                            rayon,
                            city,
                            street,
                            address.house,
                            address.apt,
                            null,
                            null);
                }
            } catch (InvalidValue | NullPointerException e) {
                e.printStackTrace();
            }
        });
        // Logged once per view creation, separately from the event logged on submit.
        ThisApp.logEvent(view.getContext(), isPrivat ? "РЕЄСТРАЦІЯ_ФІЗ_ОСОБА_АДРЕСА" : "РЕЄСТРАЦІЯ_ЮР_ОСОБА_АДРЕСА");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any listener given through setListener, and a host that is not an
        // OnAddressListener throws here.
        if (context instanceof OnAddressListener) {
            listener = (OnAddressListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAddressListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detach skip the listener call.
        listener = null;
    }
}
