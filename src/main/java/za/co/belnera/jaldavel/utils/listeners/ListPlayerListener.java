/*
 * Callbacks for playing, pausing and seeking list voice messages and reading their remaining time.
 */
package za.co.belnera.jaldavel.utils.listeners;

public interface ListPlayerListener {
    void onSeekBarChanged(int progress);
    void onPauseClicked();
    void onPlayClicked(Long messageId, int position);
    int getMessageDuration(int messagePosition);
}
