/*
 * Android screen for an audio player that drives the shared playback service held by the
 * application object. On creation it registers itself as the service's client, binding the service
 * first if none is held. It then builds the player layout inside the navigation content area,
 * wires the transport buttons and volume controls, and either starts the URL from the launching
 * intent or reattaches to what is already playing. Buttons and the position seek bar send action
 * intents to AudioPlayerService or call ServerAudioInfo, and the service reports back through the
 * onPlayer* callbacks, which redraw the play/pause button, loading dialog and seek bar. One
 * handler carries dialog messages, the one-second progress poll and the seek-area auto-hide, and
 * onDestroy clears it.
 */
package com.welvivan.app.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvivan.app.ApplicationExt;
import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.navi.ActNavigation;
import com.welvivan.control.WebImage;
import com.welvivan.media.AudioPlayerService;
import com.welvivan.media.AudioPlayerServiceInterface;

/**
 * 오디오 플레이어
 */
public class ActAudioPlayer extends ActNavigation implements AudioPlayerServiceInterface {
    /**
     * Intent extra key for the stream address; onCreate compares its value with the URL
     * ServerAudioInfo already holds to decide whether to start new playback or reattach.
     */
    public static final String URL = "url";
    public static final String THUMBNAIL = "thumbnail";
    public static final String AUTOCHECK = "false";

    private WebImage imgThumbnail = null;
    private RelativeLayout audio_layout = null;
    private RelativeLayout layoutSeek = null;
    private SeekBar seekBar = null;
    private TextView textDuration = null;
    private TextView textCurrentTime = null;

    protected ProgressDialog dialogProgress = null;
    private Handler handlerMessage;
    /**
     * Message code the handler reacts to by showing the transparent dialog when arg1 is TRUE and
     * hiding it otherwise; any other code is ignored.
     */
    private final int WAIT = 1;

    // 버튼들..
    private ImageButton mBtnPlayBegin;
    private ImageButton mBtnPlayRewin;
    private ImageButton mBtnPlayStop;
    private ImageButton mBtnPlayForward;
    private ImageButton mBtnPlayLast;
    private ImageButton mBtnVolume;
    private SeekBar mSeekBarVolume;

    /** volume **/
    private AudioManager am;
    /**
     * Volume is tracked on the music stream; mCurrentVolume is the last level applied through
     * changeVolume, and muting leaves it unchanged so unmuting can restore it.
     */
    private int mStreamType;
    private int mMaxVolume;
    private int mCurrentVolume;

    /** url **/
    private String mUrl;
    /**
     * May be null when the intent carries no thumbnail; it is passed on unchanged when playback is
     * restarted from the play button.
     */
    private String mThumb;

    /**
     * Position slider whose scale is milliseconds, because setSeekBar sets its max to the track
     * duration.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags send AUDIO_SEEKING; the progress poll calls setProgress with
            // fromUser false, so it never sends a seek back to the service.
            if (fromUser) {
                Intent intent = new Intent(m_context, AudioPlayerService.class);
                intent.setAction("AUDIO_SEEKING");
                intent.putExtra("SEEKING_POSITION", progress);
                startService(intent);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * User moves of the volume slider go through changeVolume, which range-checks the level and
     * updates the mute icon.
     */
    private SeekBar.OnSeekBarChangeListener VolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                changeVolume(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * arg1 values for WAIT messages, read by the handler to show or hide the dialog.
     */
    private final int TRUE = 1;
    private final int FALSE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the existing service connection by re-pointing its client at this screen;
        // otherwise binding is requested and the service is not yet available to the calls below.
        if (((ApplicationExt) getApplicationContext()).mAudioService == null) {
        	((ApplicationExt) getApplicationContext()).bindAudioService(this);
        } else {
        	((ApplicationExt) getApplicationContext()).mAudioService.setClient(this);
        }
        img_background.setVisibility(View.GONE);

        handlerMessage = new Handler() {
        	public void handleMessage(Message msg) {
        		try {
        			switch (msg.what) {
        				case WAIT:
        					if (TRUE == msg.arg1) {
        						Common.showTransparentDialog(m_context, true);
        					} else {
        						Common.showTransparentDialog(m_context, false);
        					}
        					break;
        				default:
        					break;
        			}
        		} catch(Exception e) {
        			e.printStackTrace();
        		}
        	}
        };

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The player layout is added into the base class's content container, so the views looked
        // up below exist only after this inflate.
        li.inflate(R.layout.audio_player, layoutContent);

        btnBack.setVisibility(View.VISIBLE);

        // 셋업
        imgThumbnail = (WebImage) findViewById(R.id.imgThumbnail);
        audio_layout = (RelativeLayout) findViewById(R.id.audio_layout);

        audio_layout.setOnClickListener(this);
        layoutSeek = (RelativeLayout) findViewById(R.id.layoutSeek);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        textDuration = (TextView) findViewById(R.id.textDuration);
        textCurrentTime = (TextView) findViewById(R.id.textCurrentTime);

        // 버튼셋업
        mBtnPlayBegin = (ImageButton) findViewById(R.id.btnPlayBegin);
        mBtnPlayRewin = (ImageButton) findViewById(R.id.btnPlayRewin);
        mBtnPlayStop = (ImageButton) findViewById(R.id.btnPlayStop);
        mBtnPlayForward = (ImageButton) findViewById(R.id.btnPlayForward);
        mBtnPlayLast = (ImageButton) findViewById(R.id.btnPlayLast);
        mBtnVolume = (ImageButton) findViewById(R.id.btnVolume);
        mSeekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);

