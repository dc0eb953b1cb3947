/*
 * Inflates the fragment_one layout with no behavior of its own, keeping the inflated view in
 * rootView until the next onCreateView replaces it.
 */
package bn.gov.egnc.jpke_smartconsumer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import bn.gov.egnc.jpke_smartconsumer.R;

public class PageOneFragment extends Fragment {
    View rootView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one, container, false);
        return rootView;
    }
}
