/*
 * A press-and-hold voice recorder: holding the mic image for 180 ms starts a 3GP AMR-NB recording
 * and a one-minute clock, and letting go ends it and hands the file's bytes to an
 * OnReplyMessageListener. onTouch drives everything. A java.util.Timer decides between a tap and a
 * hold, longClickRecord checks the RECORD_AUDIO permission and posts the start to longHandler, and
 * startrecord staggers the views, the clock and the MediaRecorder. Dragging left into the
 * slide-to-cancel area sets isSliding, which turns the release into a cancel. An ending that
 * records runs a pulse animation and then a slide-out, and only then hides the recording views
 * again and calls the listener.
 */
package za.co.belnera.jaldavel.widgets;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.MainActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.utils.PermissionsManager;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.ViewProxy;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;

/**
 * Only the mic image is given this class as its touch listener (see setListeners).
 */
public class RecordingView extends RelativeLayout implements View.OnTouchListener{

    /**
     * File name for each recording: startRecording writes to the path built from it and stoprecord
     * reads the same path back.
     */
    public static String PROFILE_AUDIO_MESSAGE = "jaldavel_profle_audio.3gp";

    protected Context context;
    protected OnReplyMessageListener replyListener;

    //recording
    private MediaRecorder recorder;
    private CountDownTimer timer;
    private CarouselActivity carouselActivity;
    private MainActivity mainActivity;

    private TextView tvTime;
    private ImageView ivMicRecord, ivMicAnim, ivRecHolder;
    private RelativeLayout recordLayout, parentLayout;
    private FrameLayout slideLayout;
    /**
     * -1 means there is no drag reference point yet. The first move into the cancel zone sets it,
     * and a release or a drag back past the start resets it.
     */
    private float startedDraggingX = -1;
    /**
     * Drag distance that fades the cancel label out completely. It starts at 80 and is recomputed
     * from the layout widths when a drag begins.
     */
    private float distCanMove = dp(80);
    /**
     * Uptime at which the clock started, set in startrecord's 200 ms step.
     */
    private long startTime = 0L;
    private long timeInMilliseconds = 0L;
    private long updatedTime = 0L;
    /**
     * Never changed in this class, so updatedTime is just the elapsed time.
     */
    private long timeSwapBuff = 0L;
    /**
     * True while the finger is in the cancel zone; a release then cancels instead of sending.
     */
    private boolean isSliding = false;

    private Shimmer shimmer = new Shimmer();
    private int messageReply = 0; //0 is for replying. 1 is for sending another
    /**
     * Set by addActivityForPause. Only then does startRecording pause the carousel's voice
     * message.
     */
    private boolean pauseCarouselActivityPlayer = false;

    /**
     * Seconds within the minute at the last clock tick; see initTimer.
     */
    private long recordedMessageLength;



    /**
     * True from a press until the 180 ms task fires or the finger lifts, and written from both the
     * Timer thread and the UI thread. If it is still true on release, the press was a tap.
     */
    private boolean bClick = false;
    /**
     * Made anew on each press; its single task decides between a tap and a hold.
     */
    Timer tmrClick;

    // click & long click
    private Handler longHandler = new Handler();


