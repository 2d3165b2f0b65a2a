/*
 * Hosts sport content as swipeable pages under a scrollable tab strip. initContent builds the two
 * tab titles from string resources, creates one SportTabFragment per title, and attaches a pager
 * adapter backed by the child fragment manager. initTab then links the tab strip to the pager and
 * gives every tab a custom view showing its title. The two must run in that order, because
 * setupWithViewPager and the title loop rely on the adapter and on tabIndicators. Network
 * callbacks and clicks are left empty.
 */
package com.lanrenor.sport.fragment;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.tincent.android.event.TXNetworkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动Fragment
 */
public class SportFragment extends BaseFragment {
    private TabLayout mTabTl;
    private ViewPager mContentVp;

    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sport, null);
    }

    @Override
    public void initView(View view) {
        // The back button in the shared layout is hidden for this screen.
        view.findViewById(R.id.btnBack).setVisibility(View.GONE);

        mTabTl = (TabLayout) view.findViewById(R.id.tl_tab);
        mContentVp = (ViewPager) view.findViewById(R.id.tl_content);
        // The titles and the adapter must exist before initTab, which creates tabs from the
        // adapter and indexes tabIndicators.
        initContent();
        initTab();
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponseSuccess(String key, Object object) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent error) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent error) {

    }

    private void initTab() {
        mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabTl.setSelectedTabIndicatorHeight(2);
        ViewCompat.setElevation(mTabTl, 10);
        // Tabs are created from the adapter's count and getPageTitle, so the later getTabAt calls
        // find one tab per title.
        mTabTl.setupWithViewPager(mContentVp);
        for (int i = 0; i < tabIndicators.size(); i++) {
            TabLayout.Tab tab = mTabTl.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_tab_sport);
                TextView tv_name = (TextView) tab.getCustomView().findViewById(R.id.tab_sport_name);
                tv_name.setText(tabIndicators.get(i));
            }
        }
        // Marks the first tab's custom view selected at start, which needs at least one title in
        // tabIndicators.
        mTabTl.getTabAt(0).getCustomView().setSelected(true);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        tabIndicators.add(getActivity().getString(R.string.lanrenor_txt_309));
        tabIndicators.add(getActivity().getString(R.string.lanrenor_txt_310));

        tabFragments = new ArrayList<>();
        for (String tabIndicator : tabIndicators) {
            // Each page receives its title as both arguments of newInstance.
            tabFragments.add(SportTabFragment.newInstance(tabIndicator, tabIndicator));
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Maps positions to the prebuilt fragments and titles; both lists share one index, so they
     * must stay the same length.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

}
