package galnovio.quickcontrol.controlpanel.datas;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedControlpanelPreferencesUtil {

    // SharedPreferences

    private static SharedPreferences mPref = null;

    // Editor
    private static SharedPreferences.Editor mEditor;

    // Shared Preferences Variables

    private static final String NAME = "CONTROLCENTER";
    private static final String ENABLE_SERVICE = "ENABLE_SERVICE";
    private static final String CHECK_SONY_DEVICE = "CHECK_SONY_DEVICE";


    /**
     * Call this before any getter or setter. They use these static fields, which stay null until
     * init runs.
     */
    public static void init(final Context pContext) {

        mPref = pContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }



    /**
     * Save whether the control service is enabled
     *
     * @param value "true" or "false"
     */
    public static void setENABLE_SERVICE(String value) {
        mEditor.putString(ENABLE_SERVICE, value);
        // commit() writes synchronously, so the value is stored before this returns.
        mEditor.commit();
    }

    /**
     * get whether the control service is enabled
     *
     * @return "true" or "false"
     */
    public static String getENABLE_SERVICE() {
        // Flags are stored as strings. A missing key reads as "false".
        return mPref.getString(ENABLE_SERVICE, "false");
    }


    public static void setCHECK_SONY_DEVICE(String value) {
        mEditor.putString(CHECK_SONY_DEVICE, value);
        mEditor.commit();
    }

    public static String getCHECK_SONY_DEVICE() {
        // A missing key reads as "0". Callers treat only "1" as a Sony device.
        return mPref.getString(CHECK_SONY_DEVICE, "0");
    }


}
