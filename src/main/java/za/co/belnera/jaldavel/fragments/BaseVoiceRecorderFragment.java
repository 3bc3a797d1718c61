/*
 * Shared logic for recording a voice profile message, meant to be subclassed. A subclass must set
 * view before calling init, which binds the widgets, builds the media player, sets texts and
 * listeners and plays an entry animation, in that order. RecordingView hands a finished recording
 * to onReplyMessage, which saves it and loads it into the player. Continue checks its length
 * against minDuration and routes FORWARD through recordListener to doClickAction, which uploads
 * the file; success marks the message recorded, stores its URL and moves on via MainActivity. The
 * fragment also observes the player and toggles play or pause on its state changes.
 */
package za.co.belnera.jaldavel.fragments;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Observable;
import java.util.Observer;

import za.co.belnera.jaldavel.MainActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.actions.Actions.Action;
import za.co.belnera.jaldavel.mediaplayer.MediaManagerState;
import za.co.belnera.jaldavel.mediaplayer.JaldavelMediaPlayer;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.dialogs.SimpleTextErrorAlertDialog;
import za.co.belnera.jaldavel.utils.listeners.OnRecordMessageListener;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.media.ProfileMedia;

public class BaseVoiceRecorderFragment extends BaseFragment implements View.OnClickListener, OnReplyMessageListener, Observer {

    protected View view;
    /**
     * Shortest recording length that Continue accepts, compared with
     * RecordingView.getMessageLength; it is also inserted into the too-short message.
     */
    protected int minDuration = 5;
    protected RecordingView recordView;
    protected Button btnContinue, btnSkip;
    protected LinearLayout completedRecordLayout;
    protected RelativeLayout skipOrRecordLayout, playLayout;
    protected TextView skipRecordText;
    /**
     * Created in setListeners and forwarding to doClickAction, so a subclass can override either
     * one to change what Continue and Skip do.
     */
    protected OnRecordMessageListener recordListener;
    /**
     * Id of the last clicked view, kept after onClick returns.
     */
    protected int clickId;
    /**
     * Length of the recording as read when Continue was last pressed; 0 until then.
     */
    protected long duration = 0;
    private JaldavelMediaPlayer jaldavelPlayer;

    /**
     * Order matters: getUIRefs must fill playLayout before initJaldavelPlayer hands it to the
     * player, and setListeners needs recordView and both buttons bound.
     */
    protected void init() {
        getUIRefs();
        initJaldavelPlayer();
        setMainText();
        setListeners();
        animateOnStart();
    }

    private void initJaldavelPlayer() {
        jaldavelPlayer = new JaldavelMediaPlayer();
        // The player is tied to playLayout and tagged PROFILE_EDIT_PLAYER; update compares this
        // name so it reacts only to this player's state.
        jaldavelPlayer.initialise(getActivity(), playLayout, MediaManagerState.PROFILE_EDIT_PLAYER);
        jaldavelPlayer.addObserver(this);
    }

