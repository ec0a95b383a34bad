/*
 * Supplies the four main pages to a pager. Each page's fragment class is created by reflection the
 * first time it is asked for, given the shared CommandLinker, and kept in a cache, so later
 * requests for that position return the same instance. Page titles come from a fixed list in the
 * same order.
 */
package cn.com.brilabex.wewatt.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import cn.com.brilabex.wewatt.BaseFragment;
import cn.com.brilabex.wewatt.CommandLinker;
import cn.com.brilabex.wewatt.ElectricityBillsFragment;
import cn.com.brilabex.wewatt.MeFragment;
import cn.com.brilabex.wewatt.MonitorFragment;
import cn.com.brilabex.wewatt.NotificationsFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

	private String [] mFragmentNameList = new String [] {
		"电费", "监测", "告警", "我"
	};

	private CommandLinker mCommandLinker = null;
	private Class<?>[] mFragmentList = new Class<?>[] {
			ElectricityBillsFragment.class, MonitorFragment.class, NotificationsFragment.class, MeFragment.class
	};
	
	private Fragment [] mFragmentCacheList = new Fragment [mFragmentList.length];
	
    /**
     * These constants match the order of mFragmentList and mFragmentNameList.
     */
    public static final int IndexOfElectricityBillsFragment = 0;
    public static final int IndexOfMonitorFragment = 1;
    public static final int IndexOfNotificationsFragment = 2;
    public static final int IndexOfMeFragment = 3;
	
	public SectionsPagerAdapter(FragmentManager fm, CommandLinker commandLinker) {
		super(fm);
		mCommandLinker = commandLinker;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		try {
			if (mFragmentCacheList [position] == null){
				fragment = (BaseFragment)mFragmentList[position].newInstance();
				fragment.setCommandLinker(mCommandLinker);
				mFragmentCacheList [position] = fragment;
			} else
				fragment = (BaseFragment)mFragmentCacheList [position];
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mFragmentList.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFragmentNameList[position];
	}

}