        // 버튼 클릭 리스너 등록
        if (mBtnPlayBegin != null) mBtnPlayBegin.setOnClickListener(this);
        if (mBtnPlayRewin != null) mBtnPlayRewin.setOnClickListener(this);
        if (mBtnPlayStop != null) mBtnPlayStop.setOnClickListener(this);
        if (mBtnPlayForward != null) mBtnPlayForward.setOnClickListener(this);
        if (mBtnPlayLast != null) mBtnPlayLast.setOnClickListener(this);
        if (mBtnVolume != null) {
            // The tag holds a Boolean meaning "icon shows volume on"; setVolumImage and
            // getVolumImageOn cast it, so it must be set before either runs.
            mBtnVolume.setTag(true);
            mBtnVolume.setOnClickListener(this);
        }
        // 볼륨 셋업
        mSeekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mStreamType = AudioManager.STREAM_MUSIC;
        mCurrentVolume = am.getStreamVolume(mStreamType);
        mMaxVolume = am.getStreamMaxVolume(mStreamType);
        // The slider max equals the stream's max index, so slider progress maps one-to-one to
        // volume steps.
        mSeekBarVolume.setMax(mMaxVolume);
        mSeekBarVolume.setProgress(mCurrentVolume);
        // Starts with the muted icon when the stream is already silent.
        if (0 == mCurrentVolume) {
            setVolumImage(false);
        }
        mSeekBarVolume.setOnSeekBarChangeListener(VolumeChangeListener);

        // 인텐트에서 데이타를 가져와서 설정한다.
        Intent intent = getIntent();

        mThumb = intent.getStringExtra(THUMBNAIL);
        // Without a thumbnail extra, the image comes from the currently recorded content.
        if (null != mThumb) {
            imgThumbnail.load(mThumb, true, true, true);
        } else {
            imgThumbnail.load(ServerAudioInfo.getInstance().getContentUrlThumbnail(), true, true, true);
        }

        mUrl = intent.getStringExtra(URL);
        // A new URL is recorded under the navigation title and started; the same URL or no URL
        // means audio is already set up, so the screen only syncs to the service state.
        if (null != mUrl) {
            if (!mUrl.equals(ServerAudioInfo.getInstance().getContentUrl())) {
                ServerAudioInfo.getInstance().setAudioInfo(mUrl, mThumb, navigationBackup.title, null, false);
                ServerAudioInfo.getInstance().playAudio(m_context, mUrl);
            } else {
                setReturnPlayer();
            }
        } else {
            setReturnPlayer();
        }

        // The seek area is shown for 3000 ms on entry and then hidden; tapping audio_layout
        // toggles it afterwards.
        layoutSeek.setVisibility(View.VISIBLE);
        handlerMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutSeek.setVisibility(View.INVISIBLE);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        if (((ApplicationExt) getApplicationContext()).mAudioService != null) {
            ((ApplicationExt) getApplicationContext()).mAudioService.removeClient(this);
        }
        // Drops pending progress polls and the hide runnable so they cannot touch views after
        // destruction.
        handlerMessage.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Syncs the play button, dialog, title and seek bar to whatever the service is already doing.
     */
    private void setReturnPlayer() {
        // 플레이어 화면 처리..
        setPlayerView();

        // 타이틀 설정..
        setTitle(ServerAudioInfo.getInstance().getContentName());
        setSeekBar();
    }

