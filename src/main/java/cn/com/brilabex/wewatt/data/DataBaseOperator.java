/*
 * Wraps one writable SQLite handle for the app's local store of users, monthly bills, monthly
 * monitor data, today's realtime points and notifications. Most methods first call
 * checkDatabaseValid, build an SQL statement, and then either return a raw Cursor for the caller
 * to close or map rows into lists, category counts or last-record times. Bill, monitor-data and
 * realtime batches each run in one transaction, so a batch lands whole or not at all. Single-row
 * writes catch SQLException and carry on without reporting it. Numeric ids, times, levels and
 * categories are formatted into the SQL text, while strings and monitor ids are bound as
 * arguments.
 */
package cn.com.brilabex.wewatt.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import cn.com.brilabex.wewatt.utils.Debugger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance owns one handle. After close() the field is null and checkDatabaseValid does not
 * replace it, so the instance is finished once close() runs.
 */
public class DataBaseOperator {

    private static final String TAG = "DataBaseOperator";

    /**
     * Kept so that checkDatabaseValid can ask it for a new writable handle.
     */
    private DatabaseHelper mDBHelper = null;
    /**
     * The handle shared by every method. It is null only after close().
     */
    private SQLiteDatabase mDataBase = null;

    public DataBaseOperator(Context context) {
        mDBHelper = new DatabaseHelper(context);
        // The handle is opened once here and reused by every method until close().
        mDataBase = mDBHelper.getWritableDatabase();
    }

    public Cursor getUser(int userID) {
        // The int id is written into the SQL text. The cursor holds the six columns in this order,
        // and the caller must close it.
        String selectSql = String.format("SELECT UserID, CellPhone, Password,Name,Level,AccessKey FROM Users WHERE UserID = %s;", userID);
        checkDatabaseValid();

        Debugger.i(TAG, "[getUser] " + selectSql);
        return mDataBase.rawQuery(selectSql, null);
    }

    public Cursor getUser(String cellPhone) {
        // The cell phone is bound as an argument. The column order matches getUser(int), so
        // callers can read either cursor the same way.
        String selectSql = "SELECT UserID, CellPhone, Password,Name,Level,AccessKey FROM Users WHERE CellPhone = ?;";
        checkDatabaseValid();

        Debugger.i(TAG, "[getUser] " + selectSql);
        return mDataBase.rawQuery(selectSql, new String[]{String.valueOf(cellPhone)});
    }

    /**
     * Upserts keyed on CellPhone. A lookup picks updateUser when a row with the same number exists
     * (getCount() above 0) and insertUser when none does. A null user does nothing.
     */
    public void saveLoginedUser(User user) {
        if (user != null) {
            checkDatabaseValid();
            boolean shouldInsert = true;
            String selectUserIdSql = "SELECT UserID FROM Users WHERE CellPhone = ?;";
            Debugger.i(TAG, "[saveLoginedUser] " + selectUserIdSql);
            Cursor userCursor = mDataBase.rawQuery(selectUserIdSql, new String[]{String.valueOf(user.cellPhone)});
            if (userCursor != null && userCursor.getCount() != 0) {
                shouldInsert = false;
            }
            userCursor.close();
            if (shouldInsert) {
                insertUser(user);
            } else {
                updateUser(user);
            }
        }
    }

    /**
     * The lint suppression covers String.format without a Locale. The %d values for userID and
     * level use the default locale.
     */
    @SuppressLint("DefaultLocale")
    public void insertUser(User user) {
        // userID and level go into the text, and the four strings are bound in the order of the ?
        // marks. An SQLException is caught and dropped, so the caller cannot tell whether the row
        // was written.
        if (user != null) {
            checkDatabaseValid();
            // UserID, CellPhone, Password, Name, Level, AccessKey
            String insertUserSql = String.format(
                    "INSERT INTO Users(UserID, CellPhone, Password, Name, Level, AccessKey) VALUES (%d, ?, ?, ?, %d, ?);",
                    user.userID, user.level
            );
            Debugger.i(TAG, "[insertUser] " + insertUserSql);
            try {
                mDataBase.execSQL(insertUserSql,
                        new Object[]{user.cellPhone, user.password, user.name, user.accessKey});
            } catch (SQLException e) {
                // ugly solution here
            }
        }
    }

