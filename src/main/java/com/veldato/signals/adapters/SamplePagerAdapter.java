/*
 * Supplies the fragments and tab titles for the main screen's pager, choosing between two tab sets
 * by the build's APPTYPE. getCount, getPageTitle and getItem each switch on that value separately,
 * so a tab change must be made in all three to keep counts, titles and fragments aligned. getItem
 * builds a new fragment on each call. getItemPosition makes the pager rebuild all pages whenever
 * the data set changes.
 */
package com.veldato.signals.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.veldato.signals.BuildConfig;
import com.veldato.signals.R;
import com.veldato.signals.fragments.BenchmarkFragment;
import com.veldato.signals.fragments.ConfigurationFragment;
import com.veldato.signals.fragments.PlotFragment;
import com.veldato.signals.fragments.SignalsFragment;
import com.veldato.signals.fragments.SpeedtestFragment;
import com.veldato.signals.utils.FlavorsFields;

/**
 * Backs the main tab pager; BuildConfig.APPTYPE in each switch picks the tab layout, and the
 * Signals layout is always used.
 */
public class SamplePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only to read title strings from resources.
     */
    Context context;

    public SamplePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;
    }

    // the tab layout is selected by APPTYPE; the Signals layout is the one in use
    @Override
    public int getCount() {
        // The default of five matches the five fragments getItem returns in the Signals layout.
        // The INRETEL case drops to two, matching its two fragments.
        int tabCount = 5;

        switch (BuildConfig.APPTYPE) {
            case FlavorsFields.APPTYPE_INRETEL:
                tabCount = 2;
                break;
        }

        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // In the Signals layout the titles do not follow getItem's order: title 1 reads
        // consumption over SignalsFragment and title 3 reads signal over PlotFragment.
        switch (BuildConfig.APPTYPE) {
            case FlavorsFields.APPTYPE_SIGNALS:

                switch (position) {
                    case 0:
                        return context.getResources().getString(R.string.benchmark);
                    case 1:
                        return context.getResources().getString(R.string.consumption);
                    case 2:
                        return context.getResources().getString(R.string.speed_test);
                    case 3:
                        return context.getResources().getString(R.string.signal);
                    case 4:
                        return context.getResources().getString(R.string.menu);
                    default:
                        // A position outside the handled range gets the literal text "null", not a
                        // null reference.
                        return "null";
                }

            case FlavorsFields.APPTYPE_INRETEL:

                switch (position) {
                    case 0:
                        return context.getResources().getString(R.string.speed_test);
                    case 1:
                        return context.getResources().getString(R.string.signal);
                    case 2:
                        return context.getResources().getString(R.string.signal);
                    default:
                        return "null";
                }

            default:
                return "null";
        }
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {

        // FragmentStatePagerAdapter calls this only when it has no live fragment for a position
        // and then restores any saved state into the new instance, so this method must not hold on
        // to earlier fragments.
        switch (BuildConfig.APPTYPE) {
            case FlavorsFields.APPTYPE_SIGNALS:
                switch (position) {
                    case 0:
                        return new BenchmarkFragment();

                    case 1:
                        return new SignalsFragment();

                    case 2:
                        return new SpeedtestFragment();

                    case 3:
                        return new PlotFragment();

                    case 4:
                        return new ConfigurationFragment();

                    default:
                        return null;
                }

            case FlavorsFields.APPTYPE_INRETEL:
                switch (position) {
                    case 0:
                        return new SpeedtestFragment();

                    case 1:
                        return new PlotFragment();

                    default:
                        return null;
                }

            default:
                return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every current fragment as stale, so notifyDataSetChanged destroys
        // all pages and creates them again through getItem.
        return POSITION_NONE;
    }

}
