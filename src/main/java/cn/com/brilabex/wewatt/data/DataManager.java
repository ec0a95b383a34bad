/*
 * Keeps the app's in-memory data in one lazily created shared instance: the logged-in user, a list
 * of users, and the selected monitor with its monthly, daily, realtime, bill and equipment
 * readings. Setters write into the current monitor or user and then post a runnable to a
 * main-looper handler that walks the matching listener list. As a result every listener callback
 * runs on the main thread and sees each field's value at the time the runnable runs, not when it
 * was posted. Lists that get replaced are emptied later on the main thread, behind any runnables
 * already queued. Monitor loading and refreshing, and reading and saving the user, go through
 * AsynLoader tasks; a flag lets only one monitor load run at a time and is cleared when that same
 * task reports completion.
 */
package cn.com.brilabex.wewatt.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import cn.com.brilabex.wewatt.CommandLinker;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.loader.LoadMonitorDataTask;
import cn.com.brilabex.wewatt.loader.ReadCurrentUserTask;
import cn.com.brilabex.wewatt.loader.SaveLoginedUserTask;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Application data manager.
 * <br/>
 * This manager manage all the output/input data by the application.
 */
public class DataManager
{
    /**
     * Single shared instance; created by the first getInstance call and dropped by
     * destoryInstance.
     */
    private static DataManager sInstance = null;

    // Data
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Logged-in user; set by setCurrentUser or by autoLogin when a stored user is read; the
     * user-based getters return null or zero while it is unset.
     */
    private User mCurrentUser = null;

    /**
     * Selected monitor; each monitor-data setter writes into this object, and skips its store
     * while it is null.
     */
    private Monitor mCurrentMonitor = null;
    /**
     * Starts empty rather than null, so setUserList and clear can work on it before any list is
     * stored; recycle sets it to null.
     */
    private List<User> mUserList = new LinkedList<>();

    // Monitor
    private boolean mIsLoadingMonitorData = false;

    // Listeners
    private List<OnMonitorDataChangedListener> mOnMonitorDataChangedListeners = null;
    /**
     * Each listener list stays null until its first register call creates it, which is why the
     * unregister methods and the notifying runnables check for null first.
     */
    private List<OnBillChangedListener> mOnBillChangedListeners = null;
    private List<OnNotificationChangedListener> mOnNotificationChangedListeners = null;
    private List<OnChillerDataChangedListener> mOnChillerDataChangedListener = null;
    private List<OnESDataChangedListener> mOnESDataChangedListener = null;
    private List<OnHarmonicsDataChangedListener> mOnHarmonicsDataChangedListener = null;
    private List<OnCompressorDataChangedListener> mOnCompressorDataChangedListener = null;

    /**
     * Private, so the instance can only come from getInstance.
     */
    private DataManager()
    {
    }

