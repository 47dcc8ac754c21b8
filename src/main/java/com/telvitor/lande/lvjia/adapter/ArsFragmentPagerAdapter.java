package com.telvitor.lande.lvjia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telvitor.lande.lvjia.fragment.ArsHistoryFragment;
import com.telvitor.lande.lvjia.fragment.ArsTipsFragment;

/**
 * The two ARS pages: 0 the tips, 1 the history. getItem returns the fragment the pager shows,
 * also when the FragmentManager has restored it.
 */
public class ArsFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Pager position i is index i here: 0 tips, 1 history.
	 */
	private Fragment[] mFragments = { new ArsTipsFragment(), new ArsHistoryFragment() };

	public ArsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After a restore, the FragmentManager returns its own fragment instead of the one created
		// above. Storing it keeps getItem pointing at the fragment on screen.
		mFragments[position] = (Fragment) super.instantiateItem(container, position);
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
}
