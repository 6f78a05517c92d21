/*
 * Callback contract that lets a caller push a touch flag into a display update.
 */
package galnovio.quickcontrol.controlpanel.callbacks;

public interface UpdateIkameServiceCallBack {
	void updateDisplay(boolean isTouch);
}
