/*
 * Builds and runs a sliding control panel that is inflated once through fromXml into static state
 * and then shown by openLayout and hidden by closeLayout. openLayout attaches the view to the
 * stored container and starts a self-reposting memory and CPU refresh. It also loads the song list
 * in the background, registers volume and battery receivers and syncs the toggles and sliders with
 * current system settings; closeLayout stops the refresh, the music service and both receivers.
 * The panel's slide listener tracks the expanded state in two flags and reports opening and
 * closing through an update callback. Shortcut icons open ActionActivity with a key_start extra,
 * the four toggles forward to SystemUtil, and the flash icon drives the camera torch.
 */
package galnovio.quickcontrol.controlpanel.views;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.developer.QuickActionBar.ActionItem;
import android.developer.QuickActionBar.QuickAction;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

import galnovio.quickcontrol.controlpanel.R;
import galnovio.quickcontrol.controlpanel.callbacks.UpdateIkameServiceCallBack;
import galnovio.quickcontrol.controlpanel.constact.Contant;
import galnovio.quickcontrol.controlpanel.datas.SharedControlpanelPreferencesUtil;
import galnovio.quickcontrol.controlpanel.query.QueryMusicFromMediaStore;
import galnovio.quickcontrol.controlpanel.query.SongsMusicStruct;
import galnovio.quickcontrol.controlpanel.receivers.InforBatteryReceiver;
import galnovio.quickcontrol.controlpanel.screens.ActionActivity;
import galnovio.quickcontrol.controlpanel.services.ControlPanelViewService;
import galnovio.quickcontrol.controlpanel.services.PlayMusicService;
import galnovio.quickcontrol.controlpanel.utils.DpiUtil;
import galnovio.quickcontrol.controlpanel.utils.StaticMethod;
import galnovio.quickcontrol.controlpanel.utils.SystemUtil;