    /**
     * Layout constructor: there is no listener until setReplyListener is called, so recordings end
     * without a callback.
     */
    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.replyListener = null;
        init();
    }

    public RecordingView(Context context, OnReplyMessageListener replyListener) {
        super(context);
        this.context = context;
        this.replyListener = replyListener;
        init();
    }


    /**
     * Only 0 lets a press record or be stopped; 1 also shows the disabled image, and any other
     * value shows the normal one.
     */
    public void setCanRecord(int messageReplyValue){
        messageReply = messageReplyValue;
        if(messageReply == 1) {
            ivRecHolder.setImageResource(R.drawable.rec_red_disabled);

        } else {
            ivRecHolder.setImageResource(R.drawable.rec_red);

        }

    }

    // init all the required components for the layout
    private void init() {
        // Order matters: the layout must be inflated before its views are looked up, and the views
        // must exist before the listeners and setInvisible use them.
        inflateLayout();
        getUIRefs();
        setListeners();
        initTimer();

        // The recording views start hidden, with the red record button shown.
        setInvisible();
    }

    //start recording logic
    private void startrecord() {

        playStartSound();
        // The views appear at 120 ms. The mic animation, clock and recorder all start at 200 ms,
        // so the clock and the file begin together. A release before then cancels that start.
        Handler animHandler = new Handler();
        // This reveal is on its own handler, so stoprecord does not remove it and it still runs
        // after an early release.
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisible();
                setStartAnimation();
            }
        }, 120);

        longHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMicAnimation();
                startTime = SystemClock.uptimeMillis();
                startTimer();
                startRecording();
            }
        }, 200);
    }

    /**
     * A null from MediaPlayer.create, or any other error, is caught and printed. The player is
     * reset and released when playback completes.
     */
    private void playStartSound(){
        try {
            final MediaPlayer mpStart = MediaPlayer.create(getContext(), R.raw.start);
            mpStart.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mpStart.start();
                }
            });
            mpStart.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mpStart.reset();
                    mpStart.release();
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as playStartSound for the error sound, except that it also calls prepare and
     * ignores failures silently.
     */
    private void playErrorSound(){
        try {
            final MediaPlayer mpError = MediaPlayer.create(getContext(), R.raw.error);
            mpError.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mpError.start();
                }
            });
            mpError.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mpError.reset();
                    mpError.release();
                }
            });
            mpError.prepare();
        } catch(Exception ex) {

        }
    }
    /**
     * Cancel sound, played at every release that stops a recording other than an empty one; same
     * pattern as playStartSound, with failures ignored.
     */
    private void playStopSound(){
        try {
            final MediaPlayer mpStop = MediaPlayer.create(getContext(), R.raw.cancel);
            mpStop.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mpStop.start();
                }
            });
            mpStop.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mpStop.reset();
                    mpStop.release();
                }
            });
        } catch(Exception ex) {

        }
    }


    /**
     * Gives the recording bar its grow-from-middle entry animation, right after setVisible reveals
     * it.
     */
    private void setStartAnimation() {
        Animation fromMiddle = AnimationUtils.loadAnimation(getContext(), R.anim.
                from_middle);

        recordLayout.setAnimation(fromMiddle);


    }

    public void setReplyListener(OnReplyMessageListener replyListener){
        this.replyListener = replyListener;
    }

    //stop recording logic
    private void stoprecord(boolean isClick) {
        // Only a held press, with recording enabled, ends anything. Taps and disabled presses
        // return here with nothing stopped.
        if ((!isClick) && (messageReply == 0)) {
            // A recording start still pending (see startrecord) must not run after this stop.
            longHandler.removeCallbacksAndMessages(null);
            stopTimer();
            stopRecording();

            // A release inside the cancel zone skips reading the file.
            if(!isSliding) {

                boolean isNull = false;
                // The text is reset to 00:00 on each press and becomes 00:01 only once a tick
                // finds a full second elapsed, so a release within about a second of the clock's
                // start counts as empty.
                if(tvTime.getText().toString().equals("00:00")) {
                    // set to true because nothing has been recorded
                    isNull = true;
                }

                // Stays zero-length if reading the file throws.
                byte[] replyMessage = new byte[0];
                try {
                    replyMessage = Utility.getBytes(getContext(), Utility.getFilePathForName(PROFILE_AUDIO_MESSAGE));
                } catch (IOException e) {

                }

                if(isNull){
                    playErrorSound();
                } else {
                    playStopSound();
                }

                // The bytes reach the listener only after the pulse and end animations, and not at
                // all when isNull is set.
                startPulseAnimation(replyMessage, false, isNull);

            } else {
                // Cancel: stop sound, then the animations end in onCancelMessage with no bytes.
                playStopSound();

                //cancelled so there is nothing to send
                startPulseAnimation(null, true, true);

            }
        }
    }

    /**
     * Runs on longHandler's thread 200 ms into a hold, after startTimer, so a failed start can
     * stop the clock at once.
     */
    protected void startRecording() {

        if (pauseCarouselActivityPlayer && carouselActivity != null) {
            carouselActivity.pauseVoiceMessage();
        }

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then output file and encoder, all
        // before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        String localFile = Utility.getFilePathForName(PROFILE_AUDIO_MESSAGE);

        recorder.setOutputFile(localFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // A failed prepare makes start fail too. A failed start stops the clock before its first
        // tick, so the release counts the clip as empty and sends nothing.
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
        } catch (InvalidObjectException e) {
        } catch (IOException e) {
        }
        try {
            recorder.start();
        } catch (Exception e) {
            stopTimer();
            stopRecording();
            Toast.makeText(getContext(), R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on a failed start and again on release, so recorder may already be null. The
     * NullPointerException catch covers that case, with nothing left to free.
     */
    private void stopRecording() {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (NullPointerException e) {
        } catch (Exception e) {
            // stop throws when nothing was recorded; the recorder and the mic are freed all the same.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Cancels any running countdown and builds a fresh one, so each recording's ticks measure from
     * the new startTime.
     */
    private void startTimer() {
        if (this.timer != null) {
            timer.cancel();
        }
        initTimer();
        this.timer.start();
    }

    /**
     * timer is set by init, so it is never null here.
     */
    public void stopTimer() {
        timer.cancel();
    }

    /**
     * Only the mic image takes touches; the other views only display state.
     */
    private void setListeners() {
        ivMicRecord.setOnTouchListener(this);
    }

    // start microphone's small image's animation
    private void startMicAnimation() {
        Animation blink = AnimationUtils.loadAnimation(getContext(), R.anim.
                blink_animation);

        ivMicAnim.setImageResource(R.drawable.rec_mic_full);
        ivMicAnim.startAnimation(blink);

    }

    // start animation when the finger is dragged(to cancel)
    private void startFadeOutAnimation() {
        // Runs once each time a drag enters the cancel zone: the mic icon becomes the trash image,
        // then startFadeInAnimation plays the flip animation on it.
        Animation toMiddle = AnimationUtils.loadAnimation(getContext(), R.anim.
                to_middle);
        ivMicAnim.setPadding(7, 17, 0, 0);
        ivMicAnim.startAnimation(toMiddle);
        ivMicAnim.setImageResource(R.drawable.rec_mic_trash);


        startFadeInAnimation();
    }

    // start animation for the mic icon when it is visible after being hidden
    private void startFadeInAnimation() {
        Animation flipToMiddle = AnimationUtils.loadAnimation(getContext(), R.anim.
                flip_to_middle);
        ivMicAnim.startAnimation(flipToMiddle);

    }

    /**
     * Chains the end of a recording: a pulse on the mic icon, then setEndAnimation once the pulse
     * ends, with the bytes and flags passed through unchanged.
     */
    private void startPulseAnimation(final byte[] replyMessage, final boolean isCanceled, final boolean isNull){

        // pulse the mic icon, then run the end animation

        Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.
                pulse);

        pulse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setEndAnimation(replyMessage, isCanceled, isNull);
            }
        });

        ivMicAnim.startAnimation(pulse);


    }

    private void setEndAnimation(final byte[] replyMessage, final boolean isCanceled, final boolean isNull){


        // An empty hold that was not cancelled gets a hint toast; a cancel gets none.
        if(isNull && !isCanceled){
            Toast.makeText(getContext(), "Keep holding to record & let go to send", Toast.LENGTH_SHORT).show();
        }

        // scale the red record button back in
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales recRed from zero to full size about its centre over 600 ms, with overshoot.
        scale.setDuration(600);
        scale.setInterpolator(new OvershootInterpolator());
        findViewById(R.id.recRed).setVisibility(VISIBLE);
        findViewById(R.id.recRed).startAnimation(scale);

        Animation slideOutRight = AnimationUtils.loadAnimation(getContext(), R.anim.
                slide_out_right);
        slideOutRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                //set the views to inactive
                setInvisible();

                // send the recording back to the listener
                if (replyListener != null) {
                    // Cancel takes priority over content; an empty recording that was not
                    // cancelled calls nothing.
                    if(isCanceled) {
                        replyListener.onCancelMessage();
                    } else if(! isNull) {
                        replyListener.onReplyMessage(replyMessage);
                    }
                    // isSliding is cleared here only when a listener is set.
                    isSliding = false;
                }


            }
        });
        recordLayout.startAnimation(slideOutRight);

    }

    private void getUIRefs() {
        tvTime = (TextView) findViewById(R.id.time);
        ivMicRecord = (ImageView) findViewById(R.id.micRecord);
        ivMicAnim = (ImageView) findViewById(R.id.leftRecFull);
        ivRecHolder = (ImageView) findViewById(R.id.recRed);
        slideLayout = (FrameLayout) findViewById(R.id.slideLayout);
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        recordLayout = (RelativeLayout) findViewById(R.id.recordLayout);
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_recording, this);
    }

    /**
     * Rounds the value up to a whole number with a factor of 1: dp(80) is 80 and dp(2.5f) is 3.
     */
    private int dp(float value) {
        return (int) Math.ceil(1 * value);
    }

    private void initTimer() {
        // Counts down 60,000 ms with a tick each 1,000 ms, so a hold stops itself after one minute
        // through onFinish.
        timer = new CountDownTimer(60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Elapsed time since the 200 ms start step. For example, 42,300 ms gives minutes 0
                // and seconds 42, shown as 00:42.
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(updatedTime) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),
                        TimeUnit.MILLISECONDS.toSeconds(updatedTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
                tvTime.setText(hms);

                //extract the long time to send to recordedMessageLength
                recordedMessageLength = TimeUnit.MILLISECONDS.toSeconds(updatedTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));

            }

            public void onFinish() {
                // The clip is sent here, so the release that ends this press is taken as a tap and
                // sends nothing more.
                bClick = true;
                stoprecord(false);
            }

        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The 180 ms task runs on the Timer's own thread. If bClick is still true then, the press
        // counts as a hold.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bClick = true;
            // Each press's clock starts at "00:00", whatever the last recording showed.
            tvTime.setText("00:00");
            tmrClick = new Timer();
            tmrClick.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(bClick){
                        bClick = false;
                        longClickRecord();
                    }
                }
            }, 180);
        }
        else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {

                // If bClick is true here, the finger lifted before 180 ms and stoprecord does
                // nothing. If it is false, the press was a hold and the recording ends.
                stoprecord(bClick);
                // The press is over, so its timer thread ends.
                tmrClick.cancel();
                // short click
                if(bClick)
                {
                    bClick = false;
                }

                // Clears the drag reference so the next drag is measured from scratch.
                startedDraggingX = -1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float x = event.getX();
            if (x < -distCanMove) {
            }

            // Converts the touch x, which is relative to the mic image, into its parent's
            // coordinates by adding the image's x.
            x = x + ViewProxy.getX(ivMicRecord);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
            if (startedDraggingX != -1) {
                // dist is negative when dragging left; the label follows the finger from its
                // resting margin of 30.
                float dist = (x - startedDraggingX);
                params.leftMargin = dp(30) + (int) dist;
                slideLayout.setLayoutParams(params);

                // With distCanMove 80, a dist of -40 gives alpha 0.5 and a dist of -100 clamps to
                // 0. A drag right of the start goes over 1 and is clamped; if cancel was armed, it
                // is disarmed and the mic blink restarts.
                float alpha = 1.0f + dist / distCanMove;
                if (alpha > 1) {
                    alpha = 1;
                    if(isSliding) {
                        isSliding = false;
                        startMicAnimation();

                    }
                } else if (alpha < 0) {
                    alpha = 0;
                }
                ViewProxy.setAlpha(slideLayout, alpha);
            }
            // The cancel zone begins within 30 of the label's right edge. Entering it arms cancel
            // once and fixes the drag reference.
            if (x <= ViewProxy.getX(slideLayout) + slideLayout.getWidth() + dp(30)) {
                if (!isSliding) {
                    isSliding = true;
                    startFadeOutAnimation();
                }

                if (startedDraggingX == -1) {
                    startedDraggingX = x;
                    // Half the free width beside the label, less 48. A parent of 400 and a label
                    // of 200 give 76, which is kept; a parent of 1080 and a label of 300 give 366,
                    // which is over 80, so half the parent (540) is used.
                    distCanMove = (parentLayout.getMeasuredWidth() - slideLayout.getMeasuredWidth() - dp(48)) / 2.0f;
                    if (distCanMove <= 0) {
                        distCanMove = dp(parentLayout.getMeasuredWidth() / 2.0f);
                    } else if (distCanMove > dp(80)) {
                        distCanMove = dp(parentLayout.getMeasuredWidth() / 2.0f);
                    }
                }
            }
            // Dragged back right past the start: the label is pinned at its resting margin, fully
            // opaque, and the drag reference is cleared.
            if (params.leftMargin > dp(30)) {
                params.leftMargin = dp(30);
                slideLayout.setLayoutParams(params);
                ViewProxy.setAlpha(slideLayout, 1);
                startedDraggingX = -1;
            }
        }

        // Lets the mic image handle the event as well; returning true keeps the rest of the
        // gesture coming to this listener.
        v.onTouchEvent(event);

        return true;
    }

    protected void longClickRecord() {

        // Without RECORD_AUDIO, the hosting activity is asked for it, so context must then be a
        // MainActivity or a CarouselActivity.
        if(PermissionsManager.checkPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
            if (messageReply == 0) {
                // longClickRecord runs on the tap Timer's thread, so all view work is posted to
                // longHandler.
                longHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(replyListener != null){
                            replyListener.onRecording(false);
                        }

                        // Puts the cancel label back at its resting place before recording begins.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
                        params.leftMargin = dp(30);
                        slideLayout.setLayoutParams(params);
                        ViewProxy.setAlpha(slideLayout, 1);
                        startedDraggingX = -1;
                        startrecord();

                        // Stops parents such as a pager from taking over the drag while recording.
                        ivMicRecord.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                });
            } else {
                //wait for reply to record message
                longHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "You can't send another message until this person replies", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }else if (context instanceof MainActivity) {
            PermissionsManager.requestSinglePermission((MainActivity) context, Manifest.permission.RECORD_AUDIO, MainActivity.PERMISSIONS_REQUEST_RECORD_AUDIO);
        }else{
            ((CarouselActivity)context).requestAudioPermission();
        }
    }

    //setVisibile of the views when the user hold down the microphone icon
    private void setVisible() {

        ((ImageView) findViewById(R.id.leftRec)).setVisibility(VISIBLE);
        ((ImageView) findViewById(R.id.leftRecFull)).setVisibility(VISIBLE);
        ((ImageView) findViewById(R.id.centerRec)).setVisibility(VISIBLE);
        ((ImageView) findViewById(R.id.rightRec)).setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.time)).setVisibility(VISIBLE);
        findViewById(R.id.line).setVisibility(VISIBLE);

        // Shimmer runs on the slide-to-cancel text only while the recording views show;
        // setInvisible cancels it.
        final ShimmerTextView tvSlideCancel = (ShimmerTextView) findViewById(R.id.slideCancel);
        tvSlideCancel.setVisibility(VISIBLE);
        shimmer.start(tvSlideCancel);

        // hide the red record button while recording
        ((ImageView) findViewById(R.id.recRed)).setVisibility(INVISIBLE);

    }

    //hiding the views when the user releases the mic
    private void setInvisible() {

        ((ImageView) findViewById(R.id.leftRec)).setVisibility(INVISIBLE);
        ((ImageView) findViewById(R.id.leftRecFull)).setVisibility(INVISIBLE);
        ((ImageView) findViewById(R.id.centerRec)).setVisibility(INVISIBLE);
        ((ImageView) findViewById(R.id.rightRec)).setVisibility(INVISIBLE);
        ((TextView) findViewById(R.id.time)).setVisibility(INVISIBLE);
        findViewById(R.id.line).setVisibility(INVISIBLE);

        final ShimmerTextView tvSlideCancel = (ShimmerTextView) findViewById(R.id.slideCancel);

        shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL);
        shimmer.cancel();

        tvSlideCancel.setVisibility(INVISIBLE);

        // after the mic icon is hidden the red circle is made visible
        ((ImageView) findViewById(R.id.recRed)).setVisibility(VISIBLE);



    }

    /**
     * Gives startRecording an activity whose voice message is paused when recording begins.
     */
    public void addActivityForPause(CarouselActivity carouselActivity) {
        this.carouselActivity = carouselActivity;
        pauseCarouselActivityPlayer = true;
    }

    /**
     * Only stores the activity; longClickRecord makes its permission request through context
     * instead.
     */
    public void addActivityForAudioPermissions(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }



    /**
     * Seconds within the minute at the last clock tick, as computed in initTimer.
     */
    public long getMessageLength(){
        return recordedMessageLength;
    }
}
