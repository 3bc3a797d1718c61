/*
 * Shows the logged-in user's chat list, lets the user select and close chats, and plays voice
 * messages one at a time through a single shared MediaPlayer. getChatList fetches the list and
 * setData hands it to a ChatListManager and a new adapter, and also wires the edit, select-all and
 * delete controls. A local "newChatMessage" broadcast triggers a re-fetch, but only between
 * onResume and onPause. playMessage prepares the player asynchronously and resumes from the
 * progress saved in the chat profile. A ChatMessagesRunnable then polls the position every 500 ms;
 * stopVoiceMessage and stopMessage write the position back into the profile. The player is
 * released in every onPause and recreated in onResume or after a list load.
 */
package za.co.belnera.jaldavel.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import za.co.belnera.jaldavel.BaseActivity;
import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.models.JaldavelChatProfile;
import za.co.belnera.jaldavel.models.response.BaseResponse;
import za.co.belnera.jaldavel.models.response.ConversationIds;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.utils.ChatListManager;
import za.co.belnera.jaldavel.utils.CheckBoxChanged;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.adapters.ChatMessageAdapter;
import za.co.belnera.jaldavel.utils.dialogs.DeleteChatsDialog;
import za.co.belnera.jaldavel.utils.listeners.OnEmptyChatListListener;
import za.co.belnera.jaldavel.widgets.BoldFontTextView;
import za.co.jaldavel.clientbeans.domain.StandardResponse;
import za.co.jaldavel.clientbeans.domain.conversation.ConversationDeleteResponse;
import za.co.jaldavel.clientbeans.domain.conversation.ConversationProfileCounters;
import za.co.jaldavel.clientbeans.domain.device.ProfileDevice;
import za.co.jaldavel.clientbeans.domain.message.Message;

public class ChatsFragment extends BaseFragment implements OnEmptyChatListListener {
    private View rootView;
    private BroadcastReceiver newMessageBroadcastReceiver;
    private ChatListManager chatListManager = new ChatListManager();
    private ProgressBar progressBar;
    private ListView list;
    private MediaPlayer player;
    /**
     * The single live progress poller; updatePlayerUI kills the previous one before replacing it,
     * and both stop methods kill it.
     */
    private ChatMessagesRunnable myRunnable;
    private int messageLength;
    private Handler mHandler = new Handler();
    /**
     * Read by the poller: the player position is copied into the profile only while this is true.
     */
    private boolean isPlaying = false;
    private boolean paused = false;

