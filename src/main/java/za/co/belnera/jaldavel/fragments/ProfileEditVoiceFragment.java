/*
 * Lets the logged-in user record a new profile voice message and upload it. onCreateView inflates
 * the shared recorder layout and hides its skip button; it then either starts the recorder through
 * init() or asks for the microphone permission, using CarouselActivity's request code. When a
 * recording reply arrives, the record-or-skip panel is hidden. A FORWARD action reads the recorded
 * file from disk and sends its bytes to the server. On success the app marks the message as
 * recorded, stores its URL and returns to the profile screen.
 */
package za.co.belnera.jaldavel.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.actions.Actions;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.media.ProfileMedia;

public class ProfileEditVoiceFragment extends BaseVoiceRecorderFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_voice_recorder, container, false);
        // If the microphone permission is missing, the request goes to the activity and init() is
        // skipped for now; the result is delivered to the activity under CarouselActivity's
        // request code.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO}, CarouselActivity.PERMISSIONS_REQUEST_RECORD_AUDIO);

        } else {
            init();
        }

        // The panel is looked up on both branches, so onReplyMessage can hide it whether or not
        // init() ran here.
        skipOrRecordLayout = (RelativeLayout) view.findViewById(R.id.recordOrSkip);
        // Skipping belongs to onboarding; an existing voice message is only replaced here.
        view.findViewById(R.id.skipVoiceRecordingButton).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onReplyMessage(byte[] messageReply) {
        super.onReplyMessage(messageReply);
        // The panel goes away once a recording exists, leaving only the controls for the new
        // message.
        skipOrRecordLayout.setVisibility(View.GONE);
    }

    @Override
    protected void doClickAction(Actions.Action action) {
        // Only FORWARD is handled. Other actions do nothing here and are not passed to the
        // superclass.
        switch (action) {
            case FORWARD:
                uploadMessage();
                break;

        }
    }

    private void uploadMessage() {
        byte[] message;

        try {
            // The recording is read back from the file named by PROFILE_AUDIO_MESSAGE. An
            // exception while reading it or starting the request reaches the outer catch and shows
            // the generic error toast.
            message = Utility.getBytes(getActivity(),
                                        Utility.getFilePathForName(RecordingView.PROFILE_AUDIO_MESSAGE));

            apiService.updateVoiceMessage(getActivity(), jaldavelApp.getLoggedInUserId(), message, new Response.Listener<ProfileMedia>() {
                @Override
                public void onResponse(ProfileMedia response) {
                    jaldavelApp.setVoiceMessageRecorded();
                    try {
                        // An exception while saving the URL is ignored, so the switch back to the
                        // profile screen still happens.
                        jaldavelApp.saveVoiceMessageUrl(response.getURL());
                    } catch (Exception e) {}
                    // The response can arrive after the fragment has left its activity; then
                    // getActivity() is null and no navigation takes place.
                    if (getActivity() != null) {
                        ((CarouselActivity) getActivity()).loadProfileFragment();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The toast uses the application object as its context, so it can still be
                    // shown after the fragment is detached.
                    Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(jaldavelApp, R.string.generic_error, Toast.LENGTH_LONG).show();
        }
    }
}
