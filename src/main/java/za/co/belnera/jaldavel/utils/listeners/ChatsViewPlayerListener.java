/*
 * Drives one shared MediaPlayer for the voice messages in a chat list. A play click stops the row
 * that was playing before, loads the clicked message from a cached .3gp file or from its URL, and
 * starts it once preparation finishes. Playback state is kept both here (isPlaying and the current
 * and previous row positions) and on each ChatsViewMessage (playing, loading, progress and
 * length). The list reads that state when the fragment is told to refresh through
 * NotifyFragmentListener. A MessagesRunnable reposts itself on the handler to copy the player
 * position into the message until it is killed on pause, error or the next play.
 */
package za.co.belnera.jaldavel.utils.listeners;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.chatsview.ChatsViewMessage;
import za.co.belnera.jaldavel.chatsview.MessageListManager;
import za.co.belnera.jaldavel.network.ApiService;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.jaldavel.clientbeans.domain.StandardResponse;

public class ChatsViewPlayerListener implements ListPlayerListener {
    /**
     * Row of the last message that reached onPrepared; -1 means nothing has played yet, so
     * onPlayClicked has nothing to stop.
     */
    private int previousPlayerPosition;
    private int currentPlayerPosition;
    private MessagesRunnable messagesRunnable;
    private MediaPlayer player;
    private boolean paused;
    /**
     * Message bound to the player; stopPreviousMessage relies on it still pointing at the old
     * message when a new play click arrives.
     */
    private ChatsViewMessage message;
    private int messageLength;
    private boolean isPlaying;
    private NotifyFragmentListener notifyFragmentListener;
    private MessageListManager messageListManager;
    private JaldavelApplication jaldavelApp;
    private Handler handler;
    /**
     * Id of the message last clicked to play; onPauseClicked does nothing while this is null.
     */
    private Long currentMessageId;
    private Context context;

    public ChatsViewPlayerListener(Context context, MessageListManager messageListManager, MediaPlayer player,
                                   NotifyFragmentListener notifyFragmentListener, Handler handler) {
        this.previousPlayerPosition = -1;

        this.context = context;
        this.messageListManager = messageListManager;
        this.player = player;
        this.notifyFragmentListener = notifyFragmentListener;
        this.handler = handler;

        // The application is read later for the logged-in user id when deciding whether to mark a
        // message as read.
        jaldavelApp = (JaldavelApplication) context.getApplicationContext();
    }