    /**
     * Deletes every Users row with this cell phone. No other field of user is read.
     */
    public void dropUser(User user) {
        if (user != null) {
            checkDatabaseValid();
            String dropUserSql = "DELETE FROM Users WHERE CellPhone = ?;";
            Debugger.i(TAG, "[dropUser] " + dropUserSql);
            try {
                mDataBase.execSQL(dropUserSql, new Object[]{user.cellPhone});
            } catch (SQLException e) {
                // ugly solution here
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public void updateUser(User user) {
        // CellPhone is the key. It appears only in the WHERE clause, so this overload cannot
        // change it, while UserID can change. The bind order is password, name and access key,
        // then the cell phone for WHERE.
        if (user != null) {
            checkDatabaseValid();
            // UserID, CellPhone, Password, Name, Level, AccessKey
            String updateUserSql = String.format(
                    "UPDATE Users SET UserID = %d, Password = ?, Name = ?, Level = %d, AccessKey = ? WHERE CellPhone = ?;",
                    user.userID, user.level
            );
            Debugger.i(TAG, "[updateUser] " + updateUserSql);
            try {
                mDataBase.execSQL(updateUserSql,
                        new Object[]{user.password, user.name, user.accessKey, user.cellPhone});
            } catch (SQLException e) {
                // ugly solution here
            }
        }
    }

    /**
     * Sets one column of the row found by the user's cell phone. field must be non-null, because
     * equals is called on it.
     */
    public void updateUser(User user, String field, String value) {

        if (user == null) {
            return;
        }
        checkDatabaseValid();
        boolean containChar = false;
        if (field.equals("CellPhone") || field.equals("Password") || field.equals("Name") || field.equals("AccessKey")) {
            containChar = true;
        }
        // Only the six Users column names pass. Any other field returns without a query, so the
        // name formatted into the SQL is always one of these six. containChar marks the text
        // columns, but both groups are then updated the same way, with value bound as a string.
        if (!containChar && !field.equals("UserID") && !field.equals("Level")) {
            return;
        }

        // the column name is one of the Users columns, the value is bound as an argument
        String updateUserSql = String.format(
                "UPDATE Users SET %s = ? WHERE CellPhone = ?;",
                field
        );
        // value fills the SET marker and the cell phone fills WHERE. Example: field "Level" with
        // value "3" runs UPDATE Users SET Level = ? WHERE CellPhone = ? with args {"3", cell
        // phone}. Updating CellPhone itself changes the key that later calls must use.
        Object[] bindArgs = new Object[]{value, user.cellPhone};
        Debugger.i(TAG, "[updateUser] " + updateUserSql);
        try {
            mDataBase.execSQL(updateUserSql, bindArgs);
        } catch (SQLException e) {
            // ugly solution here
        }
        return;
    }

    /**
     * Returns the same value as getHistoricalMonitorLastRecordTime: the newest MonitorData
     * OccurTime for the monitor.
     */
    public long getHistoricalBillsLastRecordTime(Monitor monitor) {
        return getHistoricalMonitorLastRecordTime(monitor);
    }

    public long getHistoricalMonitorLastRecordTime(Monitor monitor) {
        long lastRecordTime = 0;
        // An aggregate query yields one row even when the monitor has no rows, with MAX then NULL.
        // The 0 default is kept only if moveToFirst fails.
        String selectLastTimeSql = "SELECT MAX(OccurTime) FROM MonitorData WHERE BindMonitorID = ?";
        checkDatabaseValid();
        Debugger.i(TAG, "[getHistoricalMonitorLastRecordTime] " + selectLastTimeSql);
        Cursor cursor = mDataBase.rawQuery(selectLastTimeSql, new String[]{String.valueOf(monitor.monitorID)});
        if (cursor.moveToFirst()) {
            lastRecordTime = cursor.getLong(0);
            cursor.close();
        }
        return lastRecordTime;
    }

    /**
     * The same MAX lookup as for monitor data, run against the RealtimeMonitorData table.
     */
    public long getDailyRealtimeDataLastRecordTime(Monitor monitor) {
        long lastRecordTime = 0;
        String selectLastTimeSql = "SELECT MAX(OccurTime) FROM RealtimeMonitorData WHERE BindMonitorID = ?";
        checkDatabaseValid();
        Debugger.i(TAG, "[getDailyRealtimeDataLastRecordTime] " + selectLastTimeSql);
        Cursor cursor = mDataBase.rawQuery(selectLastTimeSql, new String[]{String.valueOf(monitor.monitorID)});
        if (cursor.moveToFirst()) {
            lastRecordTime = cursor.getLong(0);
            cursor.close();
        }
        return lastRecordTime;
    }

    public long getHistoricalNotificaitonLastRecordTime(User user) {
        long lastRecordTime = 0;
        // Filters by user rather than by monitor, with the user id written into the SQL text.
        String selectLastTimeSql = String.format("SELECT MAX(OccurTime) FROM Notifications WHERE BindUserID = %s", user.userID);
        checkDatabaseValid();
        Debugger.i(TAG, "[getHistoricalNotificaitonLastRecordTime] " + selectLastTimeSql);
        Cursor cursor = mDataBase.rawQuery(selectLastTimeSql, null);
        if (cursor.moveToFirst()) {
            lastRecordTime = cursor.getLong(0);
            cursor.close();
        }
        return lastRecordTime;
    }

    /**
     * Returns the monitor's bills whose OccurTime lies in the closed range from six calendar
     * months before lastHistoricalBillRecord up to that time.
     */
    public List<MonthlyChargeData> getHistoricalBills(Monitor monitor, long lastHistoricalBillRecord) {
        List<MonthlyChargeData> billList = null;
        // Calendar.getInstance uses the default time zone. add(MONTH, -6) keeps the day of month
        // and clamps it when the target month is shorter, so a record on day 31 gets a lower bound
        // on the last day of the month six months back.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.setTimeInMillis(lastHistoricalBillRecord);
        lastMonth.add(Calendar.MONTH, -6);
        long sixMonthBefore = lastMonth.getTimeInMillis();

        String selectHistoricalBills = String.format("SELECT OccurTime, TotalCharge, BasicCharge, AdjustmentCharge"
                        + ", YearCharge, SavedCharge, SavedCarbon, BindMonitorID FROM MonitorBills"
                        + " WHERE OccurTime >= %s AND OccurTime <= %s"
                        + " AND BindMonitorID = ?;",
                sixMonthBefore, lastHistoricalBillRecord
        );
        checkDatabaseValid();
        Debugger.i(TAG, "[getHistoricalBills] " + selectHistoricalBills);
        // monitorID is bound as a string. With no ORDER BY, the list follows SQLite's row order.
        Cursor cursor = mDataBase.rawQuery(selectHistoricalBills, new String[]{String.valueOf(monitor.monitorID)});
        if (cursor != null) {
            billList = new LinkedList<MonthlyChargeData>();
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT list: 0 is the time, 1 to 6 are the charge and
                // saving floats, and 7 is the monitor id.
                MonthlyChargeData data = new MonthlyChargeData();
                data.occurTime = cursor.getLong(0);
                data.totalCharge = cursor.getFloat(1);
                data.basicCharge = cursor.getFloat(2);
                data.adjustmentCharge = cursor.getFloat(3);
                data.yearCharge = cursor.getFloat(4);
                data.savedCharge = cursor.getFloat(5);
                data.savedCarbon = cursor.getFloat(6);
                data.monitorID = cursor.getString(7);
                Debugger.i(TAG, "getHistoricalBills" + data);
                billList.add(data);
            }
            cursor.close();
        }
        Debugger.i(TAG, "getHistoricalBills size" + billList.size());
        return billList;
    }

    /**
     * Returns false for a null or empty list without touching the database. With dropSame, every
     * MonitorBills row of the first element's monitor is deleted before the inserts. Old rows of
     * any other monitor in the list are kept while its new rows are added.
     */
    public boolean saveHistoricalBills(List<MonthlyChargeData> billList, boolean dropSame) {
        boolean ok = false;
        if (billList != null && billList.size() != 0) {
            checkDatabaseValid();
            // transaction, the delete included, so a failed batch keeps the old bills
            mDataBase.beginTransaction();
            // dropSame if necessary
            if (dropSame) {
                String deleteSameIdSql = "DELETE FROM MonitorBills WHERE BindMonitorID = ?;";
                Debugger.i(TAG, "[saveHistoricalBills] " + deleteSameIdSql);
                // A failed delete is logged and the inserts still run in the same transaction.
                try {
                    mDataBase.execSQL(deleteSameIdSql, new Object[]{billList.get(0).monitorID});
                } catch (SQLException e) {
                    Debugger.e(TAG, "[saveHistoricalBills] FAILED: " + deleteSameIdSql);
                    // ugly solution here
                }
            }
            try {
                for (MonthlyChargeData data : billList) {
                    // Positional INSERT: MonitorBills must hold OccurTime, the six charge and
                    // saving columns, then BindMonitorID, the order getHistoricalBills reads. A
                    // NaN float would print as the word NaN, which SQL does not read as a number,
                    // so it is written as 0. For example, totalCharge NaN with basicCharge 12.5
                    // gives "..., 0, 12.5, ...".
                    String insertSql = String
                            .format("INSERT INTO MonitorBills VALUES (%s, %s, %s, %s, %s, %s, %s, ?);",
                                    data.occurTime, Float.isNaN(data.totalCharge) ? 0 : data.totalCharge,
                                    Float.isNaN(data.basicCharge) ? 0 : data.basicCharge, Float.isNaN(data.adjustmentCharge) ? 0 : data.adjustmentCharge,
                                    Float.isNaN(data.yearCharge) ? 0 : data.yearCharge, Float.isNaN(data.savedCharge) ? 0 : data.savedCharge,
                                    Float.isNaN(data.savedCarbon) ? 0 : data.savedCarbon);
                    Debugger.e(TAG, "[saveHistoricalBills]: " + insertSql);
                    mDataBase.execSQL(insertSql, new Object[]{data.monitorID});
                }
                // Reached only when every insert succeeded. Any exception skips it, so
                // endTransaction rolls back the inserts and the delete together, and ok stays
                // false.
                mDataBase.setTransactionSuccessful();
                ok = true;
            } catch (Exception e) {
                ok = false;
                Debugger.e(TAG, "[saveHistoricalBills] Transaction FAILED: ");
            } finally {
                mDataBase.endTransaction();
            }
        }
        return ok;
    }

    /**
     * Uses the same six-month window as getHistoricalBills, over MonitorData. Returns null only if
     * rawQuery returns null, otherwise a list that may be empty.
     */
    public List<MonthlyMonitorData> getHistoricalMonitorData(Monitor monitor, long lastHistoricalMonitorDataRecord) {
        List<MonthlyMonitorData> monitorDataList = null;
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.setTimeInMillis(lastHistoricalMonitorDataRecord);
        lastMonth.add(Calendar.MONTH, -6);
        long sixMonthBefore = lastMonth.getTimeInMillis();

        String selectHistoricalMonitorData = String.format(
                "SELECT OccurTime, MaxDemand, MaxDemandTime, PlanedDemand"
                        + ", PowerFactor, ApprovedPowerFactor, BindMonitorID"
                        + " FROM MonitorData WHERE OccurTime >= %s AND OccurTime <= %s"
                        + " AND BindMonitorID = ?;",
                sixMonthBefore, lastHistoricalMonitorDataRecord
        );
        checkDatabaseValid();
        Debugger.i(TAG, "[getHistoricalMonitorData] " + selectHistoricalMonitorData);
        Cursor cursor = mDataBase.rawQuery(selectHistoricalMonitorData, new String[]{String.valueOf(monitor.monitorID)});
        if (cursor != null) {
            monitorDataList = new LinkedList<MonthlyMonitorData>();
            while (cursor.moveToNext()) {
                MonthlyMonitorData data = new MonthlyMonitorData();
                // Indexes follow the SELECT list. maxDemandTime is read as a long, and the demands
                // and power factors are read as floats.
                data.occurTime = cursor.getLong(0);
                data.maxDemand = cursor.getFloat(1);
                data.maxDemandTime = cursor.getLong(2);
                data.planedDemand = cursor.getFloat(3);
                data.powerFactor = cursor.getFloat(4);
                data.approvedPowerFactor = cursor.getFloat(5);
                data.monitorID = cursor.getString(6);
                monitorDataList.add(data);
            }
            cursor.close();
            return monitorDataList;
        }
        return monitorDataList;
    }

    /**
     * Same pattern as saveHistoricalBills, for MonitorData. The optional delete is keyed on the
     * first element's monitor and runs in the transaction with the inserts, all or nothing.
     */
    public boolean saveHistoricalMonitorData(List<MonthlyMonitorData> monitorDataList, boolean dropSame) {
        boolean ok = false;
        if (monitorDataList != null && monitorDataList.size() != 0) {
            checkDatabaseValid();
            // transaction, the delete included, so a failed batch keeps the old rows
            mDataBase.beginTransaction();
            // dropSame if necessary
            if (dropSame) {
                String deleteSameIdSql = "DELETE FROM MonitorData WHERE BindMonitorID = ?;";
                Debugger.i(TAG, "[saveHistoricalMonitorData] " + deleteSameIdSql);
                try {
                    mDataBase.execSQL(deleteSameIdSql, new Object[]{monitorDataList.get(0).monitorID});
                } catch (SQLException e) {
                    Debugger.e(TAG, "[saveHistoricalMonitorData] FAILED: " + deleteSameIdSql);
                    // ugly solution here
                }
            }
            try {
                for (MonthlyMonitorData data : monitorDataList) {
                    // Values go in the column order that getHistoricalMonitorData selects:
                    // OccurTime, MaxDemand, MaxDemandTime, PlanedDemand, PowerFactor,
                    // ApprovedPowerFactor, then the bound monitor id.
                    String insertSql = String.format("INSERT INTO MonitorData VALUES (%s, %s, %s, %s, %s, %s, ?);",
                            data.occurTime, Float.isNaN(data.maxDemand) ? 0 : data.maxDemand
                            , Float.isNaN(data.maxDemandTime) ? 0 : data.maxDemandTime
                            , Float.isNaN(data.planedDemand) ? 0 : data.planedDemand
                            , Float.isNaN(data.powerFactor) ? 0 : data.powerFactor
                            , Float.isNaN(data.approvedPowerFactor) ? 0 : data.approvedPowerFactor);
                    Debugger.e(TAG, "[saveHistoricalMonitorData]: " + insertSql);
                    mDataBase.execSQL(insertSql, new Object[]{data.monitorID});
                }
                mDataBase.setTransactionSuccessful();
                ok = true;
            } catch (Exception e) {
                ok = false;
                Debugger.e(TAG, "[saveHistoricalMonitorData] Transaction FAILED: ");
            } finally {
                mDataBase.endTransaction();
            }
        }
        return ok;
    }

    /**
     * Inserts each notification on its own, outside any transaction. A failing row is skipped,
     * earlier rows stay written, and the method still returns true. It returns false for a null or
     * empty list, or when the loop itself throws, such as a null user whose userID is read while
     * formatting.
     */
    public boolean saveHistoricalNotificationsList(List<Notification> notificationList, User user) {

        boolean ok = false;

        if (notificationList == null || notificationList.size() == 0) {
            return ok;
        }

        try {
            // Column order is NotificationID, MonitorNameAbbreviation, OccurTime, Category, Title,
            // Detail, IsUnread, BindMonitorID, then BindUserID, the names getNotifications
            // selects. IsUnread is fixed at 1, so every stored notification starts unread.
            for (Notification notification : notificationList) {
                String insertNotificationSql = String.format(
                        "INSERT INTO Notifications VALUES (%s, ?, %s, %s, ?, ?, 1, ?, %s);",
                        notification.notificationID, notification.occurTime, notification.category,
                        user.userID);
                Debugger.i(TAG, "[saveHistoricalNotificationsList] " + insertNotificationSql);
                try {
                    mDataBase.execSQL(insertNotificationSql, new Object[]{notification.monitorNameAbbreviation,
                            notification.title, notification.detail, notification.monitorID});
                } catch (Exception e) {
                    // a failed row does not stop the others
                }
            }
            ok = true;
        } catch (Exception e) {
            ok = false;
        }

        return ok;
    }

    /**
     * The _id alias gives the cursor the column name that CursorAdapter requires, and
     * NotificationID is also selected under its own name. Rows come newest first, and the caller
     * closes the cursor.
     */
    public Cursor getNotifications(Monitor monitor, int category) {
        String selectNotificationSql = String
                .format("SELECT NotificationID AS _id, NotificationID, MonitorNameAbbreviation"
                                + ", OccurTime, Category, Title, Detail, IsUnread, BindMonitorID"
                                + " FROM Notifications WHERE BindMonitorID = ? AND Category = %s"
                                + " ORDER BY OccurTime DESC;",
                        category
                );
        checkDatabaseValid();
        Debugger.i(TAG, "[getNotifications] " + selectNotificationSql);
        return mDataBase.rawQuery(selectNotificationSql, new String[]{String.valueOf(monitor.monitorID)});
    }

    /**
     * Returns null when the user is null or has no monitors. Otherwise the query filters only by
     * BindUserID and category, so the monitor list decides whether the query runs but does not
     * limit its rows.
     */
    public Cursor getNotifications(User user, int category) {
        Cursor cursor = null;

        if (user != null && user.monitorList != null && !user.monitorList.isEmpty()) {
            String selectNotificationSql = String.format(
                    "SELECT NotificationID AS _id, NotificationID, MonitorNameAbbreviation, OccurTime, Category"
                            + ", Title, Detail, IsUnread, BindMonitorID"
                            + " FROM Notifications WHERE BindUserID = %s AND Category = %s"
                            + " ORDER BY OccurTime DESC;", user.userID, category
                );

            checkDatabaseValid();

            Debugger.i(TAG, "[getNotifications] " + selectNotificationSql);
            cursor = mDataBase.rawQuery(selectNotificationSql, null);
        }

        return cursor;
    }

    /**
     * Maps each category to its unread count for one monitor. A category with no unread rows gets
     * no key, and SparseIntArray.get returns 0 for it. Example: three unread rows in category 2
     * and one in category 5 give {2: 3, 5: 1}.
     */
    public SparseIntArray getUnreadNotificationsCount(Monitor monitor) {
        String selectUnreadString = String
                .format("SELECT Category, COUNT(NotificationID) FROM Notifications WHERE IsUnread = 1"
                                + " AND BindMonitorID = ? GROUP BY Category ORDER BY IsUnread;");
        checkDatabaseValid();
        Debugger.i(TAG, "[getUnreadNotificationsCount] " + selectUnreadString);
        Cursor cursor = mDataBase.rawQuery(selectUnreadString, new String[]{String.valueOf(monitor.monitorID)});
        SparseIntArray result = new SparseIntArray();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getInt(1));
            }
            cursor.close();
            return result;
        }
        return result;
    }

    /**
     * The same count over every monitor and user in the table.
     */
    public SparseIntArray getUnreadNotificationsCount() {
        String selectUnreadString = String
                .format("SELECT Category, COUNT(NotificationID) FROM Notifications WHERE IsUnread = 1"
                                + " GROUP BY Category ORDER BY IsUnread;"
                );
        checkDatabaseValid();
        Debugger.i(TAG, "[getUnreadNotificationsCount] " + selectUnreadString);
        Cursor cursor = mDataBase.rawQuery(selectUnreadString, null);
        SparseIntArray result = new SparseIntArray();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getInt(1));
            }
            cursor.close();
            return result;
        }
        return result;
    }

    /**
     * The same count limited to the user's notifications, with BindUserID written into the SQL
     * text.
     */
    public SparseIntArray getUnreadNotificationsCount(User user) {
        String selectUnreadString = String
                .format("SELECT Category, COUNT(NotificationID) FROM Notifications WHERE IsUnread = 1"
                                + " AND BindUserID = %s GROUP BY Category ORDER BY IsUnread;", user.userID
                );
        checkDatabaseValid();
        Debugger.i(TAG, "[getUnreadNotificationsCount] " + selectUnreadString);
        Cursor cursor = mDataBase.rawQuery(selectUnreadString, null);
        SparseIntArray result = new SparseIntArray();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getInt(1));
            }
            cursor.close();
            return result;
        }
        return result;
    }

    public void setNotificationRead(long[] notificationIDs, User user) {
        // This early return also covers the trim below, where delete(-1, 0) on an empty builder
        // would throw.
        if (notificationIDs == null || notificationIDs.length == 0) {
            return;
        }
        // Example: ids {7, 12, 30} build "7,12,30," and the trim leaves "7,12,30", giving IN
        // (7,12,30). Only rows that also belong to the user are marked read.
        StringBuilder ids = new StringBuilder();
        for (long id : notificationIDs) {
            ids.append(id + ",");
        }
        // remove last ","
        ids.delete(ids.length() - 1, ids.length());
        String updateSql = String.format(
                "UPDATE Notifications SET IsUnread = 0 WHERE NotificationID IN (%s) AND BindUserID = %s;", ids.toString(), user.userID);
        checkDatabaseValid();
        Debugger.i(TAG, "[setNotificationRead] " + updateSql);
        try {
            mDataBase.execSQL(updateSql);
        } catch (SQLException e) {
            // ugly solution here
        }
    }

    /**
     * Marks every notification of one category as read for the user, across all monitors.
     */
    public void setNotificationReadByCaterogy(int caterogy, User user) {
        String updateSql = String.format(
                "UPDATE Notifications SET IsUnread = 0 WHERE Category = %s AND BindUserID = %s;", caterogy, user.userID);
        checkDatabaseValid();
        Debugger.i(TAG, "[setNotificationReadByCaterogy] " + updateSql);
        try {
            mDataBase.execSQL(updateSql);
        } catch (SQLException e) {
            // ugly solution here
        }
    }

    /**
     * Removes the notification only if it belongs to the user.
     */
    public void deleteNotificationById(long notificationID, User user) {
        String deleteSql = String.format(
                "DELETE FROM Notifications WHERE NotificationID = %s AND BindUserID = %s;", notificationID, user.userID);
        checkDatabaseValid();
        Debugger.i(TAG, "[deleteNotificationById] " + deleteSql);
        try {
            mDataBase.execSQL(deleteSql);
        } catch (SQLException e) {
            // ugly solution here
        }
    }

    /**
     * Removes the user's notifications of one category across all monitors.
     */
    public void deleteNotificationByCategory(int category, User user) {

        String deleteSql = String.format(
                "DELETE FROM Notifications WHERE Category = %s AND BindUserID = %s;", category, user.userID);
        checkDatabaseValid();
        Debugger.i(TAG, "[deleteNotificationByCategory] " + deleteSql);
        try {
            mDataBase.execSQL(deleteSql);
        } catch (SQLException e) {
            // ugly solution here
        }

    }

    /**
     * Narrows deleteNotificationByCategory to one monitor, bound as an argument. A null monitor
     * does nothing, and user must be non-null.
     */
    public void deleteNotificationByCategoryAndMonitor(Monitor monitor, int category, User user) {

        if (monitor != null) {
            String deleteSql = String.format(
                    "DELETE FROM Notifications WHERE Category = %s AND BindMonitorID = ? AND BindUserID = %s;", category,
                    user.userID
            );
            checkDatabaseValid();
            Debugger.i(TAG, "[deleteNotificationByCategory] " + deleteSql);
            try {
                mDataBase.execSQL(deleteSql, new Object[]{monitor.monitorID});
            } catch (SQLException e) {
                // ugly solution here
            }
        }
    }

    /**
     * Only appends rows; removing old rows is left to getDailyRealtimeDataPoints. ok starts true
     * and turns false for an empty list or any failed insert. The transaction makes the batch all
     * or nothing.
     */
    public boolean saveDailyRealtimeDataPoints(List<DailyMonitorData.RealtimeData> realtimeMonitorDataList) {
        boolean ok = true;
        if (realtimeMonitorDataList == null || realtimeMonitorDataList.size() == 0) {
            ok = false;
            return ok;
        }
        checkDatabaseValid();
        mDataBase.beginTransaction();
        try {
            for (DailyMonitorData.RealtimeData dataPoint : realtimeMonitorDataList) {
                // The positional INSERT assumes RealtimeMonitorData holds time, demand, power and
                // monitor id, in that order. NaN values are written as 0, as for the bills.
                String insertSql = String.format("INSERT INTO RealtimeMonitorData VALUES (%s, %s, %s, ?);",
                        dataPoint.occurTime
                        , Float.isNaN(dataPoint.activeDemand) ? 0 : dataPoint.activeDemand
                        , Float.isNaN(dataPoint.totalActivePower) ? 0 : dataPoint.totalActivePower);
                Debugger.e(TAG, "[saveDailyRealtimeDataPoints]: " + insertSql);
                mDataBase.execSQL(insertSql, new Object[]{dataPoint.monitorID});
            }
            mDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            ok = false;
            Debugger.e(TAG, "[saveDailyRealtimeDataPoints] Transaction FAILED: ");
        } finally {
            mDataBase.endTransaction();
        }
        return ok;
    }

    /**
     * Needs a non-null monitor, since its id is read for the query.
     */
    public List<DailyMonitorData.RealtimeData> getDailyRealtimeDataPoints(Monitor monitor, long todayBeginTime, boolean dropYesterday) {
        checkDatabaseValid();
        // drop yesterday data !
        if (dropYesterday) {
            String dropYesterdayRealtimeDataSql = String.format(
                    "DELETE FROM RealtimeMonitorData WHERE OccurTime < %s;", todayBeginTime);
            Debugger.i(TAG, "[getDailyRealtimeDataPoints] " + dropYesterdayRealtimeDataSql);
            try {
                mDataBase.execSQL(dropYesterdayRealtimeDataSql);
            } catch (SQLException e) {
                Debugger.e(TAG, "[getDailyRealtimeDataPoints] FAILED: "
                        + dropYesterdayRealtimeDataSql);
                // ugly solution here
            }
        }


        // Reads this monitor's points from todayBeginTime on, oldest first, so the list is in time
        // order. The list is never null and is empty when no rows match.
        String selectTodaySql = String.format(
                "SELECT OccurTime, ActiveDemand, TotalActivePower, BindMonitorID FROM RealtimeMonitorData WHERE BindMonitorID = ? AND OccurTime >= %s "
                        + " ORDER BY OccurTime ASC;",
                todayBeginTime
        );
        Debugger.i(TAG, "[getDailyRealtimeDataPoints] " + selectTodaySql);
        Cursor cursor = mDataBase.rawQuery(selectTodaySql, new String[]{String.valueOf(monitor.monitorID)});
        List<DailyMonitorData.RealtimeData> todayData = new ArrayList<DailyMonitorData.RealtimeData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DailyMonitorData.RealtimeData data = new DailyMonitorData.RealtimeData();
                data.occurTime = cursor.getLong(0);
                data.activeDemand = cursor.getFloat(1);
                data.totalActivePower = cursor.getFloat(2);
                data.monitorID = cursor.getString(3);
                todayData.add(data);
            }
            cursor.close();
            return todayData;
        }
        return todayData;
    }

    /**
     * Reopens only when the handle exists but is closed, giving a fresh writable one. A null
     * handle is left as it is.
     */
    private final void checkDatabaseValid() {
        if (mDataBase != null && !mDataBase.isOpen()) {
            mDataBase = mDBHelper.getWritableDatabase();
        }
    }

    /**
     * Closes and nulls the handle. A second call sees null and does nothing.
     */
    public void close() {
        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
            mDataBase = null;
        }
    }
}