    /**
     * Returns the same object on every call until destoryInstance drops it; the next call after
     * that builds a fresh, empty manager.
     */
    public static DataManager getInstance()
    {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * Releases the held data through recycle and forgets the instance, so a later getInstance
     * starts from scratch.
     */
    public static void destoryInstance()
    {
        if (sInstance != null) {
            sInstance.recycle();
            sInstance = null;
        }
    }

    /**
     * Clears the user, monitor and user list before dropping them and nulls the handler; listener
     * lists are not touched here.
     */
    private void recycle()
    {
        mMainThreadHandler = null;

        if (mCurrentUser != null) {
            mCurrentUser.clear();
            mCurrentUser = null;
        }
        if (mCurrentMonitor != null) {
            mCurrentMonitor.clear();
            mCurrentMonitor = null;
        }

        if (mUserList != null) {
            mUserList.clear();
            mUserList = null;
        }
    }

    /**
     * Creates the list on first use and skips a listener already present (compared with equals),
     * so registering twice still yields one callback per change; the other register methods follow
     * the same pattern.
     */
    public final void registerOnMonitorDataChangedListener(OnMonitorDataChangedListener listener)
    {
        if (mOnMonitorDataChangedListeners == null) {
            mOnMonitorDataChangedListeners = new LinkedList<>();
        }
        if (!mOnMonitorDataChangedListeners.contains(listener)) {
            mOnMonitorDataChangedListeners.add(listener);
        }
    }

    public final void registerOnBillChangedListener(OnBillChangedListener listener)
    {
        if (mOnBillChangedListeners == null) {
            mOnBillChangedListeners = new LinkedList<>();
        }
        if (!mOnBillChangedListeners.contains(listener)) {
            mOnBillChangedListeners.add(listener);
        }
    }

    public final void registerOnNotificationChangedListener(OnNotificationChangedListener listener)
    {
        if (mOnNotificationChangedListeners == null) {
            mOnNotificationChangedListeners = new LinkedList<>();
        }
        if (!mOnNotificationChangedListeners.contains(listener)) {
            mOnNotificationChangedListeners.add(listener);
        }
    }

    public final void registerOnChillerDataChangedListener(OnChillerDataChangedListener listener)
    {
        if (mOnChillerDataChangedListener == null) {
            mOnChillerDataChangedListener = new LinkedList<>();
        }
        if (!mOnChillerDataChangedListener.contains(listener)) {
            mOnChillerDataChangedListener.add(listener);
        }
    }

    public final void registerOnESDataChangedListener(OnESDataChangedListener listener)
    {
        if (mOnESDataChangedListener == null) {
            mOnESDataChangedListener = new LinkedList<>();
        }
        if (!mOnESDataChangedListener.contains(listener)) {
            mOnESDataChangedListener.add(listener);
        }
    }

    public final void registerOnHarmonicsDataChangedListener(OnHarmonicsDataChangedListener listener)
    {
        if (mOnHarmonicsDataChangedListener == null) {
            mOnHarmonicsDataChangedListener = new LinkedList<>();
        }
        if (!mOnHarmonicsDataChangedListener.contains(listener)) {
            mOnHarmonicsDataChangedListener.add(listener);
        }
    }

    public final void registerOnCompressorDataChangedListener(OnCompressorDataChangedListener listener)
    {
        if (mOnCompressorDataChangedListener == null) {
            mOnCompressorDataChangedListener = new LinkedList<>();
        }
        if (!mOnCompressorDataChangedListener.contains(listener)) {
            mOnCompressorDataChangedListener.add(listener);
        }
    }

    /**
     * Removes the listener if present; does nothing when no listener of this kind was ever
     * registered.
     */
    public final void unregisterOnMonitorDataChangedListener(OnMonitorDataChangedListener listener)
    {
        if (mOnMonitorDataChangedListeners != null) {
            mOnMonitorDataChangedListeners.remove(listener);
        }
    }

    public final void unregisterOnBillChangedListener(OnBillChangedListener listener)
    {
        if (mOnBillChangedListeners != null) {
            mOnBillChangedListeners.remove(listener);
        }
    }

    public final void unregisterOnNotificationChangedListener(OnNotificationChangedListener listener)
    {
        if (mOnNotificationChangedListeners != null) {
            mOnNotificationChangedListeners.remove(listener);
        }
    }

    public final void unregisterOnChillerDataChangedListenerr(OnChillerDataChangedListener listener)
    {
        if (mOnChillerDataChangedListener != null) {
            mOnChillerDataChangedListener.remove(listener);
        }
    }

    public final void unregisterOnESDataChangedListenerr(OnESDataChangedListener listener)
    {
        if (mOnESDataChangedListener != null) {
            mOnESDataChangedListener.remove(listener);
        }
    }

    public final void unregisterOnHarmonicsDataChangedListenerr(OnHarmonicsDataChangedListener listener)
    {
        if (mOnHarmonicsDataChangedListener != null) {
            mOnHarmonicsDataChangedListener.remove(listener);
        }
    }

    public final void unregisterOnCompressorDataChangedListenerr(OnCompressorDataChangedListener listener)
    {
        if (mOnCompressorDataChangedListener != null) {
            mOnCompressorDataChangedListener.remove(listener);
        }
    }

    /**
     * Empties the monitor, bill and notification listener lists, and clears each stored user
     * before emptying the user list; the chiller, ES, harmonics and compressor lists and the
     * current user and monitor stay as they are.
     */
    public final void clear()
    {
        if (mOnMonitorDataChangedListeners != null) {
            mOnMonitorDataChangedListeners.clear();
        }
        if (mOnBillChangedListeners != null) {
            mOnBillChangedListeners.clear();
        }
        if (mOnNotificationChangedListeners != null) {
            mOnNotificationChangedListeners.clear();
        }

        if (mUserList != null) {
            Iterator<User> itr = mUserList.iterator();
            while (itr.hasNext()) {
                itr.next().clear();
            }
            mUserList.clear();
        }
    }

    /**
     * Returns a clone, so the caller can read or change the counts without touching the user's own
     * array; null when there is no user or no counts.
     */
    public SparseIntArray getUnreadNotificationCount()
    {
        if (mCurrentUser != null && mCurrentUser.unreadNotificationCount != null) {
            return mCurrentUser.unreadNotificationCount.clone();
        }
        return null;
    }

    /**
     * Set the current user.
     *
     * @param user
     */
    public final void setCurrentUser(User user)
    {
        mCurrentUser = user;
    }

    /**
     * Get the current logined user.
     *
     * @return User
     */
    public final User getCurrentUser()
    {
        return mCurrentUser;
    }

    /**
     * Set the current monitor monitored by the current user.
     *
     * @param monitor
     */
    public final void setCurrentMonitor(Monitor monitor)
    {
        // Pending notification runnables read this field when they run, so any that were posted
        // for the previous monitor will report the new one.
        mCurrentMonitor = monitor;
    }

    /**
     * Get the current selected or monitored monitor.
     *
     * @return Monitor
     */
    public Monitor getCurrentMonitor()
    {
        return mCurrentMonitor;
    }

    /**
     * Store the users list.
     *
     * @param userList
     */
    public final void setUserList(List<User> userList)
    {
        // The previous list is emptied before the reference is replaced, so anyone still holding
        // it sees an empty list.
        mUserList.clear();
        mUserList = new LinkedList<>(userList); // Copies a new list.
    }

    /**
     * Set the current user's monitors list.
     *
     * @param monitorList
     */
    public final void setCurrentUserMonitorList(List<Monitor> monitorList)
    {
        // A current user must be set beforehand; copying keeps later changes to the caller's list
        // out of the user's list.
        mCurrentUser.monitorList = new LinkedList<>(monitorList); // Copies a new list.
    }

    /**
     * Get the current user's monitors list.
     *
     * @return List<Monitor>
     */
    public final List<Monitor> getCurrentUserMonitorList()
    {
        // Returns the user's own list, not a copy, so changes the caller makes show up here too.
        return (mCurrentUser != null)
                ? mCurrentUser.monitorList : null;
    }

    /**
     * Get the number of monitors that current user managed.
     *
     * @return int
     */
    public final int getCurrentUserMonitorCount()
    {
        // Zero both when there is no user and when the user has no list yet.
        return (mCurrentUser != null && mCurrentUser.monitorList != null)
            ? mCurrentUser.monitorList.size() : 0;
    }

    /**
     * Get the monthly charge data point series monitored by the current monitor.
     *
     * @return List<MonthlyChargeData>
     */
    public List<MonthlyChargeData> getMonthlyChargeDateSet()
    {
        // This is the list setHistoricalBills stored, already reversed into descending order; the
        // current month's bill is kept separately and is not in it.
        return (mCurrentMonitor != null) ?
            mCurrentMonitor.historicalMonthlyChargeBills : null;
    }

    /**
     * Merge and get monitored monthly data by the current monitor.
     *
     * @return List<MonthlyMonitorData>
     */
    public List<MonthlyMonitorData> getMonthlyMonitorDateSet()
    {
        // Builds a new list on each call: the current month's data (if any) at index 0, then the
        // historical entries in their stored order. With current-month data and three historical
        // months the result has four items, with the current month at 0. With neither set it is an
        // empty list; it is null only when there is no current monitor.
        if (mCurrentMonitor == null) {
            return null;
        }
        List<MonthlyMonitorData> mergeMonitorList = new LinkedList<>();
        if (mCurrentMonitor.monthlyMonitorData != null) {
            mergeMonitorList.add(mCurrentMonitor.monthlyMonitorData);
        }
        if (mCurrentMonitor.historicalMonthlyMonitorData != null) {
            mergeMonitorList.addAll(mCurrentMonitor.historicalMonthlyMonitorData);
        }
        return mergeMonitorList;
    }

    /**
     * Set and update the current month charge bill for current monitor and notify the bill listeners.
     *
     * @param bill
     */
    public void setCurrentMonitorMonthlyBills(MonthlyChargeData bill)
    {
        // A null bill is ignored and nothing is posted.
        if (bill == null) {
            return;
        }
        if (mCurrentMonitor != null) {
            mCurrentMonitor.monthlyChargeBill = bill;
        }

        // Listeners always run on the main thread. The post happens even when there is no current
        // monitor; the runnable reads mCurrentMonitor.monthlyChargeBill, so without a current
        // monitor at run time nothing is announced.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                // Fields are read when this runs, not when it was posted, so if two bills are set
                // before the main thread gets here, both runs report the second bill.
                if (mOnBillChangedListeners != null && mCurrentMonitor != null) {
                    Iterator<OnBillChangedListener> itr = mOnBillChangedListeners.iterator();
                    while (itr.hasNext()) {
                        itr.next().onCurrentMonthBillChanged(mCurrentMonitor,
                            mCurrentMonitor.monthlyChargeBill);
                    }
                }
            }
        });
    }

    /**
     * Set history monthly charge bills for current monitor.
     *
     * @param bills
     */
    public void setHistoricalBills(List<MonthlyChargeData> bills)
    {
        // A null list leaves the stored bills unchanged and posts nothing.
        if (bills == null) {
            return;
        }
        if (mCurrentMonitor != null) {
            if (mCurrentMonitor.historicalMonthlyChargeBills != null) {
                // The old list is emptied later on the main thread, after the new list below has
                // been stored, so a screen drawing from it is not cleared mid-draw; holders of the
                // old list see it empty afterwards.
                clearOnMainThread(mCurrentMonitor.historicalMonthlyChargeBills);
            }
            // Sorts the caller's list in place by the elements' natural order and then reverses
            // it: elements ordered A<B<C that arrive as [B, A, C] become [A, B, C] and are stored
            // as [C, B, A]. The caller's own list is stored, not a copy.
            Collections.sort(bills);
            Collections.reverse(bills); // Reverses current array to set the dates descending order.
            mCurrentMonitor.historicalMonthlyChargeBills = bills;
        }

        // Posted whether or not a current monitor exists; the runnable reads the monitor's field
        // when it runs, and announces nothing without a current monitor at that time.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (mOnBillChangedListeners != null && mCurrentMonitor != null) {
                    Iterator<OnBillChangedListener> itr = mOnBillChangedListeners.iterator();
                    while (itr.hasNext()) {
                        itr.next().onHistoricalMonthlyBillsChanged(mCurrentMonitor,
                            mCurrentMonitor.historicalMonthlyChargeBills);
                    }
                }
            }
        });
    }

    /**
     * Set current month monitor data for current monitor.
     *
     * @param currentMonthMonitorData
     */
    public void setCurrentMonitorData(MonthlyMonitorData currentMonthMonitorData)
    {
        // Null is stored as given; getMonthlyMonitorDateSet then leaves the current month out.
        if (mCurrentMonitor != null) {
            mCurrentMonitor.monthlyMonitorData = currentMonthMonitorData;
        }

        // Each listener gets two callbacks, current month first and then the merged monthly set,
        // in that order; none without a current monitor when the post runs.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (mOnMonitorDataChangedListeners != null && mCurrentMonitor != null) {
                    Iterator<OnMonitorDataChangedListener> itr = mOnMonitorDataChangedListeners.iterator();
                    while (itr.hasNext()) {
                        OnMonitorDataChangedListener listener = itr.next();
                        listener.onMonitorCurrentMonthDataChanged(mCurrentMonitor,
                            mCurrentMonitor.monthlyMonitorData);
                        // The merged list is rebuilt for each listener, so each listener receives
                        // its own list object.
                        listener.onMonitorHistoricalMonthlyMonitorDataChanged(mCurrentMonitor,
                            getMonthlyMonitorDateSet());
                    }
                }
            }
        });
    }

    /**
     * Set history monthly monitor data for current monitor.
     *
     * @param dataList
     */
    public void setHistoricalMonitorData(List<MonthlyMonitorData> dataList)
    {
        if (mCurrentMonitor != null) {
            // Null or empty lists skip sorting and are stored as they are; otherwise the caller's
            // list is put in descending order in place, the same way as the bills.
            if (dataList != null && dataList.size() > 0) {
                Collections.sort(dataList);
                Collections.reverse(dataList); // Reverses current array to set the dates descending order.
            }
            mCurrentMonitor.historicalMonthlyMonitorData = dataList;
        }

        // This runnable has no current-monitor check; without a monitor, listeners receive a null
        // monitor and a null list from getMonthlyMonitorDateSet.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (mOnMonitorDataChangedListeners != null) {
                    Iterator<OnMonitorDataChangedListener> itr = mOnMonitorDataChangedListeners.iterator();
                    while (itr.hasNext()) {
                        itr.next().onMonitorHistoricalMonthlyMonitorDataChanged(mCurrentMonitor,
                            getMonthlyMonitorDateSet());
                    }
                }
            }
        });
    }

    /**
     * Set current daily monitor data for current monitor.
     *
     * @param monitorData
     */
    public void setCurrentDailyMonitorData(DailyMonitorData monitorData)
    {
        // Unlike the monthly setters, nothing is posted when there is no current monitor.
        if (mCurrentMonitor != null) {
            mCurrentMonitor.dailyMonitorData = monitorData;
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (mOnMonitorDataChangedListeners != null) {
                        Iterator<OnMonitorDataChangedListener> itr = mOnMonitorDataChangedListeners.iterator();
                        while (itr.hasNext()) {
                            itr.next().onMonitorCurrentDayDataChanged(mCurrentMonitor,
                                mCurrentMonitor.dailyMonitorData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Set history monitored daily monitor data list for current monitor.
     *
     * @param monitorDataList
     */
    public void setHistoricalDailyMonitorData(List<DailyMonitorData> monitorDataList)
    {
        if (mCurrentMonitor != null) {
            // Needs the monitor's historical daily list to exist and a non-null argument, since
            // addAll of null throws. The existing list object is refilled rather than replaced, so
            // callers holding it from getHistoricalMonitorDailyMonitorData see the new contents.
            mCurrentMonitor.historicalDailyMonitorData.clear();
            mCurrentMonitor.historicalDailyMonitorData.addAll(monitorDataList);

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (mOnMonitorDataChangedListeners != null) {
                        Iterator<OnMonitorDataChangedListener> itr = mOnMonitorDataChangedListeners.iterator();
                        while (itr.hasNext()) {
                            itr.next().onMonitorHistoricalDailyMonitorDataChanged(mCurrentMonitor,
                                mCurrentMonitor.historicalDailyMonitorData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Get the history monitored daily monitor data by the current monitor.
     *
     * @return List<DailyMonitorData>
     */
    public List<DailyMonitorData> getHistoricalMonitorDailyMonitorData()
    {
        // Returns the monitor's own list, which setHistoricalDailyMonitorData empties and refills
        // in place.
        return (mCurrentMonitor == null) ? null : mCurrentMonitor.historicalDailyMonitorData;
    }

    /**
     * Get the current monitored daily monitor data by the current monitor.
     *
     * @return DailyMonitorData
     */
    public DailyMonitorData getCurrentDailyMonitorData()
    {
        return (mCurrentMonitor == null) ? null : mCurrentMonitor.dailyMonitorData;
    }

    /**
     * Get the realtime data point series monitored by the current monitor.
     *
     * @return List<RealtimeData>
     */
    public List<DailyMonitorData.RealtimeData> getDailyRealtimePointSet()
    {
        // Null both when there is no monitor and when the monitor has no daily data.
        return (mCurrentMonitor != null && mCurrentMonitor.dailyMonitorData != null)
            ? mCurrentMonitor.dailyMonitorData.realtimeData
            : null;
    }

    /**
     * Empties a replaced list on the main thread, so no screen is reading or drawing from it then.
     */
    private void clearOnMainThread(final List<?> unusedList)
    {
        // Posting puts the clear behind any runnables already queued, so notifications posted
        // earlier still run before the list is emptied.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                unusedList.clear();
            }
        });
    }

    /**
     * Set the realtime data point series monitored by the current monitor and clear the previous realtime data point set.
     *
     * @param realtimeMonitorDataList
     */
    public void setDailyRealtimePointSet(List<DailyMonitorData.RealtimeData> realtimeMonitorDataList)
    {
        if (mCurrentMonitor != null) {
            // The monitor's daily data must be set. The old point list is kept aside so it can be
            // emptied after the new one is stored.
            List<DailyMonitorData.RealtimeData> unusedRealtimeDataPoints = mCurrentMonitor.dailyMonitorData.realtimeData;
            mCurrentMonitor.dailyMonitorData.realtimeData = realtimeMonitorDataList;
            if (unusedRealtimeDataPoints != null) {
                // Posted before the notification below, so on the main thread the old list is
                // emptied first and listeners then receive the new list.
                clearOnMainThread(unusedRealtimeDataPoints);
            }

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (mOnMonitorDataChangedListeners != null) {
                        Iterator<OnMonitorDataChangedListener> itr = mOnMonitorDataChangedListeners.iterator();
                        while (itr.hasNext()) {
                            itr.next().onMonitorRealtimeDailyMonitorDataChanged(mCurrentMonitor,
                                mCurrentMonitor.dailyMonitorData.realtimeData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Set and update the current chiller data for current monitor.
     *
     * @param chillerData
     */
    public void setCurrentChillerData(ChillerData chillerData)
    {
        if (mCurrentMonitor != null) {
            // Each equipment setter (chiller, ES, harmonics, compressor) stores the value and
            // notifies its own listener list only when a monitor is selected; a null value is
            // stored and passed on as it is.
            mCurrentMonitor.chillerData = chillerData;
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (mOnChillerDataChangedListener != null) {
                        Iterator<OnChillerDataChangedListener> itr = mOnChillerDataChangedListener.iterator();
                        while (itr.hasNext()) {
                            itr.next().onChillerDataChanged(mCurrentMonitor,
                                mCurrentMonitor.chillerData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Get the current monitored chiller data by the current monitor.
     *
     * @return ChillerData
     */
    public ChillerData getCurrentChillerData()
    {
        return (mCurrentMonitor == null) ? null :
            mCurrentMonitor.chillerData;
    }

    /**
     * Set and update the current ES data for current monitor.
     *
     * @param esData
     */
    public void setCurrentESData(ESData esData)
    {
        if (mCurrentMonitor != null) {
            mCurrentMonitor.esData = esData;
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (mOnESDataChangedListener != null) {
                        Iterator<OnESDataChangedListener> itr = mOnESDataChangedListener.iterator();
                        while (itr.hasNext()) {
                            itr.next().onESDataChanged(mCurrentMonitor,
                                mCurrentMonitor.esData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Get the current monitored ES data by the current monitor.
     *
     * @return ESData
     */
    public ESData getCurrentESData()
    {
        return (mCurrentMonitor == null) ? null :
            mCurrentMonitor.esData;
    }

    /**
     * Set and update the current harmonics data for current monitor.
     *
     * @param harmonicsData
     */
    public void setCurrentHarmonicsData(HarmonicsData harmonicsData)
    {
        if (mCurrentMonitor != null) {
            mCurrentMonitor.harmonicsData = harmonicsData;
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (mOnHarmonicsDataChangedListener != null) {
                        Iterator<OnHarmonicsDataChangedListener> itr = mOnHarmonicsDataChangedListener.iterator();
                        while (itr.hasNext()) {
                            itr.next().onHarmonicsDataChanged(mCurrentMonitor,
                                mCurrentMonitor.harmonicsData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Get the current monitored harmonics data by the current monitor.
     *
     * @return HarmonicsData
     */
    public HarmonicsData getCurrentHarmonicsData()
    {
        return (mCurrentMonitor == null) ? null :
            mCurrentMonitor.harmonicsData;
    }

    /**
     * Set the current compressor data for current monitor.
     *
     * @param compressorData
     */
    public void setCurrentCompressorData(CompressorData compressorData)
    {
        if (mCurrentMonitor != null) {
            mCurrentMonitor.compressorData = compressorData;
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (mOnCompressorDataChangedListener != null) {
                        Iterator<OnCompressorDataChangedListener> itr = mOnCompressorDataChangedListener.iterator();
                        while (itr.hasNext()) {
                            itr.next().onCompressorDataChanged(mCurrentMonitor,
                                mCurrentMonitor.compressorData);
                        }
                    }
                }
            });
        }
    }

    /**
     * Get the current compressor data by the current monitor.
     *
     * @return CompressorData
     */
    public CompressorData getCurrentCompressorData()
    {
        return (mCurrentMonitor == null) ? null :
            mCurrentMonitor.compressorData;
    }

    /**
     * Set the unread notifications count for the current user.
     *
     * @param unreadNotificationsCount
     */
    public void setUnreadNotificationCount(SparseIntArray unreadNotificationsCount)
    {
        // Without a current user the counts are dropped, but listeners are still notified.
        if (mCurrentUser != null) {
            mCurrentUser.unreadNotificationCount = unreadNotificationsCount;
        }

        notifyNotificationsChanged();
    }

    /**
     * Notify the registered listeners that the notifications changed.
     */
    public void notifyNotificationsChanged()
    {
        // Callbacks carry no data; listeners read the counts through getUnreadNotificationCount,
        // which gives them a copy.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (mOnNotificationChangedListeners != null) {
                    Iterator<OnNotificationChangedListener> itr = mOnNotificationChangedListeners.iterator();
                    while (itr.hasNext()) {
                        itr.next().onNotificationChanged();
                    }
                }
            }
        });
    }

    public void saveCurrentUserToDatabase(Context context)
    {
        // Passes the current user as it is at this moment, null included; the save runs as an
        // ordered AsynLoader task.
        SaveLoginedUserTask task = new SaveLoginedUserTask(context, mCurrentUser);
        AsynLoader.getInstace().submitOrderTask(task);
    }

    public void autoLogin(Context context)
    {
        // The user is set only when one was read; a null result keeps whatever current user is
        // already set.
        ReadCurrentUserTask task = new ReadCurrentUserTask(context, new ReadCurrentUserTask.OnCurrentUserReadListener() {
            @Override
            public void onCurrentUserReaded(User user)
            {
                if (user != null) {
                    setCurrentUser(user);
                }
            }
        });
        // No completion listener is attached; the read callback alone decides whether the current
        // user changes.
        AsynLoader.getInstace().submitOrderTask(task);
    }

    /**
     * Returns false and starts nothing while an earlier load or refresh is still running.
     * Otherwise it tells the linker a refresh started, submits the task and returns true.
     */
    public boolean loadMonitor(final CommandLinker linker, Context context,
        Monitor monitor)
    {
        // The same flag guards refreshMonitor, so a load and a refresh can't run at the same time.
        if (mIsLoadingMonitorData) {
            return false;
        }
        if (linker != null) {
            linker.onRefreshStart();
        }

        // Built with the user that is current now, not the one current when the task runs.
        LoadMonitorDataTask task = new LoadMonitorDataTask(context, mCurrentUser, monitor);
        task.setOnTaskCompletedListener(new AsynLoader.Task.OnTaskCompletedListener() {
            // Captured so the completion callback can tell its own task apart from others by
            // identity.
            private final LoadMonitorDataTask mOrignalTask;
            {
                mOrignalTask = task;
            }

            @Override
            public void onTaskCompleted(AsynLoader.Task finishedTask)
            {
                // Only this task's completion clears the flag and ends the linker's refresh state.
                if (mOrignalTask == finishedTask) {
                    mIsLoadingMonitorData = false;
                    if (linker != null) {
                        linker.onRefreshStop();
                    }
                }
            }
        });
        task.setOnLoadStateChangedListener(new LoadMonitorDataTask.OnLoadStateChangedListener() {
            @Override
            public void onLoadStateChanged(int loadStateCode)
            {
                if (linker != null) {
                    // Passes each load-state code on to the linker unchanged.
                    linker.onRefreshChanged(loadStateCode);
                }
            }
        });
        AsynLoader.getInstace().submitOrderTask(task);

        // Set only after submitting; the completion callback above is what clears it again.
        mIsLoadingMonitorData = true;

        return true;
    }

    public boolean refreshMonitor(final CommandLinker linker, Context context,
        Monitor monitor)
    {
        if (mIsLoadingMonitorData) {
            return false;
        }
        if (linker != null) {
            linker.onRefreshStart();
        }

        // Same as loadMonitor except that the task gets an extra true argument; the flag handling
        // and linker calls are identical.
        LoadMonitorDataTask task = new LoadMonitorDataTask(context, mCurrentUser, monitor, true);
        task.setOnTaskCompletedListener(new AsynLoader.Task.OnTaskCompletedListener() {
            private final LoadMonitorDataTask mOrignalTask;
            {
                mOrignalTask = task;
            }

            @Override
            public void onTaskCompleted(AsynLoader.Task finishedTask)
            {
                if (mOrignalTask == finishedTask) {
                    mIsLoadingMonitorData = false;
                    if (linker != null) {
                        linker.onRefreshStop();
                    }
                }
            }
        });
        task.setOnLoadStateChangedListener(new LoadMonitorDataTask.OnLoadStateChangedListener() {
            @Override
            public void onLoadStateChanged(int loadStateCode)
            {
                if (linker != null) {
                    linker.onRefreshChanged(loadStateCode);
                }
            }
        });
        AsynLoader.getInstace().submitOrderTask(task);

        mIsLoadingMonitorData = true;

        return true;
    }
}