    @Override
    public void onPlayClicked(Long messageId, int position) {
        currentMessageId = messageId;
        currentPlayerPosition = position;
        // The previous message is stopped only if its row still exists, e.g.
        // previousPlayerPosition 4 with getCount() 3 skips the stop.
        if(previousPlayerPosition != -1 && messageListManager.getCount() > previousPlayerPosition)
            stopPreviousMessage();

        // Fetched after the stop, so from here on message refers to the newly clicked one.
        message = messageListManager.getbyMessageId(currentMessageId);
        message.setLoadingMessage(true);
        final String url = message.getMediaURL();

        try {
            try {
                // reset returns the player to idle so a new data source can be set after an
                // earlier play or stop.
                player.reset();
                // A cached copy, named from the URL plus .3gp, is played when present; otherwise
                // the audio streams from the URL behind a loading toast.
                File f = new File(context.getCacheDir(), Utility.getFileNameAudio(url) + ".3gp");
                if(!f.isFile()) {
                    Toast.makeText(context, R.string.audioLoading, Toast.LENGTH_SHORT).show();
                    player.setDataSource(url);
                } else
                    player.setDataSource(f.getAbsolutePath());

                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isPlaying = true;
                        // Resumes from the progress saved on the message by an earlier pause or
                        // stop.
                        player.seekTo(message.getPlayerProgress());
                        player.start();
                        messageLength = player.getDuration();

                        message.setPlaying(true);
                        message.setMessageLength(messageLength) ;

                        int playerProgress = 0;
                        if(player != null)
                            playerProgress = player.getCurrentPosition();
                        message.setPlayerProgress(playerProgress);
                        message.setLoadingMessage(false);

                        // Mark message as read
                        if(message.getDateRead() == null &&
                                !jaldavelApp.getLoggedInUserId().equals(message.getSenderId())) {
                            ApiService apiService = new ApiService();
                            apiService.markMessageRead(context, message.getId(),
                                    new Response.Listener<List<StandardResponse>>() {
                                        @Override
                                        public void onResponse(List<StandardResponse> response) {
                                            message.setDateRead(new Date());
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                        }

                        notifyFragmentListener.callNotifyDataSet();
                        message.setDateRead(new Date());
                        // Set only once playback has started, so a message that never prepares is
                        // not the one stopped on the next click.
                        previousPlayerPosition = currentPlayerPosition;
                    }
                });

                //Error listener for the media player
                player.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // System and IO errors get no toast; other extra codes do. The reset player
                        // takes no seek or stop, so the message is stopped here and returning true
                        // keeps MediaPlayer from calling the completion listener.
                        switch (extra){
                            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                                break;
                            case MediaPlayer.MEDIA_ERROR_IO:
                                break;
                            default:
                                Toast.makeText(context, R.string.playerError, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        player.reset();
                        message.setPlaying(false);
                        message.setLoadingMessage(false);
                        isPlaying = false;
                        messagesRunnable.killRunnable();
                        notifyFragmentListener.callNotifyDataSet();
                        return true;
                    }
                });

                // At the end of the track, rewind and then go through onPauseClicked so the flags,
                // refresh loop and player stop as on a manual pause.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.seekTo(0);
                        onPauseClicked();
                        isPlaying = false;
                    }
                });

                // Starts the refresh loop while preparation is still running; the runnable copies
                // the player position only while isPlaying is set.
                updatePlayerUI();

            } catch (IOException e) {
                message.setLoadingMessage(false);
                Toast.makeText(context, R.string.playerError, Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(context, R.string.oomLoadingError, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPauseClicked() {
        // Re-fetches the message by id and saves the current position as its progress, so the next
        // play resumes from there.
        if(currentMessageId != null) {
            message = messageListManager.getbyMessageId(currentMessageId);
            message.setPlaying(false);
            isPlaying = false;
            paused = true;
            int playerProgress = 0;
            if(player != null)
                playerProgress = player.getCurrentPosition();
            message.setPlayerProgress(playerProgress);
            message.setLoadingMessage(false);
            message.setPlaying(false);

            // The kill flag stops a pass that is already queued, and removeCallbacks below drops
            // the pending post.
            if(messagesRunnable != null)
                messagesRunnable.killRunnable();

            if (player != null)
                player.stop();

            notifyFragmentListener.callNotifyDataSet();
            handler.removeCallbacks(messagesRunnable);
        }
    }

    /**
     * Same steps as onPauseClicked, but on the message field, which still holds the message that
     * was playing when onPlayClicked calls this.
     */
    private void stopPreviousMessage() {
        message.setPlaying(false);
        isPlaying = false;
        paused = true;
        int playerProgress = 0;
        if(player != null)
            playerProgress = player.getCurrentPosition();
        message.setPlayerProgress(playerProgress);
        message.setLoadingMessage(false);
        message.setPlaying(false);

        messagesRunnable.killRunnable();

        if (player != null)
            player.stop();

        notifyFragmentListener.callNotifyDataSet();
        handler.removeCallbacks(messagesRunnable);
    }

    @Override
    public void onSeekBarChanged(int progress) {
        player.seekTo(progress);
    }

    /**
     * Any earlier runnable is killed before a new one is made, so only one refresh loop keeps
     * reposting.
     */
    private void updatePlayerUI() {
        if (messagesRunnable != null)
            messagesRunnable.killRunnable();
        messagesRunnable = new MessagesRunnable();
        notifyFragmentListener.callRunOnUIThread(messagesRunnable);
    }

    @Override
    public int getMessageDuration(int messagePosition) {
        int duration = 0;
        if (player != null && isPlaying && messagePosition == currentPlayerPosition) {
            int mCurrentPosition = player.getCurrentPosition();
            duration = (player.getDuration() - (mCurrentPosition)) / 1000;
        }
        return duration;
    }

    /**
     * Self-rescheduling refresh; run checks killMe first, so a killed runnable exits without
     * posting again.
     */
    public class MessagesRunnable implements Runnable {
        private boolean killMe;

        public MessagesRunnable() {
            killMe = false;
        }

        @Override
        public void run() {
            if(!killMe) {
                if (isPlaying && player != null) {
                    message.setPlayerProgress(player.getCurrentPosition());
                }
                notifyFragmentListener.callNotifyDataSet();
                // Refreshes the shown progress every 700 ms.
                handler.postDelayed(this, 700);
            }
        }

        public void killRunnable() {
            killMe = true;
        }
    }

}
