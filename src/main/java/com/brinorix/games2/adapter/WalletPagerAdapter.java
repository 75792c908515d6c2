package com.brinorix.games2.adapter;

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
                // only once getItem has run for that position.
                walletDepositFragment = new WalletDepositFragment();
                return walletDepositFragment;
            case 1:
                walletWithdrawFragment = new WalletWithdrawFragment();
                return walletWithdrawFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * This needs getItem(0) to have run first. Until then walletDepositFragment is null.
     */
    public void refreshDepositFragment() {
       walletDepositFragment.setOnRefreshLayoutReadyListener();
    }

    /**
     * This needs getItem(1) to have run first. Until then walletWithdrawFragment is null.
     */
    public void refreshWalletFragment() {
        walletWithdrawFragment.setOnRefreshLayoutReadyListener();
    }
}
