/*
 * Keeps the user's online status current. On entering the foreground it updates the status at once
 * and then every ONLINE_STATUS_DELAY on a handler. On going to the background it stops that loop
 * and resets the carousel position to 0.
 */
package za.co.belnera.jaldavel.utils.listeners;

import android.content.Context;
import android.os.Handler;

import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.utils.Foreground;

public class ForegroundBackgroundListener implements Foreground.Listener {

    private Handler handler;
    private Runnable myRunnable;
    private Context context;
    /**
     * Checked by each run, so a pass already queued stops reposting after onBecameBackground.
     */
    private boolean killRunnable;

    public ForegroundBackgroundListener(Context context) {
        handler = new Handler();
        killRunnable = false;
        this.context = context;
    }

    @Override
    public void onBecameForeground() {
        ((JaldavelApplication)context.getApplicationContext()).updateOnlineStatus();
        killRunnable = false;

        // Repeat the online status update periodically while in the foreground.
        myRunnable = new Runnable() {
            @Override
            public void run() {
                if(!killRunnable) {
                    ((JaldavelApplication) context.getApplicationContext()).updateOnlineStatus();
                    handler.postDelayed(this, JaldavelApplication.ONLINE_STATUS_DELAY);
                }
            }
        };
        // The first repeat comes one delay after the immediate update above.
        handler.postDelayed(myRunnable, JaldavelApplication.ONLINE_STATUS_DELAY);
    }

    @Override
    public void onBecameBackground() {
        killRunnable = true;
        handler.removeCallbacks(myRunnable);
        ((JaldavelApplication)context.getApplicationContext()).setCarouselPosition(0);
    }

}
