package galnovio.quickcontrol.controlpanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galnovio.quickcontrol.controlpanel.screens.ControlPanelActivity;

/**
 * Starts the app under Robolectric, its host here: opens the settings screen through its real
 * lifecycle and prints what it shows. Run it with `mvn -q test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() {
        ControlPanelActivity activity = Robolectric.buildActivity(ControlPanelActivity.class).setup().get();
        System.out.println("Settings screen:");
        print(activity.getWindow().getDecorView());
        SwitchButton onOff = activity.findViewById(R.id.btn_sw_on_off);
        System.out.println("  Control Center switch: " + (onOff.isChecked() ? "ON" : "OFF"));
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
