/*
 * Records an audio label to an output path and plays one back through a supplied MediaPlayer,
 * drawing progress on two ProgressWheel buttons. A microphone click sets COUNTDOWN, fades out the
 * play and microphone row and fades in the record button; a five-second CountDownTimer then counts
 * down on that button and starts recording. Recording ends on a record click or after RECORD_LIMIT
 * through RecorderTimeout. stopRecording then releases the recorder, hands the listener the path
 * and restores the row. The play button toggles playback, onCompletion returns it to idle, and
 * mPlayState and mRecordState decide what each click does.
 */
package hr.fer.ztel.ictaac.pojmovnica.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hr.fer.ztel.ictaac.pojmovnica.R;
import hr.fer.ztel.ictaac.pojmovnica.util.ScreenUtils;

/**
 * View for recording and playing back an audio label.
 */
public class RecorderView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Recorder's current state.
     */
    private enum State {
        IDLE, PLAYING, RECORDING, COUNTDOWN
    }

    /**
     * Initial state.
     */
    private State mPlayState = State.IDLE;
    /**
     * Play uses only IDLE and PLAYING. Record goes IDLE, COUNTDOWN, RECORDING and back to IDLE,
     * and also returns to IDLE when a start fails.
     */
    private State mRecordState = State.IDLE;

    /**
     * Path to output audio.
     */
    private String mOutputPath;

    /**
     * Current progress steps (0 to 360).
     */
    private int mPlayProgress = 0;
    /**
     * Each counter counts its updater's ticks; stopping sets it to 361, so a late tick adds no
     * progress.
     */
    private int mRecordProgress = 0;

    /**
     * Handlers for calculating and showing progress
     */
    private Handler mPlayProgressHandler = new Handler();
    private Handler mRecordProgressHandler = new Handler();
    /**
     * Posted on mTimerHandler when recording starts and removed when it stops, so it fires only if
     * the limit passes first.
     */
    private RecorderTimeout mRecordTimeout = new RecorderTimeout();
    public static final int RECORD_LIMIT = 10 * 1000;
    /**
     * Integer division gives 10000 / 360 = 27 ms per step, so 360 steps take 9720 ms, a little
     * under the 10 s limit.
     */
    public static final int INTERVAL = RECORD_LIMIT / 360;

    /**
     * Handler for measuring time.
     */
    private Handler mTimerHandler;
    private LinearLayout mPlayAndMicrophoneRow;

    /**
     * Listener for when recording has finished.
     */
    private OnRecordingCompleteListener mRecordingCompleteListener;
    private MediaPlayer mMediaPlayer;
    private ProgressWheel mPlayButton;
    private ProgressWheel mRecordButton;
    private MediaRecorder mMediaRecorder;
    private ImageView mMicrophoneButton;
    private Drawable mRecordButtonStopDrawable;
    private Drawable mRecordButtonCountdownDrawable;
    private Context mContext;

    /**
     * Reposts itself every INTERVAL until its callbacks are removed. The check lets it advance 361
     * times (counter 0 through 360), and after that it keeps running without changing the wheel.
     */
    Runnable mRecordProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mRecordProgress <= 360) {
                mRecordButton.incrementProgress();
                mRecordProgress += 1;
            }
            mRecordProgressHandler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * Advances on the same 27 ms step as recording, whatever the clip's length.
     */
    Runnable mPlayProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlayProgress <= 360) {
                mPlayButton.incrementProgress();
                mPlayProgress += 1;
            }
            mPlayProgressHandler.postDelayed(this, INTERVAL);
        }
    };

    public RecorderView(Context context) {
        this(context, null);
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

    }

    public void setPlayButtonVisibility(int visibilityState) {
        mPlayButton.setVisibility(visibilityState);
    }

    /**
     * Initialize class.
     */
    private void init() {
        inflate(mContext, R.layout.recorder_view, this);
        // Fixed height for the whole view; every size here goes through ScreenUtils.scale.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.scale(150)));

        mPlayButton = (ProgressWheel) findViewById(R.id.btn_play);
        LayoutParams playButtonLp = new LayoutParams(ScreenUtils.scale(108), ScreenUtils.scale(106));
        playButtonLp.rightMargin = ScreenUtils.scale(40);
        mPlayButton.setTextSize(ScreenUtils.scale(16));
        mPlayButton.setLayoutParams(playButtonLp);
        mPlayButton.setOnClickListener(this);
        mPlayButton.setBarLength(ScreenUtils.scale(60));
        mPlayButton.setBarWidth(ScreenUtils.scale(11));
        mPlayButton.setRimWidth(ScreenUtils.scale(8));
        mPlayButton.setSpinSpeed(ScreenUtils.scale(3));

        mRecordButton = (ProgressWheel) findViewById(R.id.btn_record);
        mRecordButton.setLayoutParams(new LayoutParams(ScreenUtils.scale(108), ScreenUtils.scale(106)));
        mRecordButton.setOnClickListener(this);
        mRecordButton.setTextSize(ScreenUtils.scale(24));
        // The record button stays disabled until a recording has run for 500 ms.
        mRecordButton.setEnabled(false);
        mRecordButton.setBarLength(ScreenUtils.scale(60));
        mRecordButton.setBarWidth(ScreenUtils.scale(9));
        mRecordButton.setRimWidth(ScreenUtils.scale(8));
        mRecordButton.setSpinSpeed(ScreenUtils.scale(3));

        // The record button shows the countdown drawable while counting and the stop drawable
        // while recording. The countdown timer and fadeOutRecordButton swap them.
        mRecordButtonStopDrawable = getResources().getDrawable(R.drawable.btn_stop);
        mRecordButtonCountdownDrawable = getResources().getDrawable(R.drawable.button_countdown);

        mMicrophoneButton = (ImageView) findViewById(R.id.btn_microphone);
        mMicrophoneButton.setLayoutParams(new LayoutParams(ScreenUtils.scale(108), ScreenUtils.scale(106)));
        mMicrophoneButton.setOnClickListener(this);

        mPlayAndMicrophoneRow = (LinearLayout) findViewById(R.id.play_and_microphone_row);

        mTimerHandler = new Handler();
    }

    /**
     * Prepare recorder object.
     */
    private void prepareRecorder() {
        // A new recorder each time, because stopRecording and the failure path release the old one
        // and drop it.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(0);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(mOutputPath);
    }

    /**
     * Releases any current player before taking the new one. A null argument leaves no player and
     * does not change whether the play button is enabled.
     */
    public void setMediaPlayer(MediaPlayer mp) {
        // release existing playing/loaded/paused player
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mp != null) {
            mMediaPlayer = mp;
            // Completion comes back to onCompletion, which resets the play state and wheel.
            mMediaPlayer.setOnCompletionListener(this);
            mPlayButton.setEnabled(true);
        }
    }

    /**
     * Sets output path.
     * @param path Output path.
     */
    public void setOutputPath(String path) {
        mOutputPath = path;
    }

    /**
     * Starts playing audio.
     */
    private void startPlaying() {
        // Nothing happens without a player; onClick calls this only in IDLE.
        if ((mMediaPlayer != null) && (mPlayState == State.IDLE)) {
            // start playing

            mPlayButton.resetCount();
            mPlayProgress = 0;


            // The microphone is blocked during playback; stopPlaying enables it again.
            mMicrophoneButton.setEnabled(false);

            try {
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mPlayState = State.PLAYING;
            mPlayProgressHandler.postDelayed(mPlayProgressUpdater, INTERVAL);
        } else if ((mMediaPlayer != null) && mPlayState == State.PLAYING) {
            // stop playing
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
    }

    /**
     * Stops playing audio.
     */
    private void stopPlaying() {
        stopPlayButtonProgress();
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMicrophoneButton.setEnabled(true);
        mPlayState = State.IDLE;
    }

    /**
     * Starts recording audio.
     */
    private void startRecording() {
        // Play is locked while recording; fadeOutRecordButton enables it again.
        mPlayButton.setEnabled(false);
        prepareRecorder();
        mRecordButton.resetCount();
        mRecordProgress = 0;
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is being recorded: the recorder is let go and the idle layout comes back.
            mMediaRecorder.release();
            mMediaRecorder = null;
            fadeOutRecordButton();
            return;
        }
        mRecordState = State.RECORDING;

        // Both timers start only after start() succeeds, because the failure path returns before
        // reaching them.
        mTimerHandler.postDelayed(mRecordTimeout, RECORD_LIMIT);
        mRecordProgressHandler.postDelayed(mRecordProgressUpdater, INTERVAL);

        // A new Handler on the calling thread. The delayed enable keeps a stop click from arriving
        // in the first half second.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecordButton.setEnabled(true);
            }
        }, 500);

    }

    /**
     * Stops recording audio.
     */
    private void stopRecording() {
        // Disabling the button and removing the timeout first keeps a second stop, from a click or
        // from the timeout, from running.
        mRecordButton.setEnabled(false);
        mTimerHandler.removeCallbacks(mRecordTimeout);
        stopRecordButtonProgress();
        try {
            if (mMediaRecorder != null) {
                // The finally releases the recorder even when stop() throws, and the outer catch
                // swallows that exception.
                try {
                    mMediaRecorder.stop();
                } finally {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is told even after an exception has been caught above.
        if (mRecordingCompleteListener != null) {
            mRecordingCompleteListener.onRecordingComplete(this, mOutputPath);
        }

        fadeOutRecordButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                if (mPlayState == State.IDLE) {
                    startPlaying();
                } else if (mPlayState == State.PLAYING) {
                    stopPlaying();
                }
                break;
            case R.id.btn_microphone:
                if (mRecordState == State.IDLE) {
                    startCountdown();
                }
                break;
            case R.id.btn_record:
                // Clicks during the countdown are ignored because the timer starts recording by
                // itself.
                if (mRecordState == State.COUNTDOWN) {
                    // ignore
                } else if (mRecordState == State.RECORDING) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
        }
    }

    private void startCountdown() {
        // Setting COUNTDOWN before the animation makes further microphone clicks, which require
        // IDLE, do nothing.
        mRecordState = State.COUNTDOWN;
        mPlayButton.setEnabled(false);
        mRecordButton.setEnabled(false);
        fadeInRecordButton();
    }

    public void setOnRecordingCompleteListener(OnRecordingCompleteListener listener) {
        mRecordingCompleteListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    private void stopPlayButtonProgress() {
        mPlayButton.stopSpinning();
        mPlayButton.resetCount();
        // 361 is past the <= 360 check, so the updater stops advancing even before its callbacks
        // are removed.
        mPlayProgress = 361;
        mPlayProgressHandler.removeCallbacks(mPlayProgressUpdater);
    }

    private void stopRecordButtonProgress() {
        mRecordProgressHandler.removeCallbacks(mRecordProgressUpdater);
        mRecordButton.stopSpinning();
        mRecordButton.resetCount();
        mRecordProgress = 361;
    }

    /**
     * Stops only the two wheels; the states, the player and the recorder are left as they are.
     */
    public void stopProgressBars() {
        stopPlayButtonProgress();
        stopRecordButtonProgress();
    }

    private void fadeInRecordButton() {
        // Fades the row out over 300 ms and hides it, then fades the record button in over 400 ms
        // before the countdown starts.
        mPlayAndMicrophoneRow.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPlayAndMicrophoneRow.setVisibility(GONE);
                        mRecordButton.setAlpha(0);
                        mRecordButton.setVisibility(VISIBLE);
                        mRecordButton.animate()
                                .alpha(1f)
                                .setDuration(400)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mRecordState = State.COUNTDOWN;
                                        // Example: a tick with 3999 ms left shows 2 (3999 / 1000 =
                                        // 3, minus 1). A tick below 2000 ms instead switches to
                                        // the stop drawable and starts recording.
                                        CountDownTimer timer = new CountDownTimer(5000, 1000) {

                                            public void onTick(long millisUntilFinished) {
                                                if (millisUntilFinished < 2000) {
                                                    // A late tick can also satisfy the check, so only
                                                    // the countdown starts the recording, once.
                                                    if (mRecordState == State.COUNTDOWN) {
                                                        mRecordButton.setBackgroundDrawable(mRecordButtonStopDrawable);
                                                        startRecording();
                                                    }
                                                } else {
                                                    mRecordButton.setText("" + ((millisUntilFinished / 1000) - 1));
                                                }
                                            }

                                            public void onFinish() {
                                            }
                                        };
                                        timer.start();
                                    }
                                });

                    }
                });
    }

    private void fadeOutRecordButton() {
        // Runs after a stop and after a failed start, and puts the view back in idle at once,
        // without animation.
        mRecordState = State.IDLE;
        if (mPlayButton.getVisibility() == GONE) {
            mPlayButton.setVisibility(VISIBLE);
        }
        mPlayButton.setEnabled(true);
        // Undoes the stop drawable that was set when the countdown started recording.
        mRecordButton.setBackgroundDrawable(mRecordButtonCountdownDrawable);
        mRecordButton.setVisibility(GONE);
        mRecordButton.setEnabled(true);
        // The alpha reset is needed because fadeInRecordButton left the row at 0.
        mPlayAndMicrophoneRow.setAlpha(1);
        mPlayAndMicrophoneRow.setVisibility(VISIBLE);
    }

    /**
     * Listener for finished recording.
     */
    public interface OnRecordingCompleteListener {
        public void onRecordingComplete(RecorderView view, String path);
    }

    /**
     * Stops recording when the time limit is reached.
     */
    private class RecorderTimeout implements Runnable {
        @Override
        public void run() {
            stopRecording();
        }
    }
}
