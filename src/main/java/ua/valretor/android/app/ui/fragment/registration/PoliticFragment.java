/*
 * Shows HTML held in a string resource inside a WebView and requires the host to implement
 * OnPoliticListener, which declares no methods. The HTML is loaded in onViewCreated, once the
 * layout exists, and the listener reference is held only between attach and detach.
 */
package ua.valretor.android.app.ui.fragment.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ua.valretor.android.app.R;

public class PoliticFragment extends Fragment {

    private WebView wvMain;

    private OnPoliticListener mListener;

    /**
     * The Bundle is empty; it only makes getArguments() non-null, and no value is read back from
     * it.
     */
    public static PoliticFragment newInstance() {
        PoliticFragment fragment = new PoliticFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PoliticFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_politic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wvMain = view.findViewById(R.id.wvMain);
        // The resource text is passed as the page body with an explicit UTF-8 charset, so
        // non-ASCII characters in the HTML render correctly.
        wvMain.loadData(getString(R.string.privacy_policy_content), "text/html; charset=utf-8", "utf-8");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // In AndroidX, super.onAttach(Context) forwards to onAttach(Activity) when the host is an
        // activity, so this check can run twice with the same object; either one throws for a host
        // that lacks the interface.
        if (context instanceof OnPoliticListener) {
            mListener = (OnPoliticListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPoliticListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPoliticListener) {
            mListener = (OnPoliticListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnPoliticListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to its former host.
        mListener = null;
    }


    /**
     * With no methods, the interface only marks hosts allowed to attach this fragment.
     */
    public interface OnPoliticListener {

    }

}
