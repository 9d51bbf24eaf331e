package cz.cynobex.mobile.app.palm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.cynobex.mobile.app.palm.fragment.WelcomePagerFragment;

/**
 * The three pages of the welcome tour (one per image of the welcome flipper).
 */
public class WelcomeTourAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 3;

    public WelcomeTourAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomePagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
