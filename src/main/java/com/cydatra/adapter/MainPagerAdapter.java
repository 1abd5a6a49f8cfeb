/*
 * Supplies the main view pager's pages from a fixed list of four fragments. The list is built once
 * in the constructor, and each fragment is given the hosting MainActivity; the pager then asks
 * getItem for a page by index.
 */
package com.cydatra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydatra.activity.MainActivity;
import com.cydatra.fragment.pager.FMFragment;
import com.cydatra.fragment.pager.HomePagerFragment;
import com.cydatra.fragment.pager.MyCenterFragment;
import com.cydatra.fragment.pager.ResourceFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    List<Fragment> fragments = new ArrayList<Fragment>();

    public MainPagerAdapter(FragmentManager fm,MainActivity activity) {
        super(fm);
        // Insertion order sets the page index: 0 HomePagerFragment, 1 ResourceFragment, 2
        // FMFragment, 3 MyCenterFragment.
        fragments.add(new HomePagerFragment(activity));
        fragments.add(new ResourceFragment(activity));
        fragments.add(new FMFragment(activity));
        fragments.add(new MyCenterFragment(activity));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed to match the four fragments added in the constructor, so adding or removing a page
        // means changing both places.
        return 4;
    }
}
