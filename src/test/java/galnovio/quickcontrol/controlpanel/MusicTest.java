/*
 * Robolectric tests of the panel's music part. A fake media store provider supplies three songs,
 * and the song list popup asks for PlayMusicService to start. The tests then drive playback,
 * seeking, track completion, headset unplugging and phone calls. They also check that closing the
 * panel service stops the music, the listeners and the stats updates. playSecondSong is the shared
 * setup: it registers the provider, gives the shadow media player a duration for each file and
 * starts the panel before any click.
 */
package galnovio.quickcontrol.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;
import galnovio.quickcontrol.controlpanel.services.PlayMusicService;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /** The device's media store, holding three songs ordered by title. */
    public static class MediaStoreSongs extends ContentProvider {
        /**
         * Ignores the projection, selection and sort order, and returns the same three rows in
         * title order, holding every column the query code reads.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME});
            // Each row's 180000 ms duration matches the media info given to the player, so the
            // total duration label shows "3:00".
            songs.addRow(new Object[]{1, "Another Day", "Ann", "A", 7, 180000, "/sdcard/Music/a.mp3", "a.mp3"});
            songs.addRow(new Object[]{2, "Beautiful Long Song Title Here", "A Very Long Artist Name", "B", 7, 180000,
                    "/sdcard/Music/b.mp3", "b.mp3"});
            songs.addRow(new Object[]{3, "Cold Night", "Cid", "C", 7, 180000, "/sdcard/Music/c.mp3", "c.mp3"});
            return songs;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static TextView songTitle() {
        return Host.panelView(R.id.txt_name_songs);
    }

    /** Opens the panel over a media store of three songs and picks the second from the song list. */
    private static List<TextView> playSecondSong() {
        Robolectric.setupContentProvider(MediaStoreSongs.class, MediaStore.AUTHORITY);
        // ShadowMediaPlayer can prepare a data source only after media info is registered for it:
        // here 180000 ms long, with no preparation delay.
        for (String song : new String[]{"a", "b", "c"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/" + song + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // A data partition of 32 GB total with 10 GB free, given in MB.
        Host.startPanel(32 * 1024, 10 * 1024);
        Host.panelView(R.id.btn_list_songs).performClick();
        // The list button shows the songs in a popup; the first child of its content view holds
        // one TextView per song.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add((TextView) list.getChildAt(i));
        }
        // Clicking the second item only records a request to start the service. The test builds
        // PlayMusicService from that recorded intent and then idles 200 ms of looper time, so
        // delayed tasks posted by the player get to run.
        items.get(1).performClick();
        Robolectric.buildService(PlayMusicService.class, Host.nextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return items;
    }

    @Test
    public void songListPlaysThePickedSongAndNextAndPreviousWrap() {
        List<TextView> items = playSecondSong();

        assertEquals(3, items.size());
        assertEquals("Another Day - Ann", items.get(0).getText().toString());
        // The long title and artist come back shortened with "...", while the short ones in the
        // first item stay whole.
        assertEquals("Beautiful Long ... - A Very Long A...", items.get(1).getText().toString());
        assertEquals(DataSource.toDataSource("/sdcard/Music/b.mp3"), shadowOf(PlayMusicService.mp).getDataSource());
        assertTrue(PlayMusicService.mp.isPlaying());
        assertEquals("Beautiful Long Song Title Here", songTitle().getText().toString());
        assertEquals("3:00", Host.<TextView>panelView(R.id.txt_songTotalDurationLabel).getText().toString());

        // From the second song, two presses of next pass the third and wrap to the first. One
        // press of previous from the first wraps to the last.
        Host.panelView(R.id.btn_next_music).performClick();
        Host.panelView(R.id.btn_next_music).performClick();
        assertEquals("Another Day", songTitle().getText().toString());
        Host.panelView(R.id.btn_pre_music).performClick();
        assertEquals("Cold Night", songTitle().getText().toString());
    }

    @Test
    public void playerPausesSeeksMovesOnAtTheEndAndGivesWayToHeadsetAndCalls() {
        playSecondSong();
        ImageButton play = Host.panelView(R.id.btn_play_music);
        play.performClick();
        assertFalse(PlayMusicService.mp.isPlaying());
        assertEquals(R.drawable.ic_play_normal, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(PlayMusicService.mp.isPlaying());

        SeekBar progress = Host.panelView(R.id.songProgressBar);
        // Setting the progress alone does not seek. The seek happens in onStopTrackingTouch, which
        // the test calls directly: 50% of 180000 ms gives 90000 ms.
        progress.setProgress(50);
        PlayMusicService.getInstance().onStopTrackingTouch(progress);
        Host.idle();
        assertEquals(90000, PlayMusicService.mp.getCurrentPosition());

        // When the second song completes, the player moves on to the third.
        shadowOf(PlayMusicService.mp).invokeCompletionListener();
        assertEquals("Cold Night", songTitle().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Application app = RuntimeEnvironment.getApplication();
        // A headset plug followed by an unplug pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Host.idle();
        assertFalse(PlayMusicService.mp.isPlaying());

        PlayMusicService.mp.start();
        // A ringing call pauses the player, and the return to idle resumes it.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PlayMusicService.mp.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayMusicService.mp.isPlaying());
    }

    @Test
    public void aSecondStartKeepsOneCallListenerAndTurningTheCentreOffStopsMusicStatsAndReceivers() {
        List<TextView> items = playSecondSong();
        // Picking another song starts the running service again.
        items.get(0).performClick();
        // The same running instance gets a second start with a new start id, as the system
        // delivers one. The telephony shadow must then still hold a single call-state
        // registration.
        PlayMusicService.getInstance().onStartCommand(Host.nextStartedService(), 0, 2);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's private registration map is read by reflection, so its size shows how many
        // listeners are live.
        Map<?, ?> callListeners = ReflectionHelpers.getField(
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)), "phoneStateRegistrations");
        assertEquals(1, callListeners.size());
        TextView battery = Host.panelView(R.id.txt_param_battery);
        TextView memory = Host.panelView(R.id.txt_param_memory);
        // The shown battery and memory texts are kept to prove later that they stop changing.
        String batteryShown = battery.getText().toString();
        String memoryShown = memory.getText().toString();

        // Closing the panel must pause the music and ask the system to stop PlayMusicService.
        ControlPanelViewService.getInstance().closeService();

        assertFalse(PlayMusicService.mp.isPlaying());
        assertEquals(PlayMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The system destroys the stopped service.
        PlayMusicService.getInstance().onDestroy();
        // Destroying the service removes its call-state listener.
        assertTrue(callListeners.isEmpty());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4000L * 1024 * 1024;
        memoryInfo.availMem = 1000L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // After the close, a battery change that would read 42%, a memory change to 75% used and
        // four seconds of looper time must leave both texts as they were. This shows that the
        // receivers and any posted updates have stopped.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(batteryShown, battery.getText().toString());
        assertEquals(memoryShown, memory.getText().toString());
    }

    @Test
    public void emptyMediaStoreShowsMusicEmpty() {
        // With no media store provider set up, the song list comes back empty, and the title shows
        // the empty message.
        Host.startPanel(32 * 1024, 10 * 1024);

        Host.panelView(R.id.btn_list_songs).performClick();

        assertEquals("Music Empty !", songTitle().getText().toString());
    }
}
