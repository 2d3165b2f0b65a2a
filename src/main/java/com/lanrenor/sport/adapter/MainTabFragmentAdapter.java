/*
 * Supplies the five tab pages of the main screen to a ViewPager, mapping each page index to a new
 * fragment instance. The index constants, the array whose length sets the page count, and the
 * switch in getItem must all stay in step when a tab is added or reordered. FragmentPagerAdapter
 * calls getItem only when a page's fragment is not already held by the FragmentManager, so each
 * tab is normally created once.
 */
package com.lanrenor.sport.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanrenor.sport.fragment.HistoryFragment;
import com.lanrenor.sport.fragment.HomeFragment;
import com.lanrenor.sport.fragment.MyDeviceFragment;
import com.lanrenor.sport.fragment.PersonalFragment;
import com.lanrenor.sport.fragment.SportFragment;

/**
 * 首页Fragment适配器
 */
public class MainTabFragmentAdapter extends FragmentPagerAdapter {
    public final int FRAGMENT_HOME = 0;
    public final int FRAGMENT_HISTORY = 1;
    public final int FRAGMENT_MY_DEVICE = 2;
    public final int FRAGMENT_PERSONAL = 3;
    public final int FRAGMENT_SPORT = 4;

    /**
     * Only the length of this array is used, by getCount, which gives five pages.
     */
    public int[] ARRAY_FRAGMENT = new int[]{FRAGMENT_HOME, FRAGMENT_HISTORY, FRAGMENT_MY_DEVICE, FRAGMENT_PERSONAL, FRAGMENT_SPORT};

    public MainTabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case FRAGMENT_HOME:
                fragment = new HomeFragment();
                break;
            case FRAGMENT_HISTORY:
                fragment = new HistoryFragment();
                break;
            case FRAGMENT_MY_DEVICE:
                fragment = new MyDeviceFragment();
                break;
            case FRAGMENT_PERSONAL:
                fragment = new PersonalFragment();
                break;
            case FRAGMENT_SPORT:
                fragment = new SportFragment();
                break;
            // Out-of-range indexes fall back to the home page instead of returning null, which the
            // pager cannot accept.
            default:
                fragment = new HomeFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ARRAY_FRAGMENT.length;
    }
}
