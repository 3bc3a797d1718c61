/*
 * Runs the voice recording step under MainActivity. onCreateView inflates the recorder layout and
 * starts the recorder through init() when the microphone permission is already granted; otherwise
 * it requests the permission with MainActivity's request code. The fragment binds the
 * record-or-skip panel and its prompt text, and hides the panel when a recording reply arrives. On
 * SHOW_CAROUSEL it records that the prompt has been seen and asks MainActivity to continue with
 * applicationChoice.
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
import android.widget.TextView;

import za.co.belnera.jaldavel.MainActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.actions.Actions;

public class VoiceRecorderFragment extends BaseVoiceRecorderFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_voice_recorder, container, false);
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, init() is not called here; the result goes to the activity
            // under MainActivity's request code.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO}, MainActivity.PERMISSIONS_REQUEST_RECORD_AUDIO);

        } else {
            init();
        }
        return view;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    protected void doClickAction(Actions.Action action) {
        // The superclass handles every action first; the switch then adds the SHOW_CAROUSEL step
        // on top.
        super.doClickAction(action);
        switch(action) {
            case SHOW_CAROUSEL:
               // The seen flag is set before control passes to MainActivity, so the next choice
               // there can read it.
               jaldavelApp.setSeenVoiceRecordPrompt();
               ((MainActivity) getActivity()).applicationChoice();
        }

    }

    @Override
    protected void getUIRefs() {
        super.getUIRefs();
        skipOrRecordLayout = (RelativeLayout) view.findViewById(R.id.recordOrSkip);
        // Subclasses write their prompt into skipRecordText, as VoiceRecordPromptFragment does in
        // setMainText.
        skipRecordText = (TextView) view.findViewById(R.id.skipRecordText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onReplyMessage(byte[] messageReply) {
        super.onReplyMessage(messageReply);
        // Once a recording exists, the record-or-skip choice is hidden.
        skipOrRecordLayout.setVisibility(View.GONE);
    }
}
