/*
 * Hosts a two-page ViewPager for vehicle condition: page 0 is a VcFragment, and page 1 is a
 * VcScannedFragment built from the last examine status and time that SharedPreferencesUtil
 * returns. The pager, page list, adapter, preference helper and cached values are static, so they
 * hold whatever the most recently created instance set up. The static setCurrentFragment lets
 * other fragments switch pages. onCreate must run before onCreateView, because the adapter reads
 * the list, and both must run before setCurrentFragment, which replaces page 1 and notifies the
 * adapter before scrolling.
 */
package com.telvitor.lande.lvjia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvitor.lande.lvjia.R;
import com.telvitor.lande.lvjia.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 车况评估
 */
public class VcBaseFragment extends Fragment {

    private static final String TAG = VcBaseFragment.class.getSimpleName();
    private static ViewPager mViewPager;
    private static List<Fragment> mFragmentList;
    private static FragmentStatePagerAdapter mAdapter;
    private static String mPersLastExamineTime;
    private static int mPersLastStatus;
    private static SharedPreferencesUtil mSpu;

    public VcBaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentList = new ArrayList<Fragment>();
        mSpu = new SharedPreferencesUtil(getActivity().getApplicationContext());
        mPersLastStatus = mSpu.getLastStatus();
        mPersLastExamineTime = mSpu.getLastExamineTime();

        // 车况评估
        mFragmentList.add(new VcFragment());
        // With no stored examine time, page 1 is built with status 0, which VcScannedFragment
        // renders as the healthy state.
        if (mPersLastExamineTime != null) {
            // 车况已评估
            mFragmentList.add(VcScannedFragment.newInstance(mPersLastStatus));
        } else {
            // 车况未评估
            mFragmentList.add(VcScannedFragment.newInstance(0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vc_base, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.vc_viewpager);
        // 在Fragment中使用嵌套Fragment,必须用getChildFragmentManager
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                /*
                 * 当调用mAdapter.notifyDataSetChanged();时
                 * Fragment会执行"回调方法"[ getItemPosition ]
                 * 若mAdapter为POSITION_NONE,则Fragment从FragmentManager中移除,并销毁自己(destroy)
                 * 若mAdapter为POSITION_UNCHANGED,则Fragment所对应View重置,并刷新数据(不destroy)
                 */
                // 当返回值为POSITION_NONE(-2)时,表示Fragment已无效(obsoleted)
                String fgName =object.getClass().getSimpleName();
                // Only VcFragment keeps its page on notifyDataSetChanged. Any other page, here the
                // VcScannedFragment at index 1, is reported as gone, so the adapter calls getItem
                // again and shows the replacement put into the list.
                return fgName.equals("VcFragment")? POSITION_UNCHANGED : POSITION_NONE;
            }
        };
        mViewPager.setAdapter(mAdapter);

        return view;
    }

    /**
     * 刷新Fragment界面
     */
    public static void setCurrentFragment(int itemToShow) {
        // Page 0 needs no rebuild, so the pager only scrolls to it. For any other value the list
        // entry at that index is replaced, and with two pages only 1 is a usable index. The cached
        // time and status are re-read even when no examine time is stored, and in that case the
        // pager does not move.
        if (itemToShow == 0) {
            mViewPager.setCurrentItem(itemToShow, true);
        } else {
            mPersLastExamineTime = mSpu.getLastExamineTime();
            mPersLastStatus = mSpu.getLastStatus();
            // 判断评估结果是否有效,若无效则直接返回(默认当前车况界面)
            if (mPersLastExamineTime != null) {
                // 重置车况信息
                mFragmentList.set(itemToShow, VcScannedFragment.newInstance(mPersLastStatus));
                // 必须提前刷新Adapter(即"回调方法"getItemPosition())
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(itemToShow, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentList.clear();
    }
}
