/*
 * Hosts two tabs in a ViewPager, with coins (FragmentDiamonds) at position 0 and the ledger
 * history at position 1, and a TabLayout bound to the pager for titles and switching. A receiver
 * for "balanceUpdated" lives from onCreate to onDestroy. When the broadcast arrives, it tells
 * every FragmentDiamonds with a live view to fetch its balance again.
 */
package com.jaltanex.celeb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltanex.celeb.R;
import com.jaltanex.celeb.fragment.FragmentDiamonds;
import com.jaltanex.celeb.fragment.FragmentLedgerHistory;

/**
 * The wallet: the coin balance with the ways to buy coins, and the ledger of coin transactions.
 */
public class WalletActivity extends RazrActivity {

    /**
     * Screens that spend coins broadcast "balanceUpdated"; the coins tab then asks the server again.
     */
    public BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Fragments whose view is gone are skipped, since a refresh would have nothing to
                // draw into.
                if (fragment instanceof FragmentDiamonds && fragment.getView() != null) {
                    ((FragmentDiamonds) fragment).fetchCoinBalance();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        findViewById(R.id.iv_back_arrow).setOnClickListener(view -> onBackPressed());
        ViewPager pager = findViewById(R.id.wallet_pager);
        // With this behavior only the visible tab is resumed; the other one stops at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls getItem only when the fragment manager holds no fragment for
                // that position, so a new instance here is expected.
                return position == 0 ? new FragmentDiamonds() : new FragmentLedgerHistory();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.str_wallet_coins : R.string.str_wallet_history);
            }
        });
        TabLayout tabs = findViewById(R.id.wallet_tabs);
        tabs.setupWithViewPager(pager);
        // Each registration is paired with the unregister in onDestroy, so one receiver is
        // registered per activity instance.
        registerReceiver(balanceReceiver, new IntentFilter("balanceUpdated"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(balanceReceiver);
        super.onDestroy();
    }
}
