/*
 * Holds the signed-in user's account fields, the monitors authorized for that user and the unread
 * notification counts; clear releases the monitor data and the counts.
 */
package cn.com.brilabex.wewatt.data;

import android.util.SparseIntArray;

import java.util.List;

public class User {
    /**
     * 用户标识
     */
    public int userID = 0;

    /**
     * 手机号码
     */
    public String cellPhone = null;

    /**
     * 密码
     */
    public String password = null;

    /**
     * 昵称
     */
    public String name = null;

    /**
     * 权限等级
     */
    public int level = 0;

    /**
     * 访问秘钥
     */
    public String accessKey = null;

    /**
     * 当前用户下的已授权的监控仪列表
     */
    public List<Monitor> monitorList = null;

    /**
     * 当前用户下的未阅读的消息数目
     */
    public SparseIntArray unreadNotificationCount = null;

    public User() {
    }

    /**
     * 清空用户数据， 回收资源
     */
    public void clear() {
        if (monitorList != null) {
            // Each monitor is cleared before the list is emptied, so its own data is released too;
            // the list object itself is kept.
            for (Monitor data : monitorList) {
                data.clear();
            }

            monitorList.clear();
        }

        if (unreadNotificationCount != null) {
            unreadNotificationCount.clear();
            unreadNotificationCount = null;
        }
    }

    /**
     * 冷机控制权限
     *
     * @return 0： 无权限； 非0：有权限
     */
    public int getChillerControlLevel() {
        // Tests bit 0x10 of level: level 0x13 gives 0x10 (allowed), and level 0x0F gives 0 (not
        // allowed).
        return level & 0x10;
    }
}
