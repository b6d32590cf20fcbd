/*
 * Inflates the type_post_list layout and requires its host to implement OnPostSelected. The host
 * is stored as the listener when attached and released on detach. Attaching to a host without that
 * interface throws a RuntimeException.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import ua.valretor.android.app.R;

public class TypePostFragment extends Fragment {
    private static final String TAG = "TypePostFragment";

    private RelativeLayout rlLetter, rlShip, rlPackage, rlStandart, rlExpress;


    private OnPostSelected listener;


    /**
     * Attaches an empty arguments Bundle, so getArguments returns a Bundle rather than null.
     */
    public static TypePostFragment newInstance() {
        TypePostFragment fragment = new TypePostFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.type_post_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Both onAttach overloads apply the same check, so the host is validated whichever one the
     * framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPostSelected) {
            listener = (OnPostSelected) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPostSelected");
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPostSelected) {
            listener = (OnPostSelected) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnPostSelected");
        }

    }

    /**
     * Drops the host reference so the fragment keeps no pointer to a detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Callback the host must implement to be attached at all.
     */
    public interface OnPostSelected {
        void onExpress();
    }

}
