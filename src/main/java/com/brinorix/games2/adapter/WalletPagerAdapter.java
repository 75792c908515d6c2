package com.brinorix.games2.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brinorix.games2.fragment.WalletDepositFragment;
import com.brinorix.games2.fragment.WalletWithdrawFragment;

/**
 * Two fixed pages: 0 is deposit and 1 is withdraw. getCount must stay in step with the switch
 * cases.
 */
public class WalletPagerAdapter extends FragmentPagerAdapter {

    WalletDepositFragment walletDepositFragment = null;
    WalletWithdrawFragment walletWithdrawFragment = null;

    public WalletPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                // References are kept so the refresh methods can reach the fragments. They are set
                // only once the page for that position has been instantiated.
                walletDepositFragment = new WalletDepositFragment();
                return walletDepositFragment;
            case 1:
                walletWithdrawFragment = new WalletWithdrawFragment();
                return walletWithdrawFragment;
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            walletDepositFragment = (WalletDepositFragment) item;
        } else if (position == 1) {
            walletWithdrawFragment = (WalletWithdrawFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * This needs page 0 to have been instantiated first. Until then walletDepositFragment is null.
     */
    public void refreshDepositFragment() {
       walletDepositFragment.setOnRefreshLayoutReadyListener();
    }

    /**
     * This needs page 1 to have been instantiated first. Until then walletWithdrawFragment is null.
     */
    public void refreshWalletFragment() {
        walletWithdrawFragment.setOnRefreshLayoutReadyListener();
    }
}
