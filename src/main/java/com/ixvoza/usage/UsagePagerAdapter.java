/*
 * Supplies the usage pager's pages: data usage at position 0 and Wi-Fi status at every other
 * position, with the count and titles taken from the given array.
 */
package com.ixvoza.usage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.datausage.ui.DataUsageFragment;
import app.datausage.ui.WifiStatusFragment;

public class UsagePagerAdapter extends FragmentPagerAdapter
{
    private CharSequence[] pageTitles;

    UsagePagerAdapter(FragmentManager fm, CharSequence[] pageTitles)
    {
        super(fm);
        this.pageTitles = pageTitles;
    }

    @Override
    public int getCount()
    {
        return pageTitles.length;
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
        return position == 0 ? new DataUsageFragment() : new WifiStatusFragment();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return pageTitles[position];
    }
}
