/*
 * Builds the "me" page: device rows for the current monitor, plus about, change password and
 * logout. A device row is shown only when the monitor's matching flag is non-zero.
 * showMonitorItems runs once in onCreateView and again from MainActivity whenever the monitor
 * changes. The password and logout rows act through getCommandLinker, so the host activity opens
 * the password page or leaves for login.
 */
package cn.com.brilabex.wewatt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;

/**
 * MeFragment
 * 
 * <pre>
 * 我的页面代码: 当前监测点的设备入口, 修改密码, 关于与退出
 * </pre>
 * 
 */
public class MeFragment extends BaseFragment {

    /**
     * These stay null until onCreateView runs, which is why showMonitorItems checks them.
     */
    private View mLytHarmonics = null;
    private View mLytES = null;
    private View mLytCompressor = null;
    private View mLytChillerControl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);

        mLytHarmonics = rootView.findViewById(R.id.LayoutHarmonics);
        mLytES = rootView.findViewById(R.id.LayoutES);
        mLytCompressor = rootView.findViewById(R.id.LayoutCompressor);
        mLytChillerControl = rootView.findViewById(R.id.LayoutChillerControl);

        setupListeners(rootView);
        showMonitorItems();

        return rootView;
    }

    /**
     * Shows only the device rows that the current monitor has.
     */
    public void showMonitorItems() {
        Monitor monitor = DataManager.getInstance().getCurrentMonitor();
        // Returns early if the view is not built yet or there is no monitor. Only mLytHarmonics is
        // checked because onCreateView sets all four together.
        if (mLytHarmonics == null || monitor == null) {
            return;
        }
        // Each flag is an int: 0 hides the row, and any other value shows it.
        mLytHarmonics.setVisibility(monitor.hasHarmonics != 0 ? View.VISIBLE : View.GONE);
        mLytES.setVisibility(monitor.hasES != 0 ? View.VISIBLE : View.GONE);
        mLytCompressor.setVisibility(monitor.hasCompressor != 0 ? View.VISIBLE : View.GONE);
        mLytChillerControl.setVisibility(monitor.isChillerControlled != 0 ? View.VISIBLE : View.GONE);
    }

    private void setupListeners(View rootView) {
        startOnClick(mLytHarmonics, HarmonicsActivity.class);
        startOnClick(mLytES, ESActivity.class);
        startOnClick(mLytCompressor, CompressorActivity.class);
        startOnClick(mLytChillerControl, ChillerActivity.class);
        startOnClick(rootView.findViewById(R.id.LayoutAboutWeWatt), AboutActivity.class);

        rootView.findViewById(R.id.LayoutModifyPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommandLinker().startModifyPasswordPageForResult();
            }
        });

        rootView.findViewById(R.id.LayoutLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommandLinker().logout();
            }
        });
    }

    /**
     * Each click builds an explicit intent from the host activity to the given screen, so a row
     * never needs its own listener class.
     */
    private void startOnClick(View row, final Class<?> activityClass) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), activityClass);
                startActivity(intent);
            }
        });
    }
}
