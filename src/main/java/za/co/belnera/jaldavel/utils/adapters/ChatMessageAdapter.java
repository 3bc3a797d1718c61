package za.co.belnera.jaldavel.utils.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import za.co.belnera.jaldavel.CarouselActivity;
import za.co.belnera.jaldavel.R;
import za.co.belnera.jaldavel.JaldavelApplication;
import za.co.belnera.jaldavel.fragments.ChatsFragment;
import za.co.belnera.jaldavel.models.JaldavelChatProfile;
import za.co.belnera.jaldavel.models.JaldavelProfile;
import za.co.belnera.jaldavel.network.NetworkRequestQueue;
import za.co.belnera.jaldavel.network.request.InputStreamVolleyRequest;
import za.co.belnera.jaldavel.utils.ChatListManager;
import za.co.belnera.jaldavel.utils.CheckBoxChanged;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.dialogs.ChatReportAbuseDialog;
import za.co.belnera.jaldavel.utils.dialogs.DeleteChatsDialog;
import za.co.belnera.jaldavel.utils.dialogs.SendChatReplyDialog;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;
import za.co.belnera.jaldavel.widgets.BoldFontTextView;
import za.co.belnera.jaldavel.widgets.FontTextView;
import za.co.belnera.jaldavel.widgets.RecordingView;

/**
 * Adapter used to deal with updating of list items and watching playing messages.
 */