    /**
     * 플레이어 화면 처리
     */
    private void setPlayerView() {
        // Without a service connection nothing is redrawn; LOADING shows the play icon with the
        // dialog, STARTED shows the pause icon, and the idle states show the play icon without the
        // dialog.
        if (((ApplicationExt) getApplicationContext()).mAudioService != null) {
            switch (((ApplicationExt) getApplicationContext()).mAudioService.getMediaPlayerState()) {
                case EMPTY:
                case CREATED:
                case PAUSED:
                    mBtnPlayStop.setImageResource(R.drawable.btn_audio_play_selector);
                    handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, FALSE, 0));
                    Common.showTransparentDialog(m_context, false, true);
                    break;

                case LOADING:
                    mBtnPlayStop.setImageResource(R.drawable.btn_audio_play_selector);
                    handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, TRUE, 0));
                    Common.showTransparentDialog(m_context, true, true);
                    break;

                case STARTED:
                    mBtnPlayStop.setImageResource(R.drawable.btn_audio_pause_selector);
                    handlerMessage.sendMessage(Message.obtain(handlerMessage, 0, FALSE, 0));
                    Common.showTransparentDialog(m_context, false, true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets the slider max and the duration label from the service duration in milliseconds, for
     * example 185000 becoming "00:03:05", then starts the position poll.
     */
    private void setSeekBar() {
        if (((ApplicationExt) getApplicationContext()).mAudioService != null) {
            int mMsec = ((ApplicationExt) getApplicationContext()).mAudioService.getDuration();

            seekBar.setMax(mMsec);
            textDuration.setText(getTime(mMsec));

            startPlayProgressUpdate();
        }
    }

    /**
     * 재생 중이면 1초마다 진행 위치를 갱신한다.
     */
    private void startPlayProgressUpdate() {
        // Refreshes slider and elapsed time, then reschedules itself every 1000 ms while audio
        // plays; once playback stops the chain ends until setSeekBar starts it again.
        if (((ApplicationExt) getApplicationContext()).mAudioService != null) {
            try {
                if (ServerAudioInfo.getInstance().isAudioPlaying(m_context)) {
                    seekBar.setProgress(((ApplicationExt) getApplicationContext()).mAudioService.getCurrentPosition());
                    textCurrentTime.setText(getTime(((ApplicationExt) getApplicationContext()).mAudioService.getCurrentPosition()));

                    if (ServerAudioInfo.getInstance().isAudioPlaying(m_context)) {
                        Runnable notification = new Runnable() {
                            public void run() {
                                startPlayProgressUpdate();
                            }
                        };
                        handlerMessage.postDelayed(notification, 1000);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; for example 3723500 gives 1 hour, 2
     * minutes (123500 / 60000) and 3 seconds (3500 / 1000), formatted as "01:02:03". Hours are not
     * wrapped.
     */
    private String getTime(int mMsec) {
        StringBuffer buf = new StringBuffer();
        int hours = mMsec / (1000 * 60 * 60);
        int minutes = (mMsec % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((mMsec % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));

        return buf.toString();
    }

    /**
     * @param is_power_on
     *			: ON 이면 true, OFF 면 False
     */
    private void setVolumImage(boolean is_power_on) {
        // The drawable and tag change only when the requested state differs from the tag, so
        // repeated calls with the same state do nothing.
        if (is_power_on) {
            if ((Boolean)mBtnVolume.getTag() == !is_power_on) {
                mBtnVolume.setBackgroundResource(R.drawable.btn_volume_on1);
                mBtnVolume.setTag(is_power_on);
            }
        } else {
            if ((Boolean)mBtnVolume.getTag() == !is_power_on) {
                mBtnVolume.setBackgroundResource(R.drawable.btn_volume_off1);
                mBtnVolume.setTag(is_power_on);
            }
        }
    }

    /**
     * 볼륨 버튼 상태값 반환
     */
    private boolean getVolumImageOn() {
        // Reads the Boolean tag set in onCreate and kept by setVolumImage.
        return (Boolean)mBtnVolume.getTag();
    }

    /**
     * 볼륨 변경
     * @param mChangeVolume
     */
    private void changeVolume(int mChangeVolume) {
        // Ignores levels equal to the current one or outside 0..max; with a max of 15 at level 15,
        // volume-up asks for 16 and is rejected, so the keys cannot step past the ends.
        if ((mCurrentVolume != mChangeVolume) && (mChangeVolume >= 0) && (mChangeVolume <= mMaxVolume)) {
            am.setStreamVolume(mStreamType, mChangeVolume, 0);
            mSeekBarVolume.setProgress(mChangeVolume);
            mCurrentVolume = mChangeVolume;

            if (0 == mCurrentVolume) {
                setVolumImage(false);
            } else {
                setVolumImage(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here, returning true, and step the music stream by one; every
        // other key goes to the base class.
        boolean result = true;

        // 볼륨 조절
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                changeVolume(mCurrentVolume + 1);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                changeVolume(mCurrentVolume - 1);
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        try {
            // The play button acts on the service state: idle states start this screen's URL,
            // loading or playing pauses, and paused resumes.
            if (v == mBtnPlayStop) {
                if (null != ((ApplicationExt) getApplicationContext()).mAudioService) {
                    switch(((ApplicationExt) getApplicationContext()).mAudioService.getMediaPlayerState()) {
                        case EMPTY:
                        case CREATED:
                            ServerAudioInfo.getInstance().setAudioInfo(mUrl, mThumb, navigationBackup.title, null, false);
                            ServerAudioInfo.getInstance().playAudio(m_context, mUrl);
                            break;

                        case LOADING:
                        case STARTED:
                            ServerAudioInfo.getInstance().pauseAudio(m_context);
                            break;

                        case PAUSED:
                            // A null URL asks ServerAudioInfo to resume the current content rather
                            // than load a new one.
                            ServerAudioInfo.getInstance().playAudio(m_context, null);
                            break;

                        default:
                            break;
                    }
                }
            } else if (v == mBtnPlayBegin) {
                // The remaining transport buttons only send an action intent; the service decides
                // what each one does.
                startService(new Intent(getApplicationContext(), AudioPlayerService.class).setAction("AUDIO_MOVE_TO_PREVIOUS"));
            } else if (v == mBtnPlayRewin) {
                startService(new Intent(getApplicationContext(), AudioPlayerService.class).setAction("AUDIO_REWIN"));
            } else if (v == mBtnPlayForward) {
                startService(new Intent(getApplicationContext(), AudioPlayerService.class).setAction("AUDIO_FAST_FORWARD"));
            } else if (v == mBtnPlayLast) {
                startService(new Intent(getApplicationContext(), AudioPlayerService.class).setAction("AUDIO_MOVE_TO_NEXT"));
            } else if (v == audio_layout) {
                // For live content the seek area is never toggled.
                if (!ServerAudioInfo.getInstance().getLive()) {
                    if (View.VISIBLE == layoutSeek.getVisibility()) {
                        layoutSeek.setVisibility(View.INVISIBLE);
                    } else {
                        layoutSeek.setVisibility(View.VISIBLE);
                    }
                }
            } else if (v == mBtnVolume) {
                // Muting sets the stream to 0 but keeps mCurrentVolume and the slider, so the next
                // press restores the stored level; unmuting does nothing if that level is 0.
                if (getVolumImageOn()) {
                    am.setStreamVolume(mStreamType, 0, 0);
                    setVolumImage(false);
                } else {
                    if (0 != mCurrentVolume) {
                        am.setStreamVolume(mStreamType, mCurrentVolume, 0);
                        setVolumImage(true);
                    }
                }
            } else {
                // Views this screen does not own, such as the back button, are handled by the base
                // navigation class.
                super.onClick(v);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerPlayLoading() {
        // Loading, seeking, error, pause and stop callbacks all just redraw the controls from the
        // service's current state.
        setPlayerView();
    }

    @Override
    public void onPlayerPlaySuccess() {
        // Playback start also refreshes the duration and restarts the position poll, since the
        // duration is known only once the track has loaded.
        setPlayerView();
        setSeekBar();
    }

    @Override
    public void onPlayerPlayCompletion() {
        // On completion the shared audio info is cleared before the screen closes, so a later open
        // of the player starts fresh.
        ServerAudioInfo.getInstance().resetAudioInfo();
        finish();
    }

    @Override
    public void onPlayerPlaySeeking() {
        setPlayerView();
    }

    @Override
    public void onPlayerPlayError() {
        setPlayerView();
    }

    @Override
    public void onPlayerPlayPause() {
        setPlayerView();
    }

    @Override
    public void onPlayerPlayStop() {
        setPlayerView();
    }
}
