/*
 * Callbacks a host implements for session actions and refresh-progress reporting.
 */
package cn.com.brilabex.wewatt;

public interface CommandLinker {
    void logout();
    void relogin();
    void startModifyPasswordPageForResult();

    void onRefreshStart();
    void onRefreshChanged(int progress);
    void onRefreshStop();
}
