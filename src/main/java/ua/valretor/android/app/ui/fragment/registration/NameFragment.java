/*
 * First registration step. The user picks a sender type from an expandable list, and each choice
 * swaps a child fragment into frag_name_container: an individual form built from the personal info
 * and email, or a company form built from the company info. Both child fragments take their
 * listener from the host activity. The arguments carry the email and the optional company and
 * personal bundles, which onCreate reads back. Cancel forwards to an OnCancel host, and back
 * forwards to the activity's back press.
 */
package ua.valretor.android.app.ui.fragment.registration;

import android.Fragment;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.ui.main.OnCancel;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.RubikTextView;

public class NameFragment extends Fragment {
    private static final String SENDER_TYPE_INDIVIDUAL = "Фізична особа";
    private static final String SENDER_TYPE_COMPANY = "Юридична особа/ФОП";
    /**
     * The array sets the list's item order, and the listener in onCreateView compares against the
     * same constants, so a new type needs an entry here and a branch there.
     */
    private static final String[] SENDER_TYPES = { SENDER_TYPE_INDIVIDUAL, SENDER_TYPE_COMPANY };

    private RubikTextView cancel;

    private OnCancel listener;

    private ImageView back;
    private ExpandableListView<String> senderTypesExpandableList;
    /**
     * These start as empty bundles, but onCreate replaces them with the argument values, which are
     * null for any info that newInstance did not receive.
     */
    private Bundle cInfo = new Bundle();
    private Bundle pInfo = new Bundle();
    private String email;

    public static NameFragment newInstance(CompanyInfo cInfo, PersonalInfo pInfo, String email) {
        NameFragment fragment = new NameFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        // A null info is left out of the arguments.
        if (cInfo != null) {
            args.putParcelable("companyInfo", cInfo.toBundle());
        }
        if (pInfo != null) {
            args.putParcelable("personalInfo", pInfo.toBundle());
        }

        fragment.setArguments(args);
        return fragment;
    }

    public NameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("email");
            cInfo = getArguments().getParcelable("companyInfo");
            pInfo = getArguments().getParcelable("personalInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name, container, false);

        senderTypesExpandableList = view.findViewById(R.id.type_registration);
        senderTypesExpandableList.setItems(SENDER_TYPES);
        // Each selection replaces the child container and adds a child back stack entry tagged
        // PERSON or COMPANY; any other value does nothing.
        senderTypesExpandableList.addValueChangedListener(type -> {
            if (SENDER_TYPE_INDIVIDUAL.equals(type)) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.frag_name_container, PrivatNameFragment.newInstance(pInfo, email).setListener(getActivity()), "PERSON")
                        .addToBackStack(null)
                        .commit();
            } else if (SENDER_TYPE_COMPANY.equals(type)) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.frag_name_container, CompanyNameFragment.newInstance(cInfo).setListener(getActivity()), "COMPANY")
                        .addToBackStack(null)
                        .commit();
            }
        });
        cancel = view.findViewById(R.id.rtvCancel);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });

        back = view.findViewById(R.id.back_button);
        // Delegates to the activity's back handling rather than popping this fragment's child back
        // stack.
        back.setOnClickListener(v -> NameFragment.this.getActivity().onBackPressed());

        // Preselects the individual sender type after the value listener and the buttons are in
        // place.
        senderTypesExpandableList.setValue(SENDER_TYPE_INDIVIDUAL);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an OnCancel throws at attach time.
        if (context instanceof OnCancel) {
            listener = (OnCancel) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnCancel");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnCancel) {
            listener = (OnCancel) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnCancel");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a cancel click after detach is ignored.
        listener = null;
    }
}