public class UnlockIosLayout extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

    public final String TAG = "UnlockIosLayout";
    AudioManager audioManager;
    Intent IntentplayerService;
    /**
     * Last view built by fromXml, which getInstance returns; it stays null until fromXml has run.
     */
    private static UnlockIosLayout layout;
    private static ViewGroup mContainer;
    /**
     * Shared by every instance method, so fromXml must run before any of them; each later fromXml
     * call overwrites it.
     */
    private static Context mContext;
    private static Handler mHandler = new Handler();
    public SlidingUpPanelLayout sluLayoutUnlock;
    private ImageView imgLayoutUnlockSlideup;

    /**
     * True from onPanelExpanded until onPanelCollapsed; while it is set, the two touch listeners
     * collapse the panel on any touch.
     */
    private boolean touch = false;
    /**
     * Makes sure updateDisplay(true) is sent at most once per opening; onPanelCollapsed resets it.
     */
    private boolean touchControl = false;

    private CheckBox ckbLayoutSlideupWifi;
    private CheckBox ckbLayoutSlideupBluetooth;
    private CheckBox ckbLayoutSlideupOrientation;
    private CheckBox ckbLayoutSlideupMute;
    private CheckBox ckbLayoutSlideupPlane;
    private TextviewIos txt_param_cpu, txt_param_battery, txt_param_storage, txt_param_memory;
    private SeekBar skb_layout_slideup_volume;
    private ImageButton btn_list_music;
    private SeekBar skbLayoutSlideupBrightness;
    private ImageView imgLayoutSlideupArrow;
    private RelativeLayout rllLayoutUnlockRootview;
    /**
     * Shows one decimal place, so a CPU value of 12.345 is printed as "12.3".
     */
    private DecimalFormat mFormatPercent = new DecimalFormat("##0.0");
    public ImageView imvLayoutSlideupCalculator, imvLayoutSlideupCamera, imvLayoutSlideupTimmer;
    private ImageView imvLayoutSlideupSetting;
    private ImageView imvLayoutSlideupFlash;
    /**
     * Covers only volumeReceiver; the battery receiver is not tracked by this flag.
     */
    public boolean isRegistered;
    /**
     * Keeps the last computed CPU percentage; it stays 0 until a second /proc/stat sample gives a
     * delta.
     */
    private float cpuTotal;
    private UpdateIkameServiceCallBack mUpdateDisplayCallBack;
    /**
     * Public and static so they can be reached without an instance; each inflation replaces them
     * with the newest views.
     */
    public static TextviewIos txt_name_music, txt_artits_music, txt_time_current_music, txt_time_total_music;
    InforBatteryReceiver mInforBatteryReceiver;
    public static SeekBar seekBarMusic;
    public static ImageButton btn_next_music, btn_pre_music, btn_play_music;
    int pId;

    /**
     * Reused on every refresh instead of being created per call; sa holds the split first line of
     * /proc/stat.
     */
    private BufferedReader reader;
    private String[] sa;
    /**
     * The Before fields hold the previous sample's counters, and totalT and workT hold the
     * difference between two samples.
     */
    private long total, totalBefore, totalT;
    private long work, workBefore, workT;

    public UnlockIosLayout(Context context) {
        super(context);
    }

    public UnlockIosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public UnlockIosLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * mContext is stored before inflating because onFinishInflate, which runs during inflate,
     * reads it. The container is passed only for layout parameters (attachToRoot is false), so the
     * view is added later by openLayout.
     */
    public static UnlockIosLayout fromXml(Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;

        layout = (UnlockIosLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_unlock, container, false);
        return layout;
    }

    public static UnlockIosLayout getInstance() {
        return layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These music views go into the static fields declared above, so the newest inflation is
        // the one they point to.
        txt_name_music = findViewById(R.id.txt_name_songs);
        txt_artits_music = findViewById(R.id.txt_name_artist);
        btn_list_music = findViewById(R.id.btn_list_songs);
        btn_next_music = findViewById(R.id.btn_next_music);
        btn_pre_music = findViewById(R.id.btn_pre_music);
        btn_play_music = findViewById(R.id.btn_play_music);
        seekBarMusic = findViewById(R.id.songProgressBar);
        txt_time_current_music = findViewById(R.id.txt_songCurrentDurationLabel);
        txt_time_total_music = findViewById(R.id.txt_songTotalDurationLabel);

        txt_param_battery = findViewById(R.id.txt_param_battery);
        txt_param_cpu = findViewById(R.id.txt_param_cpu);
        txt_param_storage = findViewById(R.id.txt_param_storage);
        txt_param_memory = findViewById(R.id.txt_param_memory);
        skb_layout_slideup_volume = findViewById(R.id.skb_layout_slideup_volume);
        imgLayoutUnlockSlideup = findViewById(R.id.img_layout_unlock_slideup);
        sluLayoutUnlock = findViewById(R.id.slu_layout_unlock);
        ckbLayoutSlideupPlane = findViewById(R.id.ckb_layout_slideup_plane);
        ckbLayoutSlideupWifi = findViewById(R.id.ckb_layout_slideup_wifi);
        ckbLayoutSlideupBluetooth = findViewById(R.id.ckb_layout_slideup_bluetooth);
        ckbLayoutSlideupMute = findViewById(R.id.ckb_layout_slideup_mute);
        ckbLayoutSlideupOrientation = findViewById(R.id.ckb_layout_slideup_orientation);
        skbLayoutSlideupBrightness = findViewById(R.id.skb_layout_slideup_brightness);
        imgLayoutSlideupArrow = findViewById(R.id.img_layout_slideup_arrow);
        rllLayoutUnlockRootview = findViewById(R.id.rll_layout_unlock__rootview);
        imvLayoutSlideupFlash = findViewById(R.id.imv_layout_slideup_flash);
        imvLayoutSlideupTimmer = findViewById(R.id.imv_layout_slideup_timmer);
        imvLayoutSlideupCalculator = findViewById(R.id.imv_layout_slideup_calculator);
        imvLayoutSlideupCamera = findViewById(R.id.imv_layout_slideup_camera);
        imvLayoutSlideupSetting = findViewById(R.id.imv_layout_slideup_settings);

        btn_play_music.setOnClickListener(onClickListener);
        btn_pre_music.setOnClickListener(onClickListener);
        btn_list_music.setOnClickListener(onClickListener);
        btn_next_music.setOnClickListener(onClickListener);
        imvLayoutSlideupFlash.setOnClickListener(onClickListener);
        imvLayoutSlideupTimmer.setOnClickListener(onClickListener);
        imvLayoutSlideupCalculator.setOnClickListener(onClickListener);
        imvLayoutSlideupCamera.setOnClickListener(onClickListener);
        imvLayoutSlideupSetting.setOnClickListener(onClickListener);
        // The plane box gets a click listener rather than a checked-change listener, so tapping it
        // opens a screen instead of calling a SystemUtil toggle.
        ckbLayoutSlideupPlane.setOnClickListener(onClickListener);
        ckbLayoutSlideupWifi.setOnCheckedChangeListener(this);
        ckbLayoutSlideupBluetooth.setOnCheckedChangeListener(this);
        ckbLayoutSlideupMute.setOnCheckedChangeListener(this);
        ckbLayoutSlideupOrientation.setOnCheckedChangeListener(this);
        // The brightness slider spans 0 to 255, and its progress is passed straight to
        // SystemUtil.setBrightness.
        skbLayoutSlideupBrightness.setMax(255);
        audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // The maximum equals the music stream's maximum index, so each progress step maps to
        // exactly one volume step.
        skb_layout_slideup_volume.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        skb_layout_slideup_volume
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is not checked, so setProgress calls made in code also write
                        // the volume back; a flags value of 0 asks AudioManager to show no volume
                        // UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        skbLayoutSlideupBrightness
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Values of 10 or below are not applied, and nothing changes while
                        // ControlPanelViewService has no instance.
                        if (progress > 10 && ControlPanelViewService.getInstance() != null) {
                            SystemUtil.setBrightness(progress);
                            Log.e("Progrees", progress + "");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        // While expanded, any touch stops the stats refresh, collapses the panel and consumes the
        // event. When collapsed it returns false, so the sliding layout still handles drags.
        sluLayoutUnlock.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean p = false;

                if (touch) {
                    mHandler.removeCallbacks(mUpdateStatsTask);
                    sluLayoutUnlock.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    p = true;
                }

                return p;
            }

        });
        // Same collapse-on-touch rule for the root view, so touches outside the panel also close
        // it.
        rllLayoutUnlockRootview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean p = false;
                if (touch) {
                    mHandler.removeCallbacks(mUpdateStatsTask);
                    sluLayoutUnlock.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    p = true;
                }

                return p;
            }

        });
        sluLayoutUnlock.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(final View panel, final float slideOffset, final boolean istouch) {
                // The slide-up hint image is hidden as soon as any slide begins; onPanelCollapsed
                // shows it again.
                imgLayoutUnlockSlideup.setVisibility(View.GONE);
                // The background step is empty; its only effect is that onPostExecute runs later
                // on the main thread, so the arrow change and callback happen after this slide
                // callback returns.
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return null;
                    }


                    @Override
                    protected void onPostExecute(Object result) {
                        Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                        imgLayoutSlideupArrow.setImageDrawable(mContext.getResources().
                                getDrawable(R.drawable.ic_arrow_scroll));
                        Log.d(TAG, touchControl + "-ok-" + istouch);
                        // Only slides marked as touch-driven count, and only the first one in an
                        // opening calls updateDisplay(true). The callback must already be set
                        // through setUpdateDisplayCallBackListener, because it is called without a
                        // null check.
                        if (!touchControl && istouch) {
                            Log.d(TAG, "update di em");
                            mUpdateDisplayCallBack.updateDisplay(true);
                            touchControl = true;
                        }
                        super.onPostExecute(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");
                // Setting touch here turns on the collapse-on-touch listeners.
                touch = true;
                imgLayoutSlideupArrow.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.ic_arrow));
                // Opening the panel restarts the stats refresh and re-reads volume and brightness,
                // since either may have changed while it was closed.
                updateStats();
                skb_layout_slideup_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                skbLayoutSlideupBrightness.setProgress(SystemUtil.getBrightness(mContext));
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");
                touch = false;
                touchControl = false;
                // Every collapse sends false, whether or not an earlier slide sent true.
                mUpdateDisplayCallBack.updateDisplay(false);
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            // Waits 300 ms on a pool thread before the hint image is shown again
                            // on the main thread.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        imgLayoutUnlockSlideup.setVisibility(View.VISIBLE);
                        super.onPostExecute(result);

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");
            }
        });
        SharedControlpanelPreferencesUtil.init(mContext);
    }

    // Refreshes memory and CPU usage every 3 seconds
    public Runnable mUpdateStatsTask = new Runnable() {

        // Samples memory and CPU use, updates both labels, then schedules itself again.
        public void run() {
            try {
                ActivityManager actManager = (ActivityManager) mContext.getSystemService(
                        Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                // Both values are in KB, and the percentage uses integer division: with a total of
                // 4,000,000 and 1,000,000 available, used is 3,000,000 and per is 75.
                long totalMemory = memInfo.totalMem / 1024;
                long useMemory = memInfo.availMem / 1024;
                long usermemory = totalMemory - useMemory;
                long per = usermemory * 100 / totalMemory;
                txt_param_memory.setText(per + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The first line of /proc/stat holds the summed counters for all CPUs, labelled
                // "cpu" and followed by the time spent in each state.
                reader = new BufferedReader(new FileReader("/proc/stat"));
                // Splitting on runs of spaces with a limit of 9 gives the label in sa[0] and then
                // the counters. The first three counters are summed as work, and four more are
                // added to give total.
                sa = reader.readLine().split("[ ]+", 9);
                work = Long.parseLong(sa[1]) + Long.parseLong(sa[2]) + Long.parseLong(sa[3]);
                total = work + Long.parseLong(sa[4]) + Long.parseLong(sa[5]) + Long.parseLong(sa[6]) + Long.parseLong(sa[7]);
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The first run only stores a baseline. Later, if work rose by 300 and total by 1000
            // between samples, cpuTotal is 100*300/1000 = 30.0.
            if (totalBefore != 0) {
                totalT = total - totalBefore;
                workT = work - workBefore;
                cpuTotal = restrictPercentage(100 * workT / (float) totalT);
            }
            totalBefore = total;
            workBefore = work;
            Log.e(TAG, ("cpuTotal " + cpuTotal + "workT: " + workT + "totalT: " + totalT));
            txt_param_cpu.setText(mFormatPercent.format(cpuTotal) + "%");
            // The task keeps reposting every 3000 ms until something calls removeCallbacks on it.
            mHandler.postDelayed(this, 3000L);
        }
    };

    /**
     * Posts a run of mUpdateStatsTask, which keeps reposting itself. A pending run is removed
     * first, so only one refresh runs.
     */
    public void updateStats() {
        mHandler.removeCallbacks(mUpdateStatsTask);
        mHandler.post(mUpdateStatsTask);
    }

    /**
     * Keeps the CPU figure between 0 and 100.
     */
    private float restrictPercentage(float percentage) {
        if (percentage > 100.0f) {
            percentage = 100.0f;
        } else if (percentage < 0) {
            percentage = 0;
        }
        return percentage;
    }

    /**
     * Starts PlayMusicService each time it is called; if the service is already running, Android
     * delivers another start command to it.
     */
    public void Loadsever() {
        IntentplayerService = new Intent(mContext, PlayMusicService.class);
        mContext.startService(IntentplayerService);
    }

    /**
     * Builds a popup menu from Contant.mSongEntityArrayList and shows it anchored to the list
     * button.
     */
    private void openListMusic() {
        final QuickAction quickAction = new QuickAction(mContext, 23);
        quickAction.setAnimStyle(5);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Items are added in list order, so pos is the song's index in
                // Contant.mSongEntityArrayList; the service is started after the position is
                // stored.
                Contant.positionInAlbum = pos;
                Loadsever();
            }
        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        String titleSong, artistName;
        for (SongsMusicStruct songEntity : Contant.mSongEntityArrayList) {
            titleSong = songEntity.getNameSong();
            artistName = songEntity.getNameArtist();
            // A 25-character title becomes its first 15 characters plus "..." (18 characters),
            // while titles of 16 to 20 characters are kept whole. Artist names over 15 characters
            // are cut to 13 plus "...".
            if (titleSong.length() > 20) {
                titleSong = titleSong.substring(0, 15) + "...";
            }
            if (artistName.length() > 15) {
                artistName = artistName.substring(0, 13) + "...";
            }
            Log.e("InforMusic", titleSong + ":" + artistName);
            String title = titleSong + " - " + artistName;
            ActionItem Item = new ActionItem(1, title, "#363636", mContext.getResources().getDrawable(R.drawable.ic_note_music));
            quickAction.addActionItem(Item);
        }
        // With no songs, no popup is shown and the song title label shows a message instead.
        if (Contant.mSongEntityArrayList.isEmpty()) {
            txt_name_music.setText("Music Empty !");
        } else {
            quickAction.show(btn_list_music);
        }
    }

    /**
     * Requires ControlPanelViewService.getInstance() to be non-null and mContainer to be set. The
     * view must not already be in a parent when this runs, since addView throws
     * IllegalStateException for a child that has one.
     */
    public void openLayout() {

        updateStats();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // The song list is replaced on a pool thread, so a list tap made right after
                    // opening can still see the previous list.
                    Contant.mSongEntityArrayList = QueryMusicFromMediaStore.getAllListSong(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // On devices with on-screen navigation keys, the hint and the bottom shortcut icons are
        // raised by 33 dp.
        if (StaticMethod.hasSoftKeys(
                mContext, ControlPanelViewService
                        .getInstance().mWindowManager)) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams)
                    imgLayoutUnlockSlideup.getLayoutParams();

            layoutParams.bottomMargin = (int) DpiUtil.dipToPx(mContext, 33);
            imgLayoutUnlockSlideup.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParamsln = (LinearLayout.LayoutParams) imvLayoutSlideupFlash.getLayoutParams();
            layoutParamsln.bottomMargin = (int) DpiUtil.dipToPx(mContext, 33);
            imvLayoutSlideupFlash.setLayoutParams(layoutParamsln);
            LinearLayout.LayoutParams layoutParamsln1 = (LinearLayout.LayoutParams) imvLayoutSlideupTimmer.getLayoutParams();
            layoutParamsln1.bottomMargin = (int) DpiUtil.dipToPx(mContext, 33);
            imvLayoutSlideupTimmer.setLayoutParams(layoutParamsln1);
            LinearLayout.LayoutParams layoutParamsln2 = (LinearLayout.LayoutParams) imvLayoutSlideupCamera.getLayoutParams();
            layoutParamsln2.bottomMargin = (int) DpiUtil.dipToPx(mContext, 33);
            imvLayoutSlideupCamera.setLayoutParams(layoutParamsln2);
            LinearLayout.LayoutParams layoutParamsln3 = (LinearLayout.LayoutParams) imvLayoutSlideupCalculator.getLayoutParams();
            layoutParamsln3.bottomMargin = (int) DpiUtil.dipToPx(mContext, 33);
            imvLayoutSlideupCalculator.setLayoutParams(layoutParamsln3);
            LinearLayout.LayoutParams layoutParamsln4 = (LinearLayout.LayoutParams) imvLayoutSlideupSetting.getLayoutParams();
            layoutParamsln4.bottomMargin = (int) DpiUtil.dipToPx(mContext, 33);
            imvLayoutSlideupSetting.setLayoutParams(layoutParamsln4);
            // Posting to the panel delays the 88 dp panel height until the panel's message queue
            // reaches it.
            sluLayoutUnlock.post(new Runnable() {
				@Override
				public void run() {
					if (sluLayoutUnlock != null) {
						sluLayoutUnlock.setPanelHeight((int) DpiUtil.dipToPx(
								mContext, 88));
					} 

				}
			});
        }
        mContainer.addView(this);
        try {
            // The flag keeps the volume receiver from being registered twice.
            if (!isRegistered)
                mContext.registerReceiver(volumeReceiver, new IntentFilter(
                        "android.media.VOLUME_CHANGED_ACTION"));
            isRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Check Current Wifi
        if (SystemUtil.isWifiEnble(mContext)) {
            // setChecked(true) fires onCheckedChanged, which calls SystemUtil to turn the same
            // setting on again. These checks only turn boxes on and never clear one.
            ckbLayoutSlideupWifi.setChecked(true);
        }
        // Check Current Bluetooth
        if (SystemUtil.isBluetoothEnble()) {
            ckbLayoutSlideupBluetooth.setChecked(true);
        }
        // Check Current Orientation
        if (SystemUtil.isAutoOrientaitonEnable(mContext)) {
            ckbLayoutSlideupOrientation.setChecked(true);
        }
        // Check Silent Mode
        if (SystemUtil.isSilentEnable(mContext)) {
            ckbLayoutSlideupMute.setChecked(true);
        }
        // Check current brightness
        skbLayoutSlideupBrightness.setProgress(SystemUtil.getBrightness(mContext));
        //Check Current Volume
        skb_layout_slideup_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A new battery receiver is created and registered on every call; closeLayout unregisters
        // the latest one.
        mInforBatteryReceiver = new InforBatteryReceiver(new InforBatteryReceiver.BatteryReceiverCallback() {
            @Override
            public void onInfoBattery(int percent, boolean isPlug) {
                txt_param_battery.setText(percent + "%");
            }
        });
        mContext.registerReceiver(mInforBatteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        // Each size string is cut before its first "M" and then before its first comma, and that
        // leading number is parsed.
        String totalStorageSize = SystemUtil.formatSize(SystemUtil.getTotalInternalMemorySize());
        int indexMBTotale = (totalStorageSize.indexOf("M"));
        String totalInternalStorage = totalStorageSize.substring(0, indexMBTotale);
        String[] totalStorageParts = totalInternalStorage.split(",");
        String availableStorageSize = SystemUtil.formatSize(SystemUtil.getAvailableInternalMemorySize());
        int indexMBAvailabkle = (availableStorageSize.indexOf("M"));
        String availableInternalStorage = availableStorageSize.substring(0, indexMBAvailabkle);
        String[] availableStorageParts = availableInternalStorage.split(",");
        long userStorage = 0;
        // If the available figure has no comma part, used storage is shown as the whole total;
        // otherwise it is total minus available.
        if (availableStorageParts.length == 1) {
            userStorage = Long.parseLong(totalStorageParts[0]);
        } else {
            userStorage = Long.parseLong(totalStorageParts[0]) - Long.parseLong(availableStorageParts[0]);
        }

        // When used equals total, one is subtracted so the label never shows storage as completely
        // full.
        if (userStorage == Long.parseLong(totalStorageParts[0])) {
            userStorage = userStorage - 1;
        }
        txt_param_storage.setText(userStorage + "/" + Long.parseLong(totalStorageParts[0]) + " G");


        Log.e(TAG, "totalInternalStorage: "
                + totalInternalStorage + " userInternalStorage: "
                + availableInternalStorage + ":" + indexMBTotale + ":" + indexMBAvailabkle);

        requestFocus();
        requestLayout();

    }

    /**
     * Undoes openLayout. Because all three cleanup calls share one try block, an exception from
     * any of them skips the ones after it and leaves isRegistered unchanged.
     */
    public void closeLayout() {
        // The stats refresh and the battery receiver stop with the panel.
        mHandler.removeCallbacks(mUpdateStatsTask);
        try {
            stopService();
            mContext.unregisterReceiver(mInforBatteryReceiver);
            mContext.unregisterReceiver(volumeReceiver);
            isRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearFocus();
    }

    // destroy service stop music
    public void stopService() {
        // Only acts when PlayMusicService has a live instance; playback is paused before the
        // service is stopped.
        try {
            if (PlayMusicService.getInstance() != null) {
                PlayMusicService.getInstance().pauseMedia();
                IntentplayerService = new Intent(mContext, PlayMusicService.class);
                mContext.stopService(IntentplayerService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the music buttons, shortcut icons and plane box, and picks the branch by
     * comparing the clicked view with each field.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {


            if (v == imvLayoutSlideupFlash) {
                Log.d("blutouch", "bug");

                final PackageManager pm = mContext.getPackageManager();
                boolean isSupportFlash = SystemUtil.isFlashSupported(pm);
                if (isSupportFlash) {
                    // check records whether the torch is on. Each tap swaps the icon, calls
                    // startFlashLight with the opposite state and flips check.
                    if (check) {
                        Handler mHandler = new Handler();
                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // run() is called directly instead of start(), so the icon change
                                // runs on the thread that runs the posted runnable.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imvLayoutSlideupFlash.setImageResource(R.drawable.ic_slide_flash_normal);
                                    }
                                }).run();
                            }
                        };
                        mHandler.post(mRunnable);
                        startFlashLight(false);
                        check = false;
                    } else {
                        Handler mHandler = new Handler();
                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imvLayoutSlideupFlash.setImageResource(R.drawable.ic_slide_flash_pressed);
                                    }
                                }).run();
                            }
                        };
                        mHandler.post(mRunnable);

                        startFlashLight(true);
                        check = true;
                    }

                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    // The system alert window type lets the dialog show without an activity window
                    // behind it.
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alertDialog.setTitle("No Camera Flash");
                    alertDialog.setMessage("The device's camera doesn't support flash.");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("err", "The device's camera doesn't support flash.");
                        }
                    });

                    alertDialog.show();
                }

            } else if (v == imvLayoutSlideupCalculator) {
                Log.d("blutouch", "bug");
                // The three shortcut icons stop taking clicks once one of them is used.
                imvLayoutSlideupCalculator.setClickable(false);
                imvLayoutSlideupTimmer.setClickable(false);
                imvLayoutSlideupCamera.setClickable(false);
                // Any open ActionActivity is finished first, so the new one starts with this
                // key_start value.
                if (ActionActivity.getInstance() != null) {
                    ActionActivity.getInstance().onFinish();
                }
                Intent intent = new Intent(mContext, ActionActivity.class);
                // NEW_TASK is needed because the activity is started from a plain Context rather
                // than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_start",
                        "calculator");
                // The stats refresh is stopped and the panel collapsed before the other screen
                // opens.
                mHandler.removeCallbacks(mUpdateStatsTask);
                sluLayoutUnlock.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mContext.startActivity(intent);
            } else if (v == imvLayoutSlideupTimmer) {
                Log.d("blutouch", "bug");
                imvLayoutSlideupCalculator.setClickable(false);
                imvLayoutSlideupTimmer.setClickable(false);
                imvLayoutSlideupCamera.setClickable(false);
                if (ActionActivity.getInstance() != null) {
                    ActionActivity.getInstance().onFinish();
                }

                Intent intent = new Intent(mContext,
                        ActionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("key_start",
                        "alarm");
                mHandler.removeCallbacks(mUpdateStatsTask);
                sluLayoutUnlock.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mContext.startActivity(intent);
            } else if (v == imvLayoutSlideupCamera) {
                Log.d("blutouch", "bug");
                imvLayoutSlideupCalculator.setClickable(false);
                imvLayoutSlideupTimmer.setClickable(false);
                imvLayoutSlideupCamera.setClickable(false);
                if (ActionActivity.getInstance() != null) {
                    ActionActivity.getInstance().onFinish();
                }
                Intent intent = new Intent(mContext,
                        ActionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("key_start",
                        "camera");
                mHandler.removeCallbacks(mUpdateStatsTask);
                sluLayoutUnlock.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mContext.startActivity(intent);

            } else if (v == btn_list_music) {
                openListMusic();
            } else if (v == ckbLayoutSlideupPlane) {

                // The box's checked state changes through CheckBox's own click handling; no
                // setting is changed here, and the airplane screen opens instead.
                Intent intent = new Intent(mContext,
                        ActionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_start", "airplane");
                mHandler.removeCallbacks(mUpdateStatsTask);
                sluLayoutUnlock.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mContext.startActivity(intent);

            } else if (v == imvLayoutSlideupSetting) {
                Intent intent = new Intent(mContext, ActionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_start", "settings");
                mHandler.removeCallbacks(mUpdateStatsTask);
                sluLayoutUnlock.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mContext.startActivity(intent);

            }

        }
    };
    private boolean check = false;

    /**
     * Sends each toggle's new state to the matching SystemUtil setter; this also runs when
     * openLayout calls setChecked.
     */
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (buttonView == ckbLayoutSlideupWifi) {

            Log.d("wifi", "bug");

            SystemUtil.toggleWiFi(mContext, isChecked);
        } else if (buttonView == ckbLayoutSlideupBluetooth) {

            SystemUtil.setBluetooth(isChecked);
            Log.d("blutouch", "bug");

        } else if (buttonView == ckbLayoutSlideupOrientation) {

            Log.d("orion", "bug");

            SystemUtil.setAutoOrientationEnabled(mContext, isChecked);
        } else if (buttonView == ckbLayoutSlideupMute) {

            Log.d("mute", "bug");

            SystemUtil.setSilentEnable(mContext, isChecked);
        }
    }

    /**
     * Static, so every instance shares one open camera. It stays null while the torch is off.
     */
    public static Camera camera;

    // flash light
    public void startFlashLight(boolean show) {

        // The camera is opened only when none is held, so a second "on" call reuses it.
        if (camera == null)
            camera = android.hardware.Camera.open();

        Camera.Parameters cameraParams = camera.getParameters();
        if (show) {
            Log.i("info", "torch is turn on!");
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);

            // The torch lights only while a preview is running, so the preview is pointed at an
            // off-screen SurfaceTexture that is never displayed.
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            try {
                camera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ex) {
                // Ignore
            }

            camera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();
            // Releasing the camera and clearing the field lets the next "on" call open it again;
            // an "off" call with no camera held opens one and then releases it.
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        try {

            // unregisterReceiver throws if the receiver is not registered; that exception is
            // caught here, so detaching twice or after closeLayout is harmless.
            mContext.unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRegistered = false;


    }


    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "android.media.VOLUME_CHANGED_ACTION")) {
                // Moving the slider here also runs its change listener, which writes the same
                // volume back to the music stream.
                skb_layout_slideup_volume
                        .setProgress(audioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    };

    /**
     * Must be called before the panel is first dragged or collapsed, because the slide listener
     * calls this callback without checking for null.
     */
    public void setUpdateDisplayCallBackListener(UpdateIkameServiceCallBack unLockLayoutCallBack) {
        this.mUpdateDisplayCallBack = unLockLayoutCallBack;
    }


}