    protected void addBlinkingFace() {
        LinearLayout blinkingProfileLayout = (LinearLayout) view.findViewById(R.id.blinkingProfile);
        WebView blinkingProfile = (WebView) view.findViewById(R.id.blinkingWebView);
        blinkingProfileLayout.setVisibility(View.VISIBLE);
        // Plays an animated GIF from the app's assets in a WebView, with a transparent background
        // so only the image shows.
        blinkingProfile.loadUrl("file:///android_asset/heart.gif");
        blinkingProfile.setBackgroundColor(Color.TRANSPARENT);
        blinkingProfile.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    protected void createProfile() {
        try {
            // Reads the file that onReplyMessage saved under PROFILE_AUDIO_MESSAGE; if reading
            // throws, the outer catch only logs it, no request is sent and the blinking face stays
            // visible.
            byte[] voiceMessage = Utility.getBytes(getActivity(), Utility.getFilePathForName(RecordingView.PROFILE_AUDIO_MESSAGE));
            apiService.updateVoiceMessage(getActivity(), jaldavelApp.getLoggedInUserId(), voiceMessage,
                    new Response.Listener<ProfileMedia>() {
                        @Override
                        public void onResponse(ProfileMedia response) {
                            // The recorded flag is set before the URL is saved, so it stays set
                            // even if saving the URL throws; in both cases nextAction runs
                            // afterwards.
                            jaldavelApp.setVoiceMessageRecorded();
                            try {
                                jaldavelApp.saveVoiceMessageUrl(response.getURL());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The save error's message is shown in a dialog, and the flow
                                // still continues below.
                                DialogFragment dialogFragment = SimpleTextErrorAlertDialog.newInstance(e.getMessage());
                                dialogFragment.show(getActivity().getSupportFragmentManager(), "ShowErrorDialog");
                            }
                            nextAction();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An upload failure hides the blinking face and says why; Continue
                            // sends the recording again.
                            error.printStackTrace();
                            if (getActivity() != null) {
                                view.findViewById(R.id.blinkingProfile).setVisibility(View.GONE);
                                Toast.makeText(getActivity(), VolleyErrorHelper.getMessage(error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload's answer can arrive after the fragment has detached, when getActivity() is null.
     */
    protected void nextAction() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).applicationChoice();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a denial is handled: an empty result, as when the request is interrupted, or a
        // first entry not granted opens MainActivity's audio permission dialog, told whether
        // Android would still show a rationale.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                ((MainActivity) getActivity()).showAudioPermissionDialog(true);
            } else {
                ((MainActivity) getActivity()).showAudioPermissionDialog(false);
            }
        }
    }

    protected void animateOnStart() {

        // Scales from nothing to full size around the view's centre (0.5, 0.5 of itself) over 600
        // ms; the overshoot interpolator briefly goes past full size before settling.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(600);
        scale.setInterpolator(new OvershootInterpolator());

        ImageView pulse = (ImageView) view.findViewById(R.id.ivToAnim);
        pulse.startAnimation(scale);
    }

    protected String shortMessageText() {
        String msg = getResources().getString(R.string.error_message_short);
        // Fills the {minDuration} placeholder of the string resource, e.g. with minDuration 5 the
        // token becomes "5".
        return msg.replace("{minDuration}", String.valueOf(minDuration));
    }

    protected void getUIRefs() {
        recordView = (RecordingView) view.findViewById(R.id.recordingView);
        completedRecordLayout = (LinearLayout) view.findViewById(R.id.recordCompleteLayout);
        playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnSkip = (Button) view.findViewById(R.id.skipVoiceRecordingButton);
        // The player starts invisible rather than gone, so its space in the layout is kept.
        displayPlayer(false);
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void setMainText() {
    }

    protected void setListeners() {
        recordView.setReplyListener(this);
        btnContinue.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        recordListener = new OnRecordMessageListener() {
            @Override
            public void onRecordMessageClick(Action action) {
                doClickAction(action);
            }
        };
    }

    /**
     * Only FORWARD acts here, showing the blinking face and starting the upload; SHOW_CAROUSEL
     * from Skip and every other action do nothing unless a subclass overrides this.
     */
    protected void doClickAction(Action action) {
        switch (action) {
            case FORWARD:
                addBlinkingFace();
                createProfile();
                break;
            default:
                break;
        }
    }

    /**
     * Showing the completed layout also hides the pulse image and logo, while hiding it leaves
     * them alone, so callers restore them, as onCancelMessage and onRecording do.
     */
    protected void displayRecordCompleted(boolean display) {
        if (display) {
            view.findViewById(R.id.ivToAnim).setVisibility(View.GONE);
            view.findViewById(R.id.logo).setVisibility(View.GONE);
            completedRecordLayout.setVisibility(View.VISIBLE);
        } else {
            completedRecordLayout.setVisibility(View.GONE);
        }
    }

    protected void displayPlayer(boolean display) {
        if (display) {
            playLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void saveVoiceMessageOnDisk(byte[] messageReply) {
        Utility.saveUserMessage(messageReply);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids other than play, Continue and Skip are ignored.
        clickId = view.getId();
        if (clickId == R.id.play) {
            jaldavelPlayer.play();
        } else if (clickId == R.id.btnContinue) {
            // Playback stops before the length check; e.g. with minDuration 5, a length of 4 shows
            // the too-short toast and 5 forwards to the upload.
            duration = recordView.getMessageLength();
            jaldavelPlayer.stop();
            if (duration >= minDuration) {
                recordListener.onRecordMessageClick(Action.FORWARD);
            } else {
                Toast.makeText(getContext(), shortMessageText(), Toast.LENGTH_LONG).show();
            }
        } else if (clickId == R.id.skipVoiceRecordingButton) {
            recordListener.onRecordMessageClick(Action.SHOW_CAROUSEL);
        }
    }

    @Override
    public void onReplyMessage(byte[] messageReply) {
        saveVoiceMessageOnDisk(messageReply);
        displayRecordCompleted(true);
        displayPlayer(true);
        // The player is pointed at the path built for PROFILE_AUDIO_MESSAGE, the same name
        // createProfile reads from.
        jaldavelPlayer.initialiseDataSource(Utility.getFilePathForName(RecordingView.PROFILE_AUDIO_MESSAGE));
    }

    @Override
    public void onCancelMessage() {
        // A cancel restores the idle look: logo and pulse image shown, player and completed layout
        // hidden.
        view.findViewById(R.id.logo).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ivToAnim).setVisibility(View.VISIBLE);
        displayPlayer(false);
        displayRecordCompleted(false);
    }

    @Override
    public void onRecording(boolean display) {
        view.findViewById(R.id.logo).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ivToAnim).setVisibility(View.VISIBLE);
        // Any playback of the previous recording is stopped when a new recording starts.
        jaldavelPlayer.stop();
        displayPlayer(false);
        displayRecordCompleted(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before init ran; cleanup is called on both pause and stop,
        // so a normal exit calls it twice.
        if (jaldavelPlayer != null) {
            jaldavelPlayer.cleanup();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (jaldavelPlayer != null) {
            jaldavelPlayer.cleanup();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        MediaManagerState state = (MediaManagerState) o;
        // Only this fragment's own player is handled; a playing state leads to pause, and any
        // other state leads to play.
        if (MediaManagerState.PROFILE_EDIT_PLAYER.equals(state.getName())) {
            if (state.isPlaying()) {
                jaldavelPlayer.pause();
            } else {
                jaldavelPlayer.play();
            }
        }
    }
}
