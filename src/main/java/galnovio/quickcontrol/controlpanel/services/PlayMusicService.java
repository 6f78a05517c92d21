/*
 * A started service that plays songs from the shared list Contant.mSongEntityArrayList, at index
 * Contant.positionInAlbum, through one static MediaPlayer. It drives the playback views taken from
 * static fields of UnlockIosLayout. onStartCommand wires those views, plays the current entry and
 * starts listening for call state. playSong resets and prepares the player asynchronously;
 * onPrepared then starts playback and a 100 ms Handler loop that refreshes the time labels and the
 * seek bar. Button clicks and track completion move the shared index with wrap-around. A headset
 * unplug or a call pauses playback, and an idle call state resumes only what the call paused.
 */
package galnovio.quickcontrol.controlpanel.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.IOException;
import java.lang.ref.WeakReference;

import galnovio.quickcontrol.controlpanel.R;
import galnovio.quickcontrol.controlpanel.constact.Contant;
import galnovio.quickcontrol.controlpanel.utils.ToastUtil;
import galnovio.quickcontrol.controlpanel.utils.Utilities;
import galnovio.quickcontrol.controlpanel.views.TextviewIos;
import galnovio.quickcontrol.controlpanel.views.UnlockIosLayout;

public class PlayMusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {
    /**
     * Starts at 1, so a first broadcast reporting no headset changes nothing and does not pause.
     * The receiver's own flag is already false in that case.
     */
    private int headsetSwitch = 1;
    /**
     * Public and static, so other classes reach the current player here. It is replaced in
     * createMedia and in the recovery path of ClickPlayMusic.
     */
    public static MediaPlayer mp;
    /**
     * Set only when a call state change paused music that was playing. The idle state therefore
     * resumes only playback the call stopped.
     */
    private boolean isPausedInCall = false;
    /**
     * All timer ticks are posted through this one Handler, so removeCallbacks on it with
     * mUpdateTimeTask stops the progress loop.
     */
    private static Handler mHandler = new Handler();
    /**
     * Weak references do not keep the panel views alive. get() can then return null, which the
     * surrounding catches absorb.
     */
    private WeakReference<TextviewIos> txtSongCurrentDurationLabelService;
    private WeakReference<TextviewIos> txtSongTotalDurationLabelService;
    private WeakReference<TextviewIos> txtPlaylistNameArtistsService;
    private WeakReference<TextviewIos> txtPlaylistNameSongsService;
    private WeakReference<SeekBar> songProgressBarService;
    private WeakReference<ImageButton> btnPreviousService;
    private WeakReference<ImageButton> btnPlayService;
    private WeakReference<ImageButton> btnNextService;
    private static final String TAG = "PlayerService";
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    /**
     * Set in onCreate. getInstance returns null before any service has been created.
     */
    private static PlayMusicService mPlayListControlService;
    public static PlayMusicService getInstance() {
        return mPlayListControlService;
    }


    public void onCreate() {

        // The player is built before the instance is published, so code reaching the service
        // through getInstance finds mp already set. The receiver registered here is unregistered
        // in onDestroy.
        createMedia();
        mPlayListControlService = this;
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        super.onCreate();

    }

