package cn.com.brilabex.wewatt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
