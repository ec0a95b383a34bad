package cn.com.brilabex.wewatt.components;

/**
 * Marker type with no methods; OnTaskCompletedListener extends it.
 */
public interface TaskListener
{
    /*
     * Empty interface. Inherrits from this class to design the concrete
	 * asynchronous listener.
	 */
}