    /**
     * True from onPrepared until an error reset or releasePlayer; stopVoiceMessage and
     * onCompletion touch the player only while it is true.
     */
    private boolean isPlayerSetup = false;
    private int playerProgress = 0;
    private ChatMessageAdapter chatAdapter;
    private BoldFontTextView chatEdit;
    private ImageView editModeExit;
    private RelativeLayout deleteLayout;
    private ImageView btnDelete;
    private CheckBox checkAllMessages;
    private byte[] replyMessage;
    private CarouselActivity parentActivity;
    /**
     * Index of the last chat whose message finished preparing, or -1 until the first one does;
     * playMessage uses it to stop that chat.
     */
    private int previousPlayerPosition = -1;
    /**
     * The chat whose message is loading or playing; the prepared, completion and stop paths all
     * act on this object rather than on an index.
     */
    private JaldavelChatProfile profile;
    ProfileDevice profileDevice;
    private boolean editShowing;
    private int currentPlayerPosition;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((CarouselActivity)getActivity()).setChatsFragmentShowing(true);
        // Created once here, but only registered in onResume and unregistered in onPause, so
        // broadcasts arriving while paused are missed.
        newMessageBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("newChatMessage".equals(intent.getAction())) {
                    updateChatList();
                }
            }
        };

        // Clears the launcher badge count whenever the chats screen is created.
        ShortcutBadger.removeCount(getActivity().getApplicationContext());
    }

    private void updateChatList(){
        getChatList();
    }

    private void registerReceiver(){
        // The filter action matches the check in onReceive, so every delivered intent triggers a
        // re-fetch.
        final IntentFilter intentFilter = new IntentFilter("newChatMessage");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageBroadcastReceiver,intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_chats, container, false);
        // Views must be found before getChatList, which immediately shows progressBar.
        initUiElements();
        getChatList();
        return rootView;
    }

    private void initUiElements() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        list = (ListView) rootView.findViewById(R.id.listMessages);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.deleteLayout);
        editModeExit = (ImageView) rootView.findViewById(R.id.editModeExit);
        btnDelete = (ImageView) rootView.findViewById(R.id.btnDelete);
        checkAllMessages = (CheckBox) rootView.findViewById(R.id.checkAllMessages);
        chatEdit = (BoldFontTextView) rootView.findViewById(R.id.chatEdit);
    }

    private void getChatList() {
        progressBar.setVisibility(View.VISIBLE);
        apiService.getChatList(getActivity(), jaldavelApp.getLoggedInUserId(), new Response.Listener<List<JaldavelChatProfile>>() {
            @Override
            public void onResponse(List<JaldavelChatProfile> response) {
                progressBar.setVisibility(View.GONE);

                // Each successful fetch builds a fresh adapter, replacing any selection state held
                // by the old one.
                setData(response);

                // Creates a player if releasePlayer has cleared it, so a message can be played
                // after the list loads.
                if (player == null)
                    player = new MediaPlayer();

                // A freshly loaded list has no prepared message, so stop and seek calls are
                // skipped until the next onPrepared.
                isPlayerSetup = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Any fetch error shows the same empty view as an empty list.
                showNoMessagesView();
            }
        });
    }

    private void showNoMessagesView(){
        BoldFontTextView noMessages = (BoldFontTextView) rootView.findViewById(R.id.noMessages);
        noMessages.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        chatEdit.setVisibility(View.GONE);
    }

    private void setData(List<JaldavelChatProfile> messages) {


        chatListManager.setNewChatList(messages);
        // The manager calls back onEmptyChatList, which shows the empty view once the last chat is
        // gone.
        chatListManager.setEmptyChatListListener(this);
        CheckBoxChanged checkBoxChanged = new CheckBoxChanged(btnDelete, checkAllMessages);
        chatAdapter = new ChatMessageAdapter(CarouselActivity.getInstance(),
                R.layout.item_message, chatListManager,
                checkBoxChanged, jaldavelApp.getLoggedInUserId());
        list.setAdapter(chatAdapter);
        chatEdit.setVisibility(View.VISIBLE);
        chatEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode shows the delete bar and checkboxes and hides the action bar and the
                // edit label; editModeExit reverses each step.
                deleteLayout.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                chatEdit.setVisibility(View.GONE);
                chatAdapter.showCheckBoxes(true);
                chatAdapter.notifyDataSetChanged();
            }
        });

        editModeExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLayout.setVisibility(View.GONE);
                chatEdit.setVisibility(View.VISIBLE);
                chatAdapter.showCheckBoxes(false);
                chatAdapter.notifyDataSetChanged();
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        });

        checkAllMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking selects all chats. Unchecking clears all only when none or all are
                // checked. With 5 chats and 3 checked, an uncheck meets neither condition and the
                // 3 stay selected; at 0 or 5 checked they are cleared.
                if(isChecked)
                    selectAllChats(true);
                if (isChecked == false && chatAdapter.getCheckedCount() == 0)
                    selectAllChats(false);
                if (isChecked == false && chatAdapter.getCheckedCount() == chatListManager.getCount())
                    selectAllChats(false);

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only shows the warning and records that it was seen; nothing is
                // deleted until a later press.
                if(!jaldavelApp.hasDeleteChatWarningBeenSeen()){
                    Utility.showDeleteWarningDialog(getContext());
                    jaldavelApp.setDeleteChatWarning(true);
                }else {
                    // Selected chats leave the view before the confirmation dialog opens, which is
                    // given the ids from getCheckedIds; cancelledDeletes puts them back and
                    // closeChats commits them.
                    removeSelectedChats();
                    long[] conversationIdsArray = chatAdapter.getCheckedIds();
                    DialogFragment newFragment = DeleteChatsDialog.newInstance(conversationIdsArray);
                    newFragment.show(getActivity().getSupportFragmentManager(), "DeleteChatsDialog");
                }
            }
        });

        // Pushes the unread total to the activity only while the fragment is still attached.
        if(getActivity() != null)
            ((CarouselActivity)getActivity()).updateMsgRead(chatListManager.getUnreadMessages());
    }

    private void removeSelectedChats(){
        chatAdapter.removeChats();
        // Unchecking the select-all box also runs its listener set in setData.
        checkAllMessages.setChecked(false);
        notifyDataSetChanged();
    }

    private void selectAllChats(boolean selected) {
        chatAdapter.selectAllChats(selected);
        notifyDataSetChanged();
    }

    public void playMessage(final int position) {

        // Copied into previousPlayerPosition only when this message finishes preparing.
        currentPlayerPosition = position;

        // The previous chat is stopped only if its index still exists, because closed chats may
        // have shrunk the list.
        if (previousPlayerPosition != -1 && chatListManager.getCount() > previousPlayerPosition) {
            stopMessage();
        }

        profile = chatListManager.getChatList().get(position);
        // The loading indicator stays on until onPrepared or the IOException path clears it.
        profile.setLoadingMessage(true);

        notifyDataSetChanged();

        String url = profile.getMessage().getMediaURL();

        try {
            if (player != null) {

                // reset returns the player to the idle state, which setDataSource requires; it
                // also halts whatever the previous message was playing.
                player.reset();

                // Play from the cached file when available, otherwise stream from the URL
                File cachedFile = new File(getContext().getCacheDir(), Utility.getFileNameAudio(url) + ".3gp");
                if (!cachedFile.isFile()) {
                    Toast.makeText(getActivity(), R.string.audioLoading, Toast.LENGTH_SHORT).show();
                    player.setDataSource(profile.getMessage().getMediaURL());
                } else {
                    player.setDataSource(cachedFile.getAbsolutePath());
                }

                // prepareAsync returns at once and onPrepared arrives later as an event, so the
                // listeners set just below are in place by then.
                player.prepareAsync();

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        isPlayerSetup = true;
                        isPlaying = true;

                        // Resumes from the saved progress. This is 0 for a message not played
                        // before or one that ran to completion.
                        player.seekTo(profile.getPlayerProgress());
                        player.start();
                        // Duration in milliseconds, stored on the profile for the adapter to show.
                        messageLength = player.getDuration();

                        profile.setIsPlaying(true);
                        profile.setMessageLength(messageLength);

                        int progress = 0;

                        if(player != null)
                            progress = player.getCurrentPosition();

                        profile.setPlayerProgress(progress);

                        profile.setLoadingMessage(false);

                        // Only unread messages sent by someone else are reported as read; a user's
                        // own messages never cause a server call.
                        if ((profile.getMessage().getDateRead() == null) && !jaldavelApp.getLoggedInUserId().equals(profile.getMessage().getSenderId())) {
                            // Captured so that the decrement hits this chat even if a later
                            // playMessage replaces profile before the server answers.
                            final JaldavelChatProfile readProfile = profile;
                            apiService.markMessageRead(getActivity(), profile.getMessage().getId(),
                                    new Response.Listener<List<StandardResponse>>() {
                                        @Override
                                        public void onResponse(List<StandardResponse> response) {
                                            Long unreadCount = readProfile.getConversationProfileCounters().getUnreadMessagesCount();
                                            ConversationProfileCounters conversationProfileCounters = readProfile.getConversationProfileCounters();
                                            // The local unread count drops only after server
                                            // success, e.g. 3 becomes 2; on failure it is left as
                                            // is.
                                            conversationProfileCounters.setUnreadMessagesCount(unreadCount - 1L);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                            ((BaseActivity) getActivity()).clearChatToolbar();
                        }
                        notifyDataSetChanged();
                        // dateRead is set locally whatever the server answers, so replaying the
                        // message skips the server call.
                        profile.getMessage().setDateRead(new Date());
                        // Set only on a successful prepare, so a message that never prepares is
                        // not stopped by the next playMessage.
                        previousPlayerPosition = currentPlayerPosition;
                    }
                });

                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mpError, int what, int extra) {

                        // System errors (Integer.MIN_VALUE) and I/O errors pass without a toast;
                        // every other extra code shows the player error.
                        switch(extra) {
                            case Integer.MIN_VALUE:
                            case MediaPlayer.MEDIA_ERROR_IO:
                                break;
                            default:
                                Toast.makeText(getActivity(), R.string.playerError, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // Clearing isPlayerSetup makes the later stop, seek and position reads
                        // skip this reset player.
                        player.reset();
                        isPlayerSetup = false;

                        // Returning false makes MediaPlayer also call onCompletion, so
                        // stopVoiceMessage still runs and stores progress 0.
                        return false;
                    }
                });

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Rewinding first means stopVoiceMessage stores progress 0, so the next
                        // play starts from the beginning. A player reset by an error takes no seek.
                        if (isPlayerSetup)
                            player.seekTo(0);
                        stopVoiceMessage();
                        isPlaying = false;
                    }
                });

                // Polling starts while the message is still loading; it only samples the position
                // once onPrepared sets isPlaying.
                updatePlayerUI();
            }
        } catch (IOException e) {
            // Thrown by setDataSource, e.g. for an unreadable cached file; the loading indicator
            // is cleared and the player error is shown.
            profile.setLoadingMessage(false);
            notifyDataSetChanged();
            Toast.makeText(getActivity(), R.string.playerError, Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError error) {
            Toast.makeText(getContext(), R.string.oomLoadingError, Toast.LENGTH_SHORT).show();
            // After running out of memory, the adapter stops prefetching voice messages.
            chatAdapter.setPreFetchVoiceMessages(false);
        }
    }

    /**
     * Saves the current position into the playing profile so playMessage can resume from it, stops
     * the player, and ends progress polling. A player that an error has reset is left untouched.
     */
    public void stopVoiceMessage() {
        profile.setIsPlaying(false);
        isPlaying = false;
        paused = true;
        int progress = 0;

        if (player != null && isPlayerSetup)
            progress = player.getCurrentPosition();

        profile.setPlayerProgress(progress);
        profile.setLoadingMessage(false);
        profile.setIsPlaying(false);
        // Requires that playMessage has already created a poller; killRunnable ends a pass that is
        // already queued.
        myRunnable.killRunnable();

        if (player != null && isPlayerSetup)
            player.stop();

        notifyDataSetChanged();
        // Removing callbacks drops the pending 500 ms post; together with killRunnable this stops
        // polling on either path.
        mHandler.removeCallbacks(myRunnable);
    }

    /**
     * Kills any previous poller so that only one reposts itself. The new one runs at once on the
     * UI thread and then every 500 ms.
     */
    private void updatePlayerUI(){
        if (myRunnable != null)
            myRunnable.killRunnable();
        myRunnable = new ChatMessagesRunnable();
        getActivity().runOnUiThread(myRunnable);
    }

    /**
     * A one-way switch: after killRunnable, the next run returns without reposting, which ends the
     * chain.
     */
    public class ChatMessagesRunnable implements Runnable {
        private boolean killMe = false;

        @Override
        public void run() {

            if (killMe)
                return;

            if (isPlaying && player != null)
                profile.setPlayerProgress(player.getCurrentPosition());

            // The list is refreshed on every tick, even when not playing, so loading and stopped
            // states show.
            notifyDataSetChanged();
            mHandler.postDelayed(this, 500);

        }

        public void killRunnable() {
            killMe = true;
        }
    }

    /**
     * Saves the previous chat's state by index. The player still holds that message here, because
     * playMessage resets it only afterwards.
     */
    private void stopMessage() {
        int progress = 0;

        if (player != null) {
            // Unlike stopVoiceMessage, this read is not guarded by isPlayerSetup.
            progress = player.getCurrentPosition();
        }

        chatListManager.getChatList().get(previousPlayerPosition).setIsPlaying(false);
        chatListManager.getChatList().get(previousPlayerPosition).setPlayerProgress(progress);
        chatListManager.getChatList().get(previousPlayerPosition).setLoadingMessage(false);

        mHandler.removeCallbacks(myRunnable);

        notifyDataSetChanged();

        myRunnable.killRunnable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released on every pause and recreated on resume.
        releasePlayer();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        jaldavelApp.logScreen("chats");
        // Registered on every resume and unregistered on every pause, so the two calls stay
        // paired.
        registerReceiver();
        // Replaces the player that onPause released.
        if (player == null)
            player = new MediaPlayer();

        ((CarouselActivity)getActivity()).setActivityTitle(R.string.chatsTitle);

    }

    private void releasePlayer() {
        // Drops the pending poll. Clearing isPlayerSetup afterwards keeps stopVoiceMessage from
        // touching a released player.
        mHandler.removeCallbacks(myRunnable);
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }

        isPlayerSetup = false;
    }

    /**
     * On success, the locally checked chats are closed and the unread total in the activity is
     * refreshed. On failure, they are put back in the list and the user is told.
     */
    public void closeChats(List<ConversationIds> conversationIds) {
        apiService.deleteChats(getActivity(),
                conversationIds, new Response.Listener<List<ConversationDeleteResponse>>() {
                    @Override
                    public void onResponse(List<ConversationDeleteResponse> response) {
                        // Finalises the chats already hidden when delete was pressed;
                        // notifyDataSetChanged then refreshes the list.
                        chatListManager.processCloseChats(getActivity());
                        notifyDataSetChanged();
                        ((CarouselActivity)getContext()).updateMsgRead(chatListManager.getUnreadMessages());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reinstates the hidden chats and clears every selection before the server's error
                // message is shown.
                cancelledDeletes();
                Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendReplyMessage(final byte[] replyMessage, final Long conversationId) {
        apiService.replyConversation(getActivity(), conversationId,
                jaldavelApp.getLoggedInUserId(), replyMessage,
                new Response.Listener<Message>() {
                    @Override
                    public void onResponse(Message response) {
                        // On success the reply is shown on that conversation's chat; failures only
                        // show a toast.
                        chatListManager.getByConversationId(conversationId).setShowAsReplied(true);
                        notifyDataSetChanged();
                        jaldavelApp.logMessageReply("chats");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void reportUser(final long profileId, final long reportId) {
        apiService.submitAbuseReport(getActivity(), profileId, reportId, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // The reported chat is marked checked so that removeClosedChatsFromView drops it,
                // then it is finished with as a closed chat, so no later undo brings it back.
                // The success toast shows even when no matching chat is in the list.
                if(chatListManager.getByProfileId(reportId) != null) {
                    chatListManager.getByProfileId(reportId).setIsChecked(true);
                    chatListManager.removeClosedChatsFromView(getActivity());
                    chatListManager.processCloseChats(getActivity());
                    notifyDataSetChanged();
                }
                Toast.makeText(getActivity(), R.string.abuseSuccess, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Always goes through runOnUiThread, so any caller may use it. It does nothing when detached
     * or before setData has built the adapter.
     */
    private void notifyDataSetChanged() {
        if (getActivity() != null)

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null)
                        chatAdapter.notifyDataSetChanged();
                }
            });
    }

    public void cancelledDeletes(){
        // Puts back the chats hidden for a pending delete; selectAllChats(false) then unchecks
        // every chat.
        chatListManager.reinstateUndoChats();
        selectAllChats(false);
        notifyDataSetChanged();
    }

    @Override
    public void onEmptyChatList() {
        showNoMessagesView();
    }

    /**
     * Seeks the shared player directly. While playing, the poller copies the new position into the
     * profile on its next tick.
     */
    public void playerSeekTo(int progress){
        player.seekTo(progress);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the CarouselActivity singleton when the attached context is not one.
        if(context instanceof CarouselActivity){
            parentActivity = (CarouselActivity) context;
        }
        if(parentActivity == null)
            parentActivity = CarouselActivity.getInstance();

    }
}
