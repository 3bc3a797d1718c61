/*
 * Reply-recording callbacks for recorded audio bytes, recording state changes and cancelling.
 */
package za.co.belnera.jaldavel.utils.listeners;

public interface OnReplyMessageListener {
    void onReplyMessage(byte[] audioData);
    void onRecording(boolean isRecording);
    void onCancelMessage();
}
