/*
 * Callback interface for reporting a failed user verification.
 */
package cn.com.brilabex.wewatt;

public interface OnUserVerifyListener {
    public void onUserVerifyFailed();
}
