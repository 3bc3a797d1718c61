/*
 * Single no-argument callback for skipping a profile.
 */
package za.co.belnera.jaldavel.utils.listeners;

public interface OnSkipProfileListener {
    void onSkip();
}
