/*
 * Recording view for chat screens that pauses any playing voice message through the attached
 * ChatsViewPlayerListener before the base class starts recording.
 */
package za.co.belnera.jaldavel.widgets;

import android.content.Context;
import android.util.AttributeSet;

import za.co.belnera.jaldavel.utils.listeners.ChatsViewPlayerListener;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;

public class ChatsViewRecordingView extends RecordingView {
    private ChatsViewPlayerListener playerListener;

    public ChatsViewRecordingView(Context context, OnReplyMessageListener replyListener) {
        super(context, replyListener);
    }

    public ChatsViewRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void startRecording() {
        // If a message is playing, stop or pause it.
        if(playerListener != null)
            playerListener.onPauseClicked();
        super.startRecording();
    }

    /**
     * Optional; with no listener set, recording starts without touching playback.
     */
    public void setPlayerListener(ChatsViewPlayerListener playerListener) {
        this.playerListener = playerListener;
    }
}