    /**
     * The service is every listener of the player: onPrepared starts playback and onCompletion
     * advances to the next song.
     */
    public void createMedia() {
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.setOnInfoListener(this);
        mp.setOnPreparedListener(this);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    private void headsetDisconnected() {
        pauseMedia();
    }

    public void pauseMedia() {
        // Pausing only a playing player keeps isPlaying the single test used by the call and
        // headset paths.
        if (mp.isPlaying()) {
            mp.pause();
        }
    }

    public void playMedia() {
        if (!mp.isPlaying()) {
            // Restarting playback also schedules the timer loop again.
            mp.start();
            updateProgressBar();
        }
    }

    // Pauses playback when the headset is unplugged
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        // Holds the last reported plug state. The flags change only on a real transition from
        // connected to unplugged or back.
        private boolean headsetConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The standard "state" extra is 0 for unplugged and 1 for plugged. For example, plug
            // (1) sets headsetSwitch to 1, and a later unplug (0) sets it to 0 and pauses.
            if (intent.hasExtra("state")) {
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false;
                    headsetSwitch = 0;
                } else if (!headsetConnected
                        && intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true;
                    headsetSwitch = 1;
                }
            }
            // This runs on every broadcast. While headsetSwitch stays 0, any further plug
            // broadcast that changes no state pauses again.
            switch (headsetSwitch) {
                case (0):
                    headsetDisconnected();
                    break;

            }
        }

    };

    /**
     * All views come from static fields of UnlockIosLayout. If one is null, get() throws, the
     * catch ends the method, and later fields stay unset. For example, a null seekBarMusic leaves
     * all three buttons without click listeners.
     */
    private void initUI() {
        try {
            txtSongCurrentDurationLabelService = new WeakReference<TextviewIos>(UnlockIosLayout.txt_time_current_music);
            txtSongTotalDurationLabelService = new WeakReference<TextviewIos>(UnlockIosLayout.txt_time_total_music);
            txtPlaylistNameArtistsService = new WeakReference<TextviewIos>(UnlockIosLayout.txt_artits_music);
            txtPlaylistNameSongsService = new WeakReference<TextviewIos>(UnlockIosLayout.txt_name_music);
            songProgressBarService = new WeakReference<SeekBar>(UnlockIosLayout.seekBarMusic);
            songProgressBarService.get().setOnSeekBarChangeListener(this);

            btnPreviousService = new WeakReference<ImageButton>(UnlockIosLayout.btn_pre_music);
            btnPlayService = new WeakReference<ImageButton>(UnlockIosLayout.btn_play_music);
            btnNextService = new WeakReference<ImageButton>(UnlockIosLayout.btn_next_music);
            btnPreviousService.get().setOnClickListener(this);
            btnPlayService.get().setOnClickListener(this);
            btnNextService.get().setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateProgressBar() {
        // Only the first tick is scheduled here; mUpdateTimeTask reposts itself every 100 ms after
        // that.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Each start re-reads the views and restarts the song at the current index from the beginning.
     * Any exception, such as an index outside the list, is caught, and that skips the call
     * listener registration below.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            initUI();
            playSong(
                    Contant.mSongEntityArrayList
                            .get(Contant.positionInAlbum).getSongpath(),
                    Contant.mSongEntityArrayList
                            .get(Contant.positionInAlbum).getNameSong(),
                    Contant.mSongEntityArrayList
                            .get(Contant.positionInAlbum).getNameArtist());
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The listener of an earlier start is replaced, so only one is registered.
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {

                    // OFFHOOK falls through to RINGING, so both answering and ringing pause
                    // playback.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_OFFHOOK: // Call
                            // received
                        case TelephonyManager.CALL_STATE_RINGING: // Call
                            // received
                            if (mp.isPlaying()) {
                                pauseMedia();
                                isPausedInCall = true;
                            }
                            break;
                        // Resumes only when isPausedInCall was set, then clears it, so a later
                        // idle state does nothing.
                        case TelephonyManager.CALL_STATE_IDLE: // Call ended
                            if (mp != null && isPausedInCall) {
                                isPausedInCall = false;
                                playMedia();
                            }
                    }
                }
            };
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart(intent, startId);
        return START_STICKY_COMPATIBILITY;
    }

    public void playSong(String songPath, String songTitle, String singer) {

        // Play song.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // reset returns the player to the idle state, which setDataSource requires.
        mp.reset();
        try {
            // The bar uses a 0–100 scale because mUpdateTimeTask writes a percentage into it.
            // Missing panel views only skip the display; the song still plays.
            try {
                songProgressBarService.get().setProgress(0);
                songProgressBarService.get().setMax(100);
                Log.e("next", songPath + ":" + singer + ":" + songTitle);
                Log.e("Notif", "yes7");
                btnPlayService.get().setImageResource(R.drawable.ic_pause_normal);
                txtPlaylistNameSongsService.get().setText(songTitle);
                txtPlaylistNameArtistsService.get().setText(singer);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                mp.setDataSource(songPath);
                // prepareAsync returns at once; playback begins in onPrepared once the source is
                // ready.
                mp.prepareAsync();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IOException e) {
                // An IOException from setDataSource shows the "mp3 not found" toast; the other
                // failures are only logged.
                ToastUtil.showToast(getApplicationContext(), "mp3 not found");
                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Advances with wrap-around. With three songs, index 1 goes to 2 and index 2 goes back to 0.
     */
    public void ClickNextMusic() {
        Log.v("btnNext", "btnNext");
        if (Contant.positionInAlbum < (Contant.mSongEntityArrayList
                .size() - 1)) {
            Contant.positionInAlbum = Contant.positionInAlbum + 1;
            String songlink = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getSongpath();
            String songTitle = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameSong();
            String singer = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameArtist();
            playSong(songlink, songTitle, singer);
        } else {
            Contant.positionInAlbum = 0;
            String songlink = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getSongpath();
            String songTitle = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameSong();
            String singer = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameArtist();
            playSong(songlink, songTitle, singer);
        }
    }

    /**
     * Steps back with wrap-around. With three songs, index 0 goes to 2, the last index.
     */
    public void ClickPreMusic() {
        Log.d("btnPrevious", "btnPrevious");
        if (Contant.positionInAlbum > 0) {
            Contant.positionInAlbum = Contant.positionInAlbum - 1;
            String songlink = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getSongpath();
            String songTitle = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameSong();
            String singer = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameArtist();
            playSong(songlink, songTitle, singer);
        } else {
            Contant.positionInAlbum = Contant.mSongEntityArrayList
                    .size() - 1;
            String songlink = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getSongpath();
            String songTitle = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameSong();
            String singer = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameArtist();
            playSong(songlink, songTitle, singer);
        }
    }

    /**
     * Toggles between pause and play and swaps the button icon to match. A player in an invalid
     * state throws IllegalStateException, which leads to the replacement below.
     */
    public void ClickPlayMusic() {
        Log.v("btnPlay", "btnPlay");
        try {
            if (mp.isPlaying()) {
                if (mp != null) {
                    mp.pause();
                    btnPlayService.get().setImageResource(R.drawable.ic_play_normal);
                }
            } else if (mp != null) {
                btnPlayService.get().setImageResource(R.drawable.ic_pause_normal);
                mp.start();
                Log.d("Player Service", "Play");
            }

        } catch (IllegalStateException e) {

            // The old player is released. The replacement has no data source and stays idle until
            // playSong sets one.
            mp.release();
            // The replacement gets the same listeners and stream type as in createMedia, so its
            // callbacks still reach this service.
            mp = new MediaPlayer();
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.setOnBufferingUpdateListener(this);
            mp.setOnSeekCompleteListener(this);
            mp.setOnInfoListener(this);
            mp.setOnPreparedListener(this);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

            e.printStackTrace();
        }
    }

    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started through onStartCommand.
        return null;
    }

    @Override
    public void onDestroy() {
        // What the service registered, started or holds goes with it.
        mHandler.removeCallbacks(mUpdateTimeTask);
        unregisterReceiver(headsetReceiver);
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mp.release();
        super.onDestroy();
    }

    /**
     * Buffering progress is ignored.
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Matches the clicked view by identity against the referenced buttons. A collected reference
     * yields null and matches no view.
     */
    public void onClick(View v) {
        if (v == btnNextService.get()) {
            ClickNextMusic();
        } else if (v == btnPreviousService.get()) {
            ClickPreMusic();
        } else if (v == btnPlayService.get()) {
            ClickPlayMusic();
        }

    }

    /**
     * Same wrap-around as ClickNextMusic, except the last song reads entry 0 before resetting the
     * index. With three songs, finishing index 2 plays index 0.
     */
    public void onCompletion(MediaPlayer mp) {
        if (Contant.positionInAlbum < (Contant.mSongEntityArrayList
                .size() - 1)) {
            Contant.positionInAlbum = Contant.positionInAlbum + 1;
            String songlink = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getSongpath();
            String songTitle = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameSong();
            String singer = Contant.mSongEntityArrayList
                    .get(Contant.positionInAlbum).getNameArtist();
            playSong(songlink, songTitle, singer);
        } else {
            String songlink = Contant.mSongEntityArrayList
                    .get(0).getSongpath();
            String songTitle = Contant.mSongEntityArrayList
                    .get(0).getNameSong();
            String singer = Contant.mSongEntityArrayList
                    .get(0).getNameArtist();
            Contant.positionInAlbum = 0;
            playSong(songlink, songTitle, singer);
        }

    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, so a failing song
        // moves playback on to the next one.
        return false;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Info events are not handled.
        return false;
    }

    public void onPrepared(MediaPlayer mp) {
        // Starts as soon as asynchronous preparation from playSong finishes.
        mp.start();
        // Restarts the progress loop that playSong stopped before resetting the player.
        updateProgressBar();

    }

    /**
     * Progress changes are ignored while dragging; the seek happens only when the touch ends.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    public void onSeekComplete(MediaPlayer mp) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the loop keeps the ticks from moving the thumb while the user drags it.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Maps the bar's 0–100 position to a time in the song through Utilities.progressToTimer with
     * the total duration, seeks there, and restarts the loop.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        int currentPosition = Utilities.progressToTimer(
                seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Runs until removeCallbacks in playSong, onStartTrackingTouch, onStopTrackingTouch or
     * onDestroy. Each run reposts itself whether its body succeeds or not.
     */
    public Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            long totalDuration = 0;
            try {
                // In an invalid player state this throws IllegalStateException, and the value
                // stays 0.
                totalDuration = mp.getDuration();
            } catch (IllegalStateException e2) {
                Log.d("", "totalDuration = " + totalDuration);
            }

            long currentDuration = 0;
            try {
                // The current position falls back to 0 in the same way.
                currentDuration = mp.getCurrentPosition();
            } catch (IllegalStateException e1) {
                Log.d("", "currentDuration = " + currentDuration);
            }
            try {
                txtSongTotalDurationLabelService.get().setText(
                        ""
                                + Utilities.milliSecondsToTimer(totalDuration));
                txtSongCurrentDurationLabelService.get().setText(
                        ""
                                + Utilities
                                .milliSecondsToTimer(currentDuration));
                // The percentage of current time over total time matches the bar's maximum of 100
                // set in playSong.
                int progress = Utilities.getProgressPercentage(
                        currentDuration, totalDuration);
                songProgressBarService.get().setProgress(progress);
                Log.d("", "currentDuration = " + currentDuration);
            } catch (Exception e) {

            }
            // Running this thread every 100ms
            mHandler.postDelayed(this, 100);
        }

    };
}
