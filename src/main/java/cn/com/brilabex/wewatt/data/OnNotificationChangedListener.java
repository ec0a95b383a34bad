/*
 * Callback with no arguments, so it carries no counts or messages.
 */
package cn.com.brilabex.wewatt.data;

public interface OnNotificationChangedListener {
    /**
     * 系统未阅读通知消息发生变化
     */
    public void onNotificationChanged();
}
