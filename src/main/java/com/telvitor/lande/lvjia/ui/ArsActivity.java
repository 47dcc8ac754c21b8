/*
 * Shows a two-page pager next to a radio group that mirror each other: checking a radio button
 * moves the pager, and swiping the pager checks the matching button. Page 0 pairs with the tips
 * button and page 1 with the history button. Reaching page 1 also asks the adapter's history
 * fragment to update. Back, by arrow or by key, just finishes the activity.
 */
package com.telvitor.lande.lvjia.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.adapter.ArsFragmentPagerAdapter;
import com.telvitor.lande.lvjia.fragment.ArsHistoryFragment;
import com.telvitor.lande.lvjia.view.MyViewPager;

public class ArsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
	
	private RadioGroup mRadioGroup;
	
	private MyViewPager mViewPager;
	
	private ArsFragmentPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_ars);
		
		initView();
	}

	private void initView(){
		
		((ImageView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mAdapter = new ArsFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager = (MyViewPager)findViewById(R.id.ars_viewpager);
		mViewPager.setAdapter(mAdapter);
		// Both listeners are this activity, so each widget updates the other, and the round trip
		// stops once both sides already show the same page.
		mViewPager.setOnPageChangeListener(this);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.ars_radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
            // Returning true consumes the back key, so the default key handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		switch (checkedId) {
		case R.id.ars_radio_tips:
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.ars_radio_history:
			mViewPager.setCurrentItem(1, true);
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// check() fires onCheckedChanged, which asks for the page already shown, so the pager
			// and radio group do not keep calling each other.
			mRadioGroup.check(R.id.ars_radio_tips);
			break;
		case 1:
			mRadioGroup.check(R.id.ars_radio_history);
			((ArsHistoryFragment)mAdapter.getItem(1)).update();
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
