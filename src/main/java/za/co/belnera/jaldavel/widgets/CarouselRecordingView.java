/*
 * Recording view for the carousel that gates long-press recording. Without the audio permission it
 * asks the hosting CarouselActivity for it. With the permission, it goes on to the base long-press
 * handling only if the application already holds a recorded voice message, and otherwise it only
 * tells the reply listener that recording began.
 */
package za.co.belnera.jaldavel.widgets;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.utils.PermissionsManager;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;

public class CarouselRecordingView extends RecordingView {

    public CarouselRecordingView(Context context, OnReplyMessageListener replyListener) {
        super(context, replyListener);
    }

    public CarouselRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void longClickRecord() {
        if (PermissionsManager.checkPermissionGranted(getContext(),
                Manifest.permission.RECORD_AUDIO)) {
            JaldavelApplication jaldavelApp = (JaldavelApplication) JaldavelApplication.getAppContext();
            if(jaldavelApp.hasVoiceMessageRecorded())
                super.longClickRecord();
            else {
                if(replyListener != null)
                    replyListener.onRecording(true);
            }
        }
        else {
            ((CarouselActivity)context).requestAudioPermission();
        }
    }

}
