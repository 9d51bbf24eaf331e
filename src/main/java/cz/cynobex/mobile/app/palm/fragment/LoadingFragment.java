/*
 * Fragment whose view is just the fragment_loading layout. It is inflated without attaching to the
 * container, because the fragment manager adds the view itself.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.cynobex.mobile.app.R;

/**
 * A centred progress indicator shown until the catalog is ready.
 */
public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
