/*
 * Shows a confirmation screen whose single button calls onRegistered on the host. The listener
 * comes from setListener or from onAttach, which rejects hosts lacking OnRegisteredListener, and
 * onDetach clears it so a late tap calls nothing.
 */
package ua.valretor.android.app.ui.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ua.valretor.android.app.R;

public class RegisteredFragment extends Fragment {

    private FrameLayout bOk;

    /**
     * The arguments Bundle is empty and nothing reads from it.
     */
    public static RegisteredFragment newInstance() {
        RegisteredFragment fragment = new RegisteredFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RegisteredFragment() {
        // Required empty public constructor
    }

    private OnRegisteredListener listener;

    /**
     * Returns this for chaining; an activity without OnRegisteredListener throws at once. onAttach
     * assigns the listener again from the host.
     */
    public RegisteredFragment setListener(AppCompatActivity ac) {
        if (ac instanceof OnRegisteredListener) {
            listener = (OnRegisteredListener) ac;
        } else {
            throw new RuntimeException(ac.toString()
                    + " must implement OnRegisteredListener");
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
        return inflater.inflate(R.layout.fragment_registered, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bOk = view.findViewById(R.id.bOk);
        // The null check covers taps that reach the button after onDetach has cleared the
        // listener.
        bOk.setOnClickListener(v -> {
            if (listener != null) listener.onRegistered();
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without OnRegisteredListener fails here rather than when the button
        // is pressed.
        if (context instanceof OnRegisteredListener) {
            listener = (OnRegisteredListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRegisteredListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnRegisteredListener) {
            listener = (OnRegisteredListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnRegisteredListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Its only callback fires each time the button is tapped, so repeated taps call it repeatedly.
     */
    public interface OnRegisteredListener {
        void onRegistered();
    }

}