public class ChatMessageAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * Manages the list that the adapter is using
     */
    private ChatListManager chatListManager = new ChatListManager();
    private CheckBoxChanged checkBoxChanged;
    private Long userId;
    /**
     * Profiles that are to be removed from the list
     */
    private List<JaldavelChatProfile> removalQueue = new ArrayList<>();
    /**
     * Profiles that are relinstated back into the list if the undo action is clicked
     */
    private ConcurrentHashMap<Integer, JaldavelChatProfile> undoList = new ConcurrentHashMap<>();
    /**
     * used to control whether to download the file to disk and to play them without fetching them over the network
     */
    private boolean preFetchVoiceMessages = true;
    private InputStreamVolleyRequest messageRequest;
    /**
     * used when a profile is selected from the popup menu
     */
    private JaldavelChatProfile message;
    /**
     * Whether the checkbox of each row is shown
     */
    private boolean showCheckBoxes = false;

    /**
     * The context must be a CarouselActivity, because clicks and menu actions cast it to that type
     * and to AppCompatActivity. Rows and the count come from the given manager's list, which
     * replaces the default manager.
     */
    public ChatMessageAdapter(Context context, int resource, ChatListManager chatListManager, CheckBoxChanged checkBoxChanged, Long userId) {
        super(context, resource, chatListManager.getChatList());
        this.chatListManager = chatListManager;
        this.context = context;
        this.checkBoxChanged = checkBoxChanged;
        this.userId = userId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_message, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            initUiElements(viewHolder, rowView);
            rowView.setTag(viewHolder);
        }
        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Rows are recycled, so listeners are rebound on every call and capture the position this
        // row shows now.
        initClickListeners(position, holder);
        setData(holder, position);
        return rowView;
    }

    private void setData(final ViewHolder holder, final int position) {
        final JaldavelChatProfile message = chatListManager.getChatList().get(position);

        // The spinner is made visible on every bind because a recycled row may still have it
        // hidden from earlier.
        holder.profileLoading.setVisibility(View.VISIBLE);
        // Asks for a 105 by 105 image. The spinner is shown first and handed to the loader with
        // the image view.
        Utility.loadProfilePicture(context, message.getImageURL() + "?width=105&height=105", holder.profilePic, holder.profileLoading);

        holder.profilePic.setTag(message);
        holder.profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(chatListManager.getChatList().get(position));
            }
        });
        holder.name.setText(message.getFirstName());
        // The new-message marker applies only to unread messages that the current user did not
        // send.
        if (!message.getMessage().isRead() && !userId.equals(message.getMessage().getSenderId())) {
            holder.newMessage.setImageResource(R.drawable.new_msg);
            holder.newMessage.setVisibility(View.VISIBLE);
        } else {
            holder.newMessage.setVisibility(View.GONE);
        }
        holder.lastLogin.setText(getMessageSentText(message.getMessage().getDateCreated()));
        /* Toggle the visibility of the checkbox */
        if (showCheckBoxes) {
            holder.checkItem.setVisibility(View.VISIBLE);
        } else {
            holder.checkItem.setVisibility(View.GONE);
        }
        holder.checkItem.setTag(message);
        // The recycled row's listener still reports to its old position, so it goes first.
        holder.checkItem.setOnCheckedChangeListener(null);
        holder.checkItem.setChecked(message.isChecked());
        holder.checkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The list can shrink after this row was bound, when chats are removed or closed,
                // so the captured position is checked before it is used.
                if (position <= chatListManager.getChatList().size() - 1) {
                    chatListManager.getChatList().get(position).setIsChecked(isChecked);
                    callCheckBoxChanged();
                }
            }
        });
        boolean isOnline = getOnlineStatus(message.getLastOnline());
        if (isOnline) {
            holder.profilePic.setBackgroundResource(R.drawable.green_ractangle);
        } else {
            holder.profilePic.setBackgroundResource(R.drawable.grey_rectangle);
        }
        // Set visibility on play button depending ont the state of the message, whether it
        // is loading, playing or idle.
        if (message.isPlaying()) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playLoading.setVisibility(View.GONE);
            holder.playButton.setImageResource(R.drawable.stop_personal_voice);
        } else if (message.isLoadingMessage()) {
            holder.playLoading.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.play_msg);
            holder.playLoading.setVisibility(View.GONE);
        }
        // The maximum is the message's own length and the progress is its stored player position,
        // so a recycled row shows this message's playback point.
        holder.voiceMessageProgress.setMax(message.getMessageLength());
        holder.voiceMessageProgress.setProgress(message.getPlayerProgress());
        holder.voiceMessageProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. Progress set in code, such as
                // setProgress during binding, does not.
                if (fromUser) {
                    ChatsFragment chatsFragment = (ChatsFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("ChatsFragment");
                    chatsFragment.playerSeekTo(progress);
                }
            }
        });
        holder.messageMenu.setTag(message);
        // 0 is passed only when the last message came from the other user and is not shown as
        // replied. Every other case passes 1.
        if (!userId.equals(message.getMessage().getSenderId()) && !message.isShowAsReplied()) {
            holder.recordView.setCanRecord(0);
        } else {
            holder.recordView.setCanRecord(1);
        }
        holder.enterChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conversation is read from the menu button's tag. setData sets that tag for
                // the current row before these listeners are attached.
                Long conversationId = ((JaldavelChatProfile) holder.messageMenu.getTag()).getConversationId();
                JaldavelProfile profile = new JaldavelProfile(message);
                ((CarouselActivity) context).loadChatMessagesFragment(conversationId, profile);
            }
        });
        holder.chatCounterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long conversationId = ((JaldavelChatProfile) holder.messageMenu.getTag()).getConversationId();
                JaldavelProfile profile = new JaldavelProfile(message);
                ((CarouselActivity) context).loadChatMessagesFragment(conversationId, profile);
            }
        });
        if (message.getConversationProfileCounters().getUnreadMessagesCount() > 0) {
            holder.chatCounterLayout.setVisibility(View.VISIBLE);
            holder.chatCounterText.setText("" + message.getConversationProfileCounters().getUnreadMessagesCount());
        } else {
            holder.chatCounterLayout.setVisibility(View.GONE);
        }
        // This runs on every bind. The file existence check inside stops a row from downloading
        // again once its file is written.
        saveAudioFileToDisk(message.getMessage().getMediaURL());
    }

    /**
     * Saves the audio file associated with conversation message to the cache directory on the
     * handset. This allows large chat lists to be populated without incurring expensive network
     * traffic in the process and repeated iterations through the list can be done much more quickly.
     * <p>
     * <b>Note</b> that using this method could hamper low memory devices.
     * </p>
     *
     * @param url The URL of the Jaldavel message
     */
    private void saveAudioFileToDisk(final String url) {
        // preFetchVoiceMessages will be set to false if the system encounters a low memory error
        // this will prevent repeated exceptions being thrown and will rely only on streaming the
        // files over a network connection
        if (preFetchVoiceMessages) {
            final String filepath = Utility.getFileNameAudio(url) + ".3gp";
            // An existing cache file skips the download. The file name is the name derived from
            // the URL plus ".3gp".
            if (!new File(context.getCacheDir(), filepath).exists()) {

                // download the audio and save it to disk

                try {
                    messageRequest = new InputStreamVolleyRequest(Request.Method.GET, url,
                            new Response.Listener<byte[]>() {
                                @Override
                                public void onResponse(byte[] response) {
                                    InputStream input;
                                    BufferedOutputStream output;
                                    try {
                                        // A null body writes nothing and leaves no file, so the
                                        // next bind of that row requests the audio again.
                                        if (response != null) {
                                            input = new ByteArrayInputStream(response);
                                            File file = new File(context.getCacheDir(), filepath);
                                            new File(context.getCacheDir().getAbsoluteFile().toString());
                                            output = new BufferedOutputStream(new FileOutputStream(
                                                    file));

                                            byte data[] = new byte[1024];
                                            int count;
                                            while ((count = input.read(data)) != -1) {
                                                output.write(data, 0, count);
                                            }
                                            output.flush();
                                            output.close();
                                            input.close();
                                        }
                                    } catch (IOException ignored) {
                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, null);
                    // Add the request to the app's RequestQueue.
                    NetworkRequestQueue.getInstance(context).addToRequestQueue(messageRequest);
                } catch (OutOfMemoryError memoryError) {
                    preFetchVoiceMessages = false;
                    Toast.makeText(context, "we can't preload your chats", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * If the profile was last online within the past 5 minutes it is considered online and
     * the profile photo should be given a green border. Otherwise it's not online and the photo
     * should be given a grey border
     *
     * @param lastOnline The date the conversation requester last logged onto the system.
     */
    private boolean getOnlineStatus(Date lastOnline) {
        Date now = Calendar.getInstance().getTime();
        // 300000 ms is 5 × 60 × 1000, which is five minutes. A profile last seen 4 minutes ago
        // counts as online; one seen 6 minutes ago does not.
        return now.getTime() - lastOnline.getTime() < 300000L;
    }

    private String getMessageSentText(Date messageSent) {
        // The text is relative to the current time, so a message sent two hours earlier reads as
        // "2 hours ago".
        return DateUtils.getRelativeTimeSpanString(messageSent.getTime()).toString();
    }

    /**
     * Initializes the onClick listeners for the play button and the pop up menu
     *
     * @param position The position of the subject
     * @param holder   The view holder for the view row
     */
    private void initClickListeners(final int position, final ViewHolder holder) {
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player lives in the fragment tagged "ChatsFragment". If that fragment is not
                // found, a toast is shown instead.
                ChatsFragment chatsFragment = (ChatsFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("ChatsFragment");
                if (chatsFragment != null) {
                    if (!chatListManager.getChatList().get(position).isPlaying()) {
                        chatsFragment.playMessage(position);
                    } else {
                        chatsFragment.stopVoiceMessage();
                    }
                } else {
                    Toast.makeText(context, R.string.playerError, Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.messageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
    }

    /**
     * @param viewHolder The view holder to fill with the row's views
     * @param rowView    - The view pertaining to the current row
     */
    private void initUiElements(final ViewHolder viewHolder, View rowView) {
        viewHolder.profilePic = (NetworkImageView) rowView.findViewById(R.id.profileImage);
        viewHolder.profileLoading = (ProgressBar) rowView.findViewById(R.id.profileLoading);
        viewHolder.name = (BoldFontTextView) rowView.findViewById(R.id.userName);
        viewHolder.playButton = (ImageView) rowView.findViewById(R.id.play);
        viewHolder.voiceMessageProgress = (SeekBar) rowView.findViewById(R.id.seekPlay);
        viewHolder.lastLogin = (FontTextView) rowView.findViewById(R.id.lastLogin);
        viewHolder.checkItem = (CheckBox) rowView.findViewById(R.id.radioConversion);
        viewHolder.messageMenu = (ImageView) rowView.findViewById(R.id.menu);
        viewHolder.recordView = (RecordingView) rowView.findViewById(R.id.recordingView);
        viewHolder.newMessage = (ImageView) rowView.findViewById(R.id.newMessage);
        viewHolder.playLoading = (ProgressBar) rowView.findViewById(R.id.playLoading);
        viewHolder.chatCounterLayout = (FrameLayout) rowView.findViewById(R.id.chatCounterLayout);
        viewHolder.chatCounterText = (TextView) rowView.findViewById(R.id.chatcounterText);
        viewHolder.enterChat = (ImageView) rowView.findViewById(R.id.enterChat);
        // This runs only for newly inflated rows, so the reply listener is attached once per row
        // view and then reused.
        initRecordingView(viewHolder);
    }

    /**
     * Initialize the {@link za.co.belnera.jaldavel.widgets.RecordingView recordingView} to allow replies to be sent to conversations
     *
     * @param viewHolder The view elements for each row
     */
    private void initRecordingView(final ViewHolder viewHolder) {
        viewHolder.recordView.setReplyListener(new OnReplyMessageListener() {

            @Override
            public void onCancelMessage() {

            }

            @Override
            public void onRecording(boolean record) {

            }

            @Override
            public void onReplyMessage(byte[] messageReply) {
                FragmentActivity fa = (FragmentActivity) context;
                FragmentManager fm = fa.getSupportFragmentManager();
                // The reply goes to the conversation of whichever message the row shows when
                // recording ends, read from the menu button's tag at that moment.
                SendChatReplyDialog.newInstance(R.string.sendingMessage, messageReply, ((JaldavelChatProfile) viewHolder.messageMenu.getTag()).getConversationId()).show(fm, "SendChatReplyDialog");
            }
        });
    }

    /**
     * Initializes the popup menu
     *
     * @param v the view to show the popup menu for
     */
    private void showPopupMenu(final View v) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.inflate(R.menu.actions);
        setForceShowIcon(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.action_close_chat:
                        JaldavelApplication jaldavelApp = (JaldavelApplication) context.getApplicationContext();
                        // The first close only shows the warning and marks it seen. The chat is
                        // closed only the next time this item is chosen.
                        if (!jaldavelApp.hasDeleteChatWarningBeenSeen()) {
                            Utility.showDeleteWarningDialog(getContext());
                            // mark the warning as having been visible
                            jaldavelApp.setDeleteChatWarning(true);
                        } else {
                            // The row is marked checked first so that removeChats and the manager
                            // treat it as selected for removal.
                            message = (JaldavelChatProfile) v.getTag();
                            message.setIsChecked(true);
                            removeChats();
                            notifyDataSetChanged();
                            closeChat();
                        }
                        break;
                    case R.id.action_report_user:
                        message = (JaldavelChatProfile) v.getTag();
                        reportUser();
                        break;
                    case R.id.action_view_profile:
                        message = (JaldavelChatProfile) v.getTag();
                        openProfile(message);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Allows for a conversation to be closed
     */
    private void closeChat() {
        // removeChats has already run in the menu handler before this call. The dialog receives
        // only this one conversation's ID.
        removeChats();
        CarouselActivity activity = (CarouselActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();
        long[] conversationIdsArray = new long[1];
        conversationIdsArray[0] = message.getConversationId();
        DeleteChatsDialog.newInstance(conversationIdsArray).show(fm, "DeleteChatsDialog");
    }

    /**
     * Starts the report user dialog
     */
    private void reportUser() {
        JaldavelApplication jaldavelApp = (JaldavelApplication) context.getApplicationContext();
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();
        // The report carries the current user's ID from the application object and the profile ID
        // of the message picked from the menu.
        ChatReportAbuseDialog.newInstance(jaldavelApp.getLoggedInUserId(), message.getProfileId()).show(fm, "ChatReportAbuseDialog");
    }

    /**
     * Opens the users profile
     *
     * @param currentProfile The {@link za.co.belnera.jaldavel.models.JaldavelChatProfile JaldavelChatProfile} to open
     */
    private void openProfile(JaldavelChatProfile currentProfile) {
        CarouselActivity activity = (CarouselActivity) context;
        JaldavelProfile profile = createJaldavelProfile(currentProfile);
        activity.loadChatSenderProfile(profile);
    }

    /**
     * Uses the {@link za.co.belnera.jaldavel.models.JaldavelChatProfile JaldavelChatProfile } to create a
     * {@link za.co.belnera.jaldavel.models.JaldavelProfile JaldavelProfile}
     *
     * @param currentProfile The profile to make into a jaldavel profile
     * @return The JaldavelProfile that was created from the JaldavelChatProfile
     */
    private JaldavelProfile createJaldavelProfile(JaldavelChatProfile currentProfile) {
        // Only these fields are copied from the chat profile. This method leaves every other field
        // unset.
        JaldavelProfile jaldavelProfile = new JaldavelProfile();
        jaldavelProfile.setProfileId(currentProfile.getProfileId());
        jaldavelProfile.setFirstName(currentProfile.getFirstName());
        jaldavelProfile.setBirthday(currentProfile.getBirthday());
        jaldavelProfile.setJaldavelMessageURL(currentProfile.getJaldavelMessageURL());
        jaldavelProfile.setGender(currentProfile.getGender());
        jaldavelProfile.setImageURL(currentProfile.getImageURL());
        jaldavelProfile.setCoordinates(currentProfile.getCoordinates());
        return jaldavelProfile;
    }

    /**
     * Sets the force show icon on the popup menu
     *
     * @param popupMenu The menu to set the icon on
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                // PopupMenu keeps its helper in the private field mPopup, and setForceShowIcon is
                // called on it by reflection so that menu icons show. Any failure is ignored, and
                // the menu then shows without icons.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * When the check box is checked in the action bar this allows all chats in the list to
     * be checked
     *
     * @param selected Select all the chats
     */
    public void selectAllChats(boolean selected) {
        // Only the flags change here. The caller must call notifyDataSetChanged to redraw the
        // checkboxes, and the select-all listener is not told.
        for (int i = 0; i < getCount(); i++) {
            chatListManager.get(i).setIsChecked(selected);
        }
    }

    /**
     * Makes the checkbox visible
     *
     * @param show set to true to show the checkbox, false to hide
     */
    public void showCheckBoxes(boolean show) {
        showCheckBoxes = show;
    }

    /**
     * Removes selected chats quietly from the view
     */
    public void removeChats() {
        // This also runs as part of closing a single chat from the popup menu, after that chat has
        // been marked checked.
        chatListManager.removeClosedChatsFromView(context);
    }

    /**
     * Reinstates the chats that were registered in the undo list.
     */
    public void processUndoList() {
        chatListManager.reinstateUndoChats();
    }

    /**
     * Get the IDs of the selected chats
     *
     * @return the ids of the selected chats
     */
    public long[] getCheckedIds() {
        // The IDs come from the manager's removal queue, not from the checked flags, so they
        // follow queue order. An empty queue gives an empty array.
        int queueSize = chatListManager.getRemovalQueue().size();
        long[] conversationIds = new long[queueSize];
        for (int i = 0; i < queueSize; i++) {
            conversationIds[i] = chatListManager.getRemovalQueue().get(i).getConversationId();
        }
        return conversationIds;
    }

    /**
     * Checks to see which status the check boxes are in and then sets the state of the
     * check all button in the action bar accordingly
     */
    private void callCheckBoxChanged() {
        // The listener gets one of three states: none checked (false, false), all checked (true,
        // true) or some checked (true, false). An empty list has 0 of 0 checked and lands in the
        // first branch.
        if (getCheckedCount() == 0) {
            checkBoxChanged.checkBoxChanged(false, false);
        } else if (chatListManager.getCount() == getCheckedCount()) {
            checkBoxChanged.checkBoxChanged(true, true);
        } else {
            checkBoxChanged.checkBoxChanged(true, false);
        }
    }

    public int getCheckedCount() {
        return chatListManager.getCheckedCount();
    }

    public void closeSelectedChats() {
        chatListManager.processCloseChats(context);
    }

    public void setPreFetchVoiceMessages(boolean fetch) {
        preFetchVoiceMessages = fetch;
    }

    @Override
    public int getCount() {
        // The count comes from the manager, so the number of rows follows the manager's list.
        return chatListManager.getCount();
    }

    /**
     * Static object to avoid repeated assigning of views
     */
    static class ViewHolder {
        public NetworkImageView profilePic;
        public ProgressBar profileLoading;
        public BoldFontTextView name;
        public FontTextView lastLogin;
        public SeekBar voiceMessageProgress;
        public ImageView playButton;
        public CheckBox checkItem;
        public ImageView messageMenu;
        public RecordingView recordView;
        public ImageView newMessage;
        public ProgressBar playLoading;
        public FrameLayout chatCounterLayout;
        public TextView chatCounterText;
        public ImageView enterChat;
    }

}
