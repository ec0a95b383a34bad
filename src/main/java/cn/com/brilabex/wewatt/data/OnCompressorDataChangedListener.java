/*
 * Callback receiving new compressor data with the monitor that sent it.
 */
package cn.com.brilabex.wewatt.data;

public interface OnCompressorDataChangedListener {
    public void onCompressorDataChanged(Monitor sender, CompressorData compressorData);
}
