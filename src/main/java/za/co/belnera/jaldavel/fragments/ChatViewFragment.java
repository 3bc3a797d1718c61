/*
 * Shows one conversation's messages in a RecyclerView and lets the user reply by voice, delete
 * selected messages, report the other profile or open that profile. Messages are fetched in
 * onCreateView and fetched again after a reply uploads or a "newChatMessage" local broadcast
 * arrives, which is only heard between onResume and onPause. Each fetch passes through setData,
 * which refills the shared MessageListManager and builds a new player listener and adapter around
 * it. The notifyFragmentListener field links the player listener and the send dialog back to this
 * fragment. Deleting takes two steps: the clear-history button builds a query string and opens
 * DeleteMessagesDialog, and the public deleteMessages performs the request.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.chatsview.ChatsViewAdapter;
import za.co.belnera.jaldavel.chatsview.MessageListManager;
import za.co.belnera.jaldavel.mediaplayer.JaldavelMediaPlayer;
import za.co.belnera.jaldavel.models.JaldavelProfile;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.utils.dialogs.ChatReportAbuseDialog;
import za.co.belnera.jaldavel.utils.dialogs.ChatViewSendMessageDialog;
import za.co.belnera.jaldavel.utils.dialogs.DeleteMessagesDialog;
import za.co.belnera.jaldavel.utils.listeners.ChatsViewPlayerListener;
import za.co.belnera.jaldavel.utils.listeners.NotifyFragmentListener;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;
import za.co.belnera.jaldavel.widgets.ChatsViewRecordingView;
import za.co.jaldavel.clientbeans.domain.conversation.Conversation;
import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.message.MessageDeleteResponse;
import za.co.jaldavel.clientbeans.domain.message.MessageResults;

public class ChatViewFragment extends BaseFragment {

	private JaldavelProfile profile;
    private Long conversationId;
    /**
     * Identifies the viewing side: it goes to the message list and the adapter, and is the first
     * id passed to the report dialog, with the other profile's id second.
     */
    private Long profileId;
    private ChatsViewAdapter chatsViewAdapter;
    private RecyclerView messageRecyclerView;
    private ProgressBar chatViewProgressBar;
    private ImageView chatViewMenu;
    private ImageView clearChatHistoryButton;
    private TextView clearChatHistoryText;
    /**
     * Rebuilt from scratch on every delete click.
     */
    private String messageQueryString = "";
    /**
     * Holds the recorded reply between onReplyMessage and callSendReplyMessage, which uploads it.
     */
    private byte[] replyMessage;
    private ChatsViewRecordingView recordingView;
    private JaldavelMediaPlayer mediaPlayer;
    private ChatsViewPlayerListener playerListener;
    /**
     * Created once per fragment and kept across reloads; each setData replaces its contents
     * instead of replacing the manager.
     */
    private MessageListManager messageListManager = new MessageListManager();

    /**
     * Both ids must be non-null, because putLong takes a primitive and unboxing a null Long
     * throws.
     */
    public static ChatViewFragment create(JaldavelProfile profile, Long conversationId, Long profileId){
        ChatViewFragment fragment = new ChatViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("profile", profile);
        args.putLong("conversationId", conversationId);
        args.putLong("profileId", profileId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = getArguments().getParcelable("profile");
        conversationId = getArguments().getLong("conversationId");
        profileId = getArguments().getLong("profileId");
    }

	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chat_view, container, false);
        initUiElements(rootView);
        // The recycler has to be found before setMessages, because the response handler attaches
        // the adapter to it.
        messageRecyclerView = (RecyclerView) rootView.findViewById(R.id.chatMessagesRecycler);
        chatViewProgressBar.setVisibility(View.VISIBLE);
        setMessages();
		return rootView;
	}

    private void setMessages(){
        apiService.getMessages(getActivity(), conversationId, jaldavelApp.getLoggedInUserId(),
                new Response.Listener<MessageResults>() {
                    @Override
                    public void onResponse(MessageResults response) {
                        // The spinner is hidden even when the fragment has lost its activity, but
                        // setData is skipped then, because it needs the activity for the adapter
                        // and the layout manager.
                        chatViewProgressBar.setVisibility(View.GONE);
                        if (getActivity() != null){
                            setData(response);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        chatViewProgressBar.setVisibility(View.GONE);
                        Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setData(MessageResults results){
        List<Message> messages = results.getItems();
        messageListManager.setNewMessageList(getActivity(), messages, profileId);
        // Every reload builds a new MediaPlayer, Handler, listener and adapter around the same
        // messageListManager.
        playerListener = new ChatsViewPlayerListener(getContext(), messageListManager, new
                MediaPlayer(), notifyFragmentListener, new Handler());
        chatsViewAdapter = new ChatsViewAdapter(getActivity(), profileId, messageListManager,
                playerListener);
        messageRecyclerView.setAdapter(chatsViewAdapter);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Jumps to the last item, e.g. position 9 in a list of 10.
        messageRecyclerView.scrollToPosition(messageListManager.getCount()-1);
        recordingView.setPlayerListener(playerListener);
        recordingView.setReplyListener(new OnReplyMessageListener() {
            @Override
            public void onReplyMessage(byte[] messageReply) {
                // The bytes are stored before the dialog opens, because the dialog receives
                // notifyFragmentListener, whose callSendReplyMessage uploads replyMessage.
                replyMessage = messageReply;
                ChatViewSendMessageDialog newFragment = ChatViewSendMessageDialog.newInstance(R
                        .string.sendingMessage);
                newFragment.setNotifyFragmentListener(notifyFragmentListener);
                newFragment.show(getActivity().getSupportFragmentManager(),
                        "ChatViewSendMessageDialog");
            }

            @Override
            public void onCancelMessage() {

            }

            @Override
            public void onRecording(boolean showProfileRecorder) {
                if (showProfileRecorder) {
                    // The transaction is posted to the UI thread, so it works whichever thread
                    // calls onRecording.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(R.id.recorder_fragment_container, new
                                    VoiceRecordPromptFragment(), "VoiceRecordPromptFragment");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.commit();
                        }
                    });
                }
            }
        });
        // Only the last row is refreshed after the adapter is attached.
        chatsViewAdapter.notifyItemChanged(messages.size() - 1);
    }

    private void initUiElements(View view) {

        chatViewProgressBar = (ProgressBar) view.findViewById(R.id.chatViewProgressBar);
        chatViewMenu = (ImageView) view.findViewById(R.id.chatViewMenu);
        chatViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });
        clearChatHistoryButton = (ImageView) view.findViewById(R.id.clearChatHistory);
        clearChatHistoryText = (TextView) view.findViewById(R.id.clearChatHistoryText);
        recordingView = (ChatsViewRecordingView) view.findViewById(R.id.replyRecordingView);
    }

    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.inflate(R.menu.chats_view_menu);

        // The icons have to be forced on before show(), or the popup opens without them.
        setForceShowIcon(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch(id){
                    case R.id.clearChatHistory:
                        showClearChatsLayout();
                        break;
                    case R.id.reportUser:
                        // The report is about the other profile, whose id comes from the profile
                        // object rather than from the profileId field.
                        reportUser(profile.getProfileId());
                        break;
                    case R.id.viewProfile:
                        ((CarouselActivity) getActivity()).loadChatSenderProfile(profile);
                        break;
                }

                return false;
            }
        });
        popup.show();
    }

    /**
     * Before the first load the adapter is null, so the guard below turns the menu item into a
     * no-op.
     */
    private void showClearChatsLayout() {
        // Until the messages have loaded there is nothing to select.
        if (chatsViewAdapter == null){
            return;
        }
        chatsViewAdapter.showCheckboxes(true);
        chatsViewAdapter.notifyDataSetChanged();
        toggleClearChatHistory(true);

        clearChatHistoryText.setText(R.string.clearChatHistoryText);
        // A new click listener replaces the previous one each time this runs, so only the latest
        // handler is active.
        clearChatHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long[] checkedIds = chatsViewAdapter.getCheckedIds();
                int messagecount = 0;
                messageQueryString = "";
                for (long messageId: checkedIds){
                    if (messageId > 0){
                        // Ids of zero or less are skipped, so checked ids {12, 0, 15} give
                        // "messageId=12&messageId=15&" with a count of 2, and the trailing
                        // ampersand is kept.
                        messageQueryString += "messageId=" + messageId + "&";
                        messagecount++;
                    }
                }
                // Assumes the fragment's context is a FragmentActivity, which the cast requires.
                FragmentActivity activity = (FragmentActivity) getContext();
                FragmentManager fm = activity.getSupportFragmentManager();
                DeleteMessagesDialog.newInstance(messageQueryString,
                        messagecount).show(fm, "DeleteMessagesDialog");
            }
        });
    }

    private void toggleClearChatHistory(boolean show){
        if (show) {
            clearChatHistoryText.setVisibility(View.VISIBLE);
            clearChatHistoryButton.setVisibility(View.VISIBLE);
        } else {
            clearChatHistoryText.setVisibility(View.GONE);
            clearChatHistoryButton.setVisibility(View.GONE);
        }
    }

    private void reportUser(Long reportedProfileId){
        FragmentActivity activity = (FragmentActivity) getContext();
        FragmentManager fm = activity.getSupportFragmentManager();
        ChatReportAbuseDialog.newInstance(profileId, reportedProfileId).show(fm,
                "ChatProfileReportAbuseDialog");
    }

    // Uses reflection on the popup's helper so that menu icons are displayed
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // Scans the popup's declared fields for one named "mPopup" and calls
            // setForceShowIcon(true) on the object it holds. Any Throwable is swallowed, so where
            // that field or method is absent the menu just appears without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * On success the manager processes the deletions and its removal queue is cleared, then the
     * adapter is redrawn, the checkboxes are hidden and the clear-history bar is hidden. If no
     * messages remain, the activity goes back to the chats list.
     */
    public void deleteMessages(String messageIdQueryString){
        apiService.deleteMessages(getContext(), jaldavelApp.getLoggedInUserId(), messageIdQueryString, new
                Response.Listener<List<MessageDeleteResponse>>() {
                    @Override
                    public void onResponse(List<MessageDeleteResponse> response) {
                        messageListManager.processDeleteMessages(getContext());
                        clearRemovalQueue();
                        chatsViewAdapter.notifyDataSetChanged();
                        chatsViewAdapter.showCheckboxes(false);
                        toggleClearChatHistory(false);
                        if (messageListManager.getMessageCount() < 1){
                            ((CarouselActivity) getActivity()).loadChatsFragment();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Created with the fragment, before any adapter exists, so callNotifyDataSet must not run
     * before the first setData.
     */
    private NotifyFragmentListener notifyFragmentListener = new NotifyFragmentListener() {
        @Override
        public void callNotifyDataSet() {
            chatsViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void callRunOnUIThread(final ChatsViewPlayerListener.MessagesRunnable
                                              messagesRunnable) {
            // Lets the player listener, which is not tied to the main thread, run its updates on
            // the UI thread.
            getActivity().runOnUiThread(messagesRunnable);
        }

        @Override
        public void callSendReplyMessage() {
            // Sends the stored bytes to the other profile with null as the fourth argument. On
            // success the event is logged and, if the fragment is still attached, the conversation
            // is reloaded to show the reply.
            apiService.uploadReplyMessage(getActivity(), replyMessage, jaldavelApp.getLoggedInUserId(),
                    profile.getProfileId(), null, new Response.Listener<Conversation>() {

                        @Override
                        public void onResponse(Conversation response) {
                            jaldavelApp.logMessageReply("chats_view");
                            if (getActivity() != null){
                                setMessages();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(jaldavelApp, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };


    /**
     * Public so that code outside the fragment can empty the manager's removal queue;
     * deleteMessages also calls it after a successful delete.
     */
    public void clearRemovalQueue(){
        messageListManager.clearRemovalQueue();
    }


    private void registerReceiver(){
        // The filter and onReceive both use the action "newChatMessage", so senders must broadcast
        // exactly that action through LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter("newChatMessage");
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(newMessageBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver newMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any matching broadcast triggers a full reload through setMessages instead of
            // inserting just the new message.
            if ("newChatMessage".equals(intent.getAction())){
                setMessages();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume is paired with unregistering on every pause, so the receiver
        // is never registered twice.
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver registered in onResume() is removed here, so the list reloads only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageBroadcastReceiver);
    }
}
