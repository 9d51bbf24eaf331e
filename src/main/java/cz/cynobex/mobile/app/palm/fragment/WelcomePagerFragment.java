/*
 * One welcome-tour page, built by newInstance, which stores the page position in the fragment
 * arguments so it is available again when the fragment is recreated. onCreateView shows the
 * welcome_texts entry at that position. Only on the last entry does it also reveal the continue
 * button, which calls the host's continueToApp.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.cynobex.mobile.app.R;

/**
 * One page of the welcome tour: its text, and on the last page the button that continues to the
 * app.
 */
public class WelcomePagerFragment extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public interface ClickEventsListener {
        /**
         * The host activity must implement this, or the click handler's cast throws.
         */
        void continueToApp();
    }

    private static final String ARG_POSITION = "position";

    public static WelcomePagerFragment newInstance(int position) {
        final WelcomePagerFragment fragment = new WelcomePagerFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_welcome_page, container, false);
        // The position must lie within welcome_texts, or the array lookup below throws; with three
        // texts, for example, the valid positions are 0 to 2.
        final int position = getArguments().getInt(ARG_POSITION);
        final String[] texts = getResources().getStringArray(R.array.welcome_texts);
        ((TextView) view.findViewById(R.id.welcomeText)).setText(texts[position]);
        // The button appears only when position equals texts.length - 1, so the pager's page count
        // must match the array length for the button to be reachable.
        if (position == texts.length - 1) {
            final View continueButton = view.findViewById(R.id.btnContinue);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ClickEventsListener) getActivity()).continueToApp();
                }
            });
        }
        return view;
    }
}
