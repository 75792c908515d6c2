/*
 * Two-page history screen: a ViewPager of bid and win fragments tied to a TabLayout, with two
 * calendar buttons of which only the one for the selected page is visible. init binds the views
 * into the static fields each time the view is created, then SETUP_PAGER builds the pages and tab
 * titles, and finally the tab listener keeps the calendar buttons in step.
 */
package com.brinorix.games2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brinorix.games2.R;

/**
 * Hosts the bid history (page 0) and the win history (page 1). The totals and calendar buttons are
 * static so that BidingFragment and WinningFragment can reach them.
 */
public class HistoryFragment extends Fragment {

    /**
     * Reassigned each time a view is created; before that they are null or still point at views of
     * an earlier instance.
     */
    public static TextView TXT_BID, TXT_WIN;
    public static ImageView BTN_CALENDER_BID, BTN_CALENDER_WIN;

    TabLayout TAB_LAYOUT;
    ViewPager HISTORY_PAGER;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    public void init(View view) {
        TXT_BID = view.findViewById(R.id.TXT_BID);
        TXT_WIN = view.findViewById(R.id.TXT_WIN);
        BTN_CALENDER_BID = view.findViewById(R.id.BTN_CALENDER_BID);
        BTN_CALENDER_WIN = view.findViewById(R.id.BTN_CALENDER_WIN);
        TAB_LAYOUT = view.findViewById(R.id.tabLayout);
        HISTORY_PAGER = view.findViewById(R.id.HISTORY_PAGER);

        // Starts in the bid state because the pager opens on page 0; the listener below only
        // reacts to later tab changes.
        BTN_CALENDER_BID.setVisibility(View.VISIBLE);
        BTN_CALENDER_WIN.setVisibility(View.GONE);

        SETUP_PAGER();

        TAB_LAYOUT.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any position other than 0 counts as the win page.
                if (tab.getPosition() == 0) {
                    BTN_CALENDER_BID.setVisibility(View.VISIBLE);
                    BTN_CALENDER_WIN.setVisibility(View.GONE);
                } else {
                    BTN_CALENDER_BID.setVisibility(View.GONE);
                    BTN_CALENDER_WIN.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void SETUP_PAGER() {
        // The child fragment manager ties the pages to this fragment. getItem is only asked for
        // pages the manager does not already hold, so each page fragment is created once rather
        // than on every swipe.
        HISTORY_PAGER.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new BidingFragment();
                }
                return new WinningFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, so the titles must be set after
        // it; tabs 0 and 1 exist because getCount returns 2.
        TAB_LAYOUT.setupWithViewPager(HISTORY_PAGER);
        TAB_LAYOUT.getTabAt(0).setText("Bid History");
        TAB_LAYOUT.getTabAt(1).setText("Win History");
    }
}
