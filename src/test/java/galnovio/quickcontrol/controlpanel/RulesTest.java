/*
 * Pins the app's helpers with worked numbers: SystemUtil.formatSize, the music timer and
 * percentage conversions in Utilities, and ForegroundAppUtil.getForegroundApp against real child
 * processes that Host puts in front.
 */
package galnovio.quickcontrol.controlpanel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import galnovio.quickcontrol.controlpanel.utils.ForegroundAppUtil;
import galnovio.quickcontrol.controlpanel.utils.SystemUtil;
import galnovio.quickcontrol.controlpanel.utils.Utilities;

public class RulesTest {

    @Test
    public void formatSizeGivesKilobytesOrMegabytesWithCommas() {
        // Under 1024 bytes the number comes back bare, with no unit. Values under 1024 KB stay in
        // KB, so 1000×1024 bytes is 1,000KB. Larger values are counted in MB with grouping commas,
        // up to 1,048,576MB for 1024⁴ bytes.
        assertEquals("512", SystemUtil.formatSize(512));
        assertEquals("1,000KB", SystemUtil.formatSize(1000L * 1024));
        assertEquals("31,250MB", SystemUtil.formatSize(31250L * 1024 * 1024));
        assertEquals("1,048,576MB", SystemUtil.formatSize(1024L * 1024 * 1024 * 1024));
    }

    @Test
    public void musicTimesAndPercentages() {
        assertEquals("0:05", Utilities.milliSecondsToTimer(5000));
        assertEquals("59:59", Utilities.milliSecondsToTimer(3599000));
        // Hours appear only from one hour up: 3725000 ms is 1 h 2 min 5 s, while 3599000 ms stays
        // 59:59.
        assertEquals("1:02:05", Utilities.milliSecondsToTimer(3725000));
        assertEquals(25, Utilities.getProgressPercentage(30000, 120000));
        // A zero total gives 0 instead of a division by zero. The next line inverts the one above:
        // 25% of 120000 ms is 30000 ms.
        assertEquals(0, Utilities.getProgressPercentage(30000, 0));
        assertEquals(30000, Utilities.progressToTimer(25, 120000));
    }

    @Test
    public void foregroundAppIsAPackageProcessInFrontWithoutItsServiceSuffix() throws Exception {
        // The hidden process writes 500 to its own oom_score_adj and is then not counted as in
        // front, so an empty string is expected. The ":remote" suffix on the second process name
        // is dropped from the result.
        Process hidden = Host.appInFront("com.example.hidden", "echo 500 > /proc/self/oom_score_adj; ");
        try {
            assertEquals("", ForegroundAppUtil.getForegroundApp());
            Process shown = Host.appInFront("com.example.shown:remote", "");
            try {
                assertEquals("com.example.shown", ForegroundAppUtil.getForegroundApp());
            } finally {
                shown.destroy();
            }
        } finally {
            hidden.destroy();
        }
    }
}
