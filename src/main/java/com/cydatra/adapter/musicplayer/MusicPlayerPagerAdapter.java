/*
 * Supplies the three pages of the player's ViewPager from a list filled once at construction.
 * getItem returns the stored instance for the given position, and getCount reports the list size,
 * so the two always agree.
 */
package com.cydatra.adapter.musicplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydatra.fragment.musicplayer.MusicPlayerLeftListFragment;
import com.cydatra.fragment.musicplayer.MusicPlayerMiddleCoverFragment;
import com.cydatra.fragment.musicplayer.MusicPlayerRightLrcFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器的三页：0 播放列表，1 封面，2 字幕。
 * Fragments are built once in the constructor and kept, so getItem always hands back the same
 * instance for a position (the player sets arguments on and reads the view of what it returns).
 */
public class MusicPlayerPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Indexed by page position; any position outside 0 to 2 makes get throw
	 * IndexOutOfBoundsException.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();

	public MusicPlayerPagerAdapter(FragmentManager fm) {
		super(fm);
		// The add order fixes the page order: 0 list, 1 cover, 2 subtitles.
		fragments.add(new MusicPlayerLeftListFragment());
		fragments.add(new MusicPlayerMiddleCoverFragment());
		fragments.add(new MusicPlayerRightLrcFragment());
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter may call getItem again for a page whose fragment it released
		// earlier; the same kept instance is then returned instead of a new one.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// Must match the number of fragments added in the constructor.
		return fragments.size();
	}
}
