/*
 * A single-method callback that hands a listener a blur value as a float.
 */
package galnovio.quickcontrol.controlpanel.views;

public interface UnLockLayoutIosCallBack {
    void valueBlur(float blurValue);
}
