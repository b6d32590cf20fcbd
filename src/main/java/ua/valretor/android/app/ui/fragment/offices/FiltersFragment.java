/*
 * Inflates the filters screen through its generated view binding and keeps the binding in a field,
 * while onViewCreated adds nothing beyond the superclass call.
 */
package ua.valretor.android.app.ui.fragment.offices;

import android.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.valretor.android.app.databinding.FragmentFiltersBinding;

public class FiltersFragment extends Fragment {
    private FragmentFiltersBinding layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view is attached to its container by the fragment
        // host after onCreateView returns.
        layout = FragmentFiltersBinding.inflate(inflater);
        return layout.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
