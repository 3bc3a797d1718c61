/*
 * Runs the main screen, which pages through profiles fetched from the server in a view pager,
 * plays each profile's voice message, and slides up a popup for incoming chat messages that has
 * its own player and reply recorder. getCarouselProfiles loads a batch and appends a blank marker
 * profile; the page listener fetches more profiles near the end of the list and switches to the
 * no-profiles view when the marker is reached. Popups come either from a local "newChatMessage"
 * broadcast or from a handler loop over the chat list started in onCreate. Every fragment loader
 * calls cancelPopupTimer, which sets killPopupRunnable and stops that loop. Recorded replies wait
 * in replyMessage until a send method reads them. Permission results are held until onPostResume.
 */
package za.co.belnera.jaldavel;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import za.co.belnera.jaldavel.chatsview.ChatIconClickListener;
import za.co.belnera.jaldavel.fragments.ChatProfileFragment;
import za.co.belnera.jaldavel.fragments.ChatViewFragment;
import za.co.belnera.jaldavel.fragments.ChatsFragment;
import za.co.belnera.jaldavel.fragments.ProfileEditVoiceFragment;
import za.co.belnera.jaldavel.fragments.ProfileFragment;
import za.co.belnera.jaldavel.fragments.SettingsFragment;
import za.co.belnera.jaldavel.fragments.VoiceRecordPromptFragment;
import za.co.belnera.jaldavel.mediaplayer.MediaManagerState;
import za.co.belnera.jaldavel.mediaplayer.JaldavelMediaPlayer;
import za.co.belnera.jaldavel.models.PushNotificationHolder;
import za.co.belnera.jaldavel.models.JaldavelChatProfile;
import za.co.belnera.jaldavel.models.JaldavelProfile;
import za.co.belnera.jaldavel.models.response.BaseResponse;
import za.co.belnera.jaldavel.network.NetworkRequestQueue;
import za.co.belnera.jaldavel.network.VolleyErrorHelper;
import za.co.belnera.jaldavel.network.request.InputStreamVolleyRequest;
import za.co.belnera.jaldavel.utils.PermissionsManager;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.utils.adapters.CarouselProfilesAdapter;
import za.co.belnera.jaldavel.utils.dialogs.PermissionsExplanationDialog;
import za.co.belnera.jaldavel.utils.dialogs.SendNotificationReplyDialog;
import za.co.belnera.jaldavel.utils.dialogs.SendReplyMessageDialog;
import za.co.belnera.jaldavel.utils.dialogs.SimpleErrorAlertDialog;
import za.co.belnera.jaldavel.utils.dialogs.SubmitTokenFailedDialog;
import za.co.belnera.jaldavel.utils.listeners.OnReplyMessageListener;
import za.co.belnera.jaldavel.widgets.BoldFontTextView;
import za.co.belnera.jaldavel.widgets.CarouselRecordingView;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.belnera.jaldavel.widgets.ScrollControlledViewPager;
import za.co.belnera.jaldavel.widgets.SwipeDirection;
import za.co.jaldavel.clientbeans.domain.StandardResponse;
import za.co.jaldavel.clientbeans.domain.conversation.Conversation;
import za.co.jaldavel.clientbeans.domain.location.Distance;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;
import za.co.jaldavel.clientbeans.domain.profile.PushProfile;

/**
 * Observes both media players. update receives each player's MediaManagerState and decides which
 * one plays, pausing the other when one starts.
 */
public class CarouselActivity extends BaseActivity implements Observer {

    /**
     * Set in every onCreate, so getInstance returns the most recently created activity, or null
     * before the first one.
     */
    private static CarouselActivity activityInstance;
    /**
     * Passed to PermissionsManager and to the explanation dialog; routePermissionsResult only acts
     * on this code.
     */
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1002;

    private Button yesButton;
    private Button backButton;
    private TextView noProfilesText;
    private ImageView popupMenu;

    private RelativeLayout errorLayout;
    private ImageView newIcon;
    private ImageView closePopup;
    private RelativeLayout playLayout;
    private RelativeLayout popupLayout;

    /**
     * Rebuilt from each "newChatMessage" broadcast; showPopupNotification reads it.
     */
    private PushNotificationHolder pushNotification;

    /**
     * True from openPopup until closePopup. The receiver checks it so a second broadcast does not
     * replace a popup that is already on screen.
     */
    private boolean notificationShowing = false;
    private boolean requestedPermissions = false;

    private CarouselProfilesAdapter carouselAdapter;
    private CarouselRecordingView recordingView;

    /**
     * Holds the loaded profiles plus one trailing marker from createLastProfile; the pager adapter
     * is built on this list.
     */
    private List<JaldavelProfile> carouselProfileList;
    /**
     * Equals the list size including the marker. Example: the server returns 4 profiles, the
     * marker makes 5 entries, and the count is 5.
     */
    private int profileListCount;
    private BroadcastReceiver newMessageBroadcastReceiver;
    /**
     * True from onPostResume until onPause. Follow-up profile fetches, permission results and the
     * token-failure dialog are only handled while it is set.
     */
    private boolean fragmentsResumed;
    /**
     * Set together with the two fields around it when a permission result arrives while not
     * resumed; onPostResume routes and clears it.
     */
    private int[] queuedPermissionGrantResults;
    private int queuedPermissionRequestCode;
    /**
     * Reply audio waiting to be sent; sendReplyMessage and sendReplyMessageFromNotification upload
     * it, and it survives recreation through the saved instance state.
     */
    private byte[] replyMessage;
    private String[] queuedPermissions;
    /**
     * When set, back relaunches this activity instead of popping the fragment stack.
     */
    private boolean fromNotification = false;
    /**
     * The handler and runnableCode drive the chat-list popup loop; cancelPopupTimer removes the
     * runnable from this handler.
     */
    private Handler handler;
    private Runnable runnableCode;
    /**
     * Auto-close timer of the current popup. It is null once cancelled, which the timer's UI
     * runnable checks before closing.
     */
    private Timer popupTimer;
    private RecordingView popupRecordView;
    private JaldavelMediaPlayer popupPlayer;
    /**
     * Id of the message in the popup, sent by markMessageRead when the popup is played.
     */
    private Long currentPopupMessageId;
    private NetworkImageView popupProfile;
    private BoldFontTextView popupName;

    private RelativeLayout newMessageView;

    /**
     * Default batch size for the first carousel load; getNumCarousels raises it when the saved
     * position lies further down.
     */
    private static int NUM_CAROUSELS = 4;

    /**
     * Pager position whose audio is loaded; sendReplyMessage uses it to pick the recipient.
     */
    private int currentItem = 0;
    private boolean noMoreProfiles = false;
    /**
     * Makes the page listener and recorder set up only on the first successful load.
     */
    private boolean pagerSetUp = false;
    /**
     * Server offset for the next batch. It advances by the number of real profiles received and is
     * reset to 0 on full reloads.
     */
    private int offset = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carousel);
        setActivityTitle(R.string.app_name);

        activityInstance = this;
        // A reply still counting down in SendReplyMessageDialog is sent by the recreated activity.
        if (savedInstanceState != null) {
            replyMessage = savedInstanceState.getByteArray("replyMessage");
        }

        // The screen stays on while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initUiElements();

        customToolbarView.setChatClickListener(new ChatIconClickListener(this));

        Bundle bundle = getIntent().getExtras();
        // Started with "loadChats": the chat list is shown instead of fetching the carousel,
        // popups are turned off app-wide, and back relaunches the activity to rebuild the
        // carousel.
        if ((bundle != null) && (bundle.getBoolean("loadChats"))) {
            carouselShowing = false;
            clearCarouselFragment();
            loadChatsFragment();
            fromNotification = true;
            jaldavelApp.setShowPopups(false);
        } else {
            // A normal start always loads from the first profile.
            offset = 0;
            getCarouselProfiles(true, offset);
        }

        // Created here but only registered in onResume and unregistered in onPause, so broadcasts
        // arrive only while the activity is in the foreground.
        newMessageBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("newChatMessage".equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    pushNotification = new PushNotificationHolder(bundle);

                    // The popup is skipped while the chat list or another popup is showing, but
                    // the toolbar unread count is updated for every broadcast.
                    if (!chatsFragmentShowing && !notificationShowing) {
                        showPopupNotification();
                    }
                    int unreadChats = pushNotification.getPushProfile().getUnreadMessages().intValue();
                    customToolbarView.setNumOfMsgsToRead(unreadChats);
                    customToolbarView.updateMessages();
                }
            }
        };

        // All notifications this app posted are cancelled when the activity is created, and then
        // the chat list is checked for unread messages to pop up.
        clearTrayNotifications();
        checkForUnreadMessages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null; onCreate reads it back only when a saved state exists.
        outState.putByteArray("replyMessage", replyMessage);
    }

    private void clearTrayNotifications() {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancelAll();
    }

    public static CarouselActivity getInstance() {
        return activityInstance;
    }

    /**
     * Sets the toolbar unread badge to the given count and redraws it.
     */
    public void updateMsgRead(int unreadMessages) {
        customToolbarView.setNumOfMsgsToRead(unreadMessages);
        customToolbarView.updateMessages();
    }

    /**
     * Popups are stopped first so none slide over the chat list. The transaction replaces the
     * container and is added to the back stack as "chat", so back returns to the previous content.
     */
    public void loadChatsFragment() {
        closePopup();
        cancelPopupTimer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new ChatsFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, "ChatsFragment")
                .addToBackStack("chat")
                .commit();
        setActivityTitle(R.string.chatsTitle);
        setDrawerIndicatorEnabled(false);
        chatsFragmentShowing = true;
    }

    /**
     * The timer and the handler are each stopped if set. killPopupRunnable is set even when there
     * is neither, so a running chat-list loop stops on its next tick.
     */
    private void cancelPopupTimer() {
        if (null != popupTimer) {
            popupTimer.cancel();
            popupTimer.purge();
            popupTimer = null;
        }
        if (null != handler) {
            handler.removeCallbacks(runnableCode);
        }
        killPopupRunnable = true;
    }

    /**
     * Adds rather than replaces and skips the back stack, then removes the carousel. loadCarousel
     * and fromNotification make onBackPressed relaunch the activity to rebuild the carousel.
     */
    public void loadChatsFragmentFromIcon() {
        closePopup();
        cancelPopupTimer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new ChatsFragment();
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment, "ChatsFragment")
                .commit();
        clearCarouselFragment();
        setActivityTitle(R.string.chatsTitle);
        setDrawerIndicatorEnabled(false);
        chatsFragmentShowing = true;
        loadCarousel = true;
        carouselShowing = false;
        fromNotification = true;
    }

    /**
     * Only runs while popups are enabled and the chat list is not showing, or the carousel is. The
     * chat list is fetched once, and the handler then shows one qualifying entry per tick.
     */
    private void checkForUnreadMessages() {
        if (jaldavelApp.showPopups()) {
            if (!chatsFragmentShowing || carouselShowing) {
                apiService.getChatList(this, jaldavelApp.getLoggedInUserId(), new Response.Listener<List<JaldavelChatProfile>>() {
                    // An array so the anonymous runnable can advance the index into the response
                    // across ticks.
                    int[] counter = {0};

                    @Override
                    public void onResponse(final List<JaldavelChatProfile> response) {
                        // Each response creates a new Handler on the calling thread's looper and
                        // replaces the field, so cancelPopupTimer reaches the newest loop.
                        handler = new Handler();
                        runnableCode = new Runnable() {
                            @Override
                            public void run() {
                                // Checked on every tick. Once set, the loop closes the popup and
                                // is not posted again.
                                if (killPopupRunnable) {
                                    closePopup();
                                    cancelPopupTimer();
                                } else {
                                    // Re-posted before the entry is handled, every 3000 + 4000 =
                                    // 7000 ms, while the popup closes itself after 5000 ms.
                                    // Example: entry 0 shows at 0 s and entry 1 at 7 s. After the
                                    // last entry the runnable keeps re-posting without showing
                                    // anything until killPopupRunnable is set.
                                    handler.postDelayed(this, 3000 + 4000);
                                    if (counter[0] < response.size()) {
                                        JaldavelChatProfile profile = response.get(counter[0]);
                                        // The first read message ends the loop and turns popups
                                        // off app-wide, so entries after it are never reached.
                                        if (!profile.getMessage().isRead()) {
                                            // Messages the user sent, and messages whose popup
                                            // canShowPopup rejects, are passed over. setSeenPopup
                                            // records the id so the same message is not shown
                                            // again.
                                            if (!(jaldavelApp.getLoggedInUserId().equals((profile.getMessage().getSenderId()))) && jaldavelApp.canShowPopup(profile.getMessage().getId())) {
                                                jaldavelApp.setSeenPopup(profile.getMessage().getId());
                                                PushNotificationHolder pushNotificationHolder = setUpPushNotificationHolder(profile);
                                                setPopupData(pushNotificationHolder);
                                                openPopup();
                                            }
                                        } else {
                                            // Removes the post made at the top of this tick, so
                                            // nothing is scheduled after this entry.
                                            handler.removeCallbacks(runnableCode);
                                            jaldavelApp.setShowPopups(false);
                                            killPopupRunnable = true;
                                        }
                                        counter[0]++;
                                    }
                                }
                            }
                        };
                        handler.post(runnableCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
        }
    }

    /**
     * Builds a popup holder from a chat-list entry, filling only the first name and picture URL
     * that setPopupData reads, plus the message and its sender id.
     */
    private PushNotificationHolder setUpPushNotificationHolder(JaldavelChatProfile profile) {
        PushNotificationHolder pushNotificationHolder = new PushNotificationHolder();
        pushNotificationHolder.setMessage(profile.getMessage());

        PushProfile pushProfile = new PushProfile();
        pushProfile.setFirstName(profile.getFirstName());
        pushProfile.setProfilePictureURL(profile.getImageURL());

        pushNotificationHolder.setPushProfile(pushProfile);
        pushNotificationHolder.setSenderProfileId(profile.getMessage().getSenderId());

        return pushNotificationHolder;
    }


    /**
     * Same as loadChatsFragment, but opens one conversation and titles the screen with the other
     * person's name and picture.
     */
    public void loadChatMessagesFragment(Long conversationId, JaldavelProfile profile) {
        closePopup();
        cancelPopupTimer();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = ChatViewFragment.create(profile, conversationId, jaldavelApp.getLoggedInUserId());
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, "ChatViewFragment")
                .addToBackStack("messages")
                .commit();
        setActivityTitle(profile.getFirstName(), profile.getImageURL());
        setDrawerIndicatorEnabled(false);
        chatsFragmentShowing = true;
    }

    /**
     * Shows the message from the last broadcast, stored in pushNotification.
     */
    private void showPopupNotification() {
        setPopupData(pushNotification);
        openPopup();
    }

    private void setPopupData(final PushNotificationHolder push) {
        // A fresh player is created for every popup and registered with this activity as observer,
        // so update hears its play toggles.
        popupPlayer = new JaldavelMediaPlayer();
        popupPlayer.addObserver(this);
        popupPlayer.initialise(this, popupLayout, MediaManagerState.POPUP_PLAYER,true);
        popupPlayer.initialiseDataSource(push.getMessage().getMediaURL());
        // The size query asks for a 150 by 150 picture.
        Utility.loadProfilePicture(this, push.getPushProfile().getProfilePictureURL() + "?width=150&height=150", popupProfile, null);
        popupName.setText(push.getPushProfile().getFirstName());
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        popupProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSendersProfile(push.getSenderProfileId());
            }
        });
        // A reply recorded in the popup is kept in replyMessage and handed to
        // SendNotificationReplyDialog with the conversation id and the sender as recipient.
        popupRecordView.addActivityForPause(this);
        popupRecordView.setReplyListener(new OnReplyMessageListener() {
            @Override
            public void onReplyMessage(byte[] messageReply) {
                replyMessage = messageReply;
                FragmentManager fm = getSupportFragmentManager();
                Long conversationId = push.getMessage().getConversationId();
                Long replyUserId = push.getMessage().getSenderId();
                SendNotificationReplyDialog.newInstance(messageReply, conversationId, replyUserId).show(fm, "SendNotificationReplyDialog");
            }

            @Override
            public void onCancelMessage() {
            }

            @Override
            public void onRecording(boolean showProfileRecorder) {
                // Starting to record stops the auto-close timer and the chat-list loop, so the
                // popup stays open while the user speaks.
                cancelPopupTimer();
            }
        });
        currentPopupMessageId = push.getMessage().getId();
    }

    /**
     * Opens the sender's profile only when the server returns a voice message URL for it;
     * otherwise an error dialog says there is no profile to show. Request errors are ignored.
     */
    private void openSendersProfile(Long profileId) {
        apiService.getUserProfile(this, profileId, new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile response) {
                if (response.getJaldavelMessageURL() != null) {
                    loadChatSenderProfile(createJaldavelProfile(response));
                } else {
                    DialogFragment dialogFragment = SimpleErrorAlertDialog.newInstance(R.string.errorTitle, R.string.noProfileToShow);
                    dialogFragment.show(getSupportFragmentManager(), "ShowNoProfileErrorDialog");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Copies the fields the carousel and chat profile screens use from the server Profile into a
     * new JaldavelProfile.
     */
    private JaldavelProfile createJaldavelProfile(Profile currentProfile) {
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

    private String getMessageSentText(Date messageSent) {
        // Formats relative to now, for example "5 minutes ago".
        CharSequence output = DateUtils.getRelativeTimeSpanString(messageSent.getTime());
        return output.toString();
    }

    /**
     * Each call creates its own Timer and points popupTimer at it. The popup slides up and is
     * closed 5000 ms later unless the timer was cancelled first.
     */
    private void openPopup() {
        notificationShowing = true;
        newMessageView.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        newMessageView.startAnimation(bottomUp);
        final Timer timer = new Timer();
        popupTimer = timer;
        popupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's only task has run, so its thread is ended.
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the field rather than this task's timer. A null field means
                        // cancelPopupTimer ran, for example because the popup was played or a
                        // reply started, so the popup stays open.
                        if (null != popupTimer)
                            closePopup();
                    }
                });
            }
        }, 5000);

    }

    /**
     * Hides the popup and releases its player. The auto-close timer is left to cancelPopupTimer.
     */
    private void closePopup() {
        notificationShowing = false;
        newMessageView.setVisibility(View.GONE);
        if (popupPlayer != null)
            popupPlayer.cleanup();
    }

    public void getCarouselProfiles(final boolean firstSetup, final int offset) {
        // The list is cleared and the saved position re-read, so the position can be clamped once
        // the new batch arrives.
        currentItem = jaldavelApp.getCarouselPosition();
        carouselProfileList = null;
        profileListCount = 0;
        //get carousel
        apiService.carouselProfiles(this, jaldavelApp.getLoggedInUserId(), getNumCarousels(), offset, new Response.Listener<List<JaldavelProfile>>() {
            @Override
            public void onResponse(final List<JaldavelProfile> response) {
                progressBar.setVisibility(View.GONE);
                // An empty batch shows the no-profiles view and installs no adapter.
                if (response.isEmpty()) {
                    showNoProfilesView();
                } else {
                    //We have profiles let's show them
                    loadCarouselFragmentView();
                    carouselProfileList = response;
                    // The marker is appended to the response itself, so profileListCount includes
                    // it. Example: 4 profiles give 5 entries and a count of 5.
                    JaldavelProfile lastProfile = createLastProfile();
                    carouselProfileList.add(lastProfile);
                    profileListCount = response.size();
                    int position = currentItem;
                    // A saved position on the marker or beyond resets to the first page. Example:
                    // with a count of 5, a saved position of 4 becomes 0.
                    if (position >= (profileListCount - 1)) {
                        jaldavelApp.setCarouselPosition(0);
                        currentItem = 0;
                    }
                    // Advances by the real profiles only, so 4 profiles move the offset by 4.
                    CarouselActivity.this.offset += (profileListCount - 1);
                    // A new adapter is made on every load, while the page listener and recorder
                    // below are attached only once.
                    carouselAdapter = new CarouselProfilesAdapter(getSupportFragmentManager(), carouselProfileList);
                    viewPager.setAdapter(carouselAdapter);
                    viewPager.setCurrentItem(currentItem);
                    if (!pagerSetUp) {
                        pagerSetUp = true;
                        loadViewPagerAdapter();
                        loadVoiceRecorder();
                    }
                    // Loads the current page's audio and starts it only when autoplay is on.
                    carouselPlayer.initialiseDataSource(carouselProfileList.get(currentItem).getJaldavelMessageURL());
                    if (jaldavelApp.isAutoPlay())
                        carouselPlayer.play();
                    // Each entry's audio is cached ahead of time; saveAudioFileToDisk skips
                    // entries without a URL and files already cached.
                    for(JaldavelProfile jaldavelProfile : carouselProfileList){
                        saveAudioFileToDisk(jaldavelProfile);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Status 500 or 502 means the server is down, 404 means there are no profiles, and
                // anything else, including no response at all, counts as a network error.
                if (error.networkResponse != null
                        && (error.networkResponse.statusCode == 500 || error.networkResponse.statusCode == 502)) {
                    progressBar.setVisibility(View.GONE);
                    showErrorView(R.string.generic_server_down);
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    progressBar.setVisibility(View.GONE);
                    showNoProfilesView();
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorView(R.string.networkError);
                }
            }
        });
    }

    // We don't want to show more than the NUM_CAROUSELS unless they
    // go further down the list
    private int getNumCarousels() {
        int num_carousels = NUM_CAROUSELS;
        if (jaldavelApp.getCarouselPosition() > NUM_CAROUSELS) {
            num_carousels = jaldavelApp.getCarouselPosition() + 3;
        }
        return num_carousels;
    }


    /**
     * Builds the end marker. The page listener tests isShowNoProfiles to swap in the no-profiles
     * view when the user reaches it.
     */
    private JaldavelProfile createLastProfile() {
        JaldavelProfile lastProfile = new JaldavelProfile();
        lastProfile.setShowNoProfiles(true);
        lastProfile.setFirstName("blank profile");
        return lastProfile;
    }

    /**
     * Wires the carousel recorder. A finished reply is stored and SendReplyMessageDialog is shown.
     * onRecording(true) adds VoiceRecordPromptFragment on the UI thread, and
     * removeRecorderFragment later removes it by the same tag.
     */
    private void loadVoiceRecorder() {
        recordingView.addActivityForPause(this);
        recordingView.setReplyListener(new OnReplyMessageListener() {
            @Override
            public void onReplyMessage(byte[] messageReply) {
                replyMessage = messageReply;
                DialogFragment newFragment = SendReplyMessageDialog.newInstance(R.string.sendingMessage);
                newFragment.show(getSupportFragmentManager(), "SendReplyMessageDialog");
            }

            @Override
            public void onCancelMessage() {
            }

            @Override
            public void onRecording(boolean showProfileRecorder) {
                if (showProfileRecorder) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(R.id.recorder_fragment_container, new VoiceRecordPromptFragment(),
                                    "VoiceRecordPromptFragment");
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.commit();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports whether the list ends with the marker; a null or empty list gives false.
     */
    private boolean isLastProfileBlank() {
        boolean showNoProfiles = false;
        if (carouselProfileList != null && carouselProfileList.size() > 0) {
            JaldavelProfile lastProfile = carouselProfileList.get(carouselProfileList.size() - 1);
            showNoProfiles = lastProfile.isShowNoProfiles();
        }
        return showNoProfiles;
    }

    /**
     * Runs on the first load that returns profiles, so the page listener is attached once per
     * activity. Later reloads swap only the adapter.
     */
    private void loadViewPagerAdapter() {
        // Swipes are allowed in every direction once profiles exist.
        viewPager.setAllowedSwipeDirection(SwipeDirection.all);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Saved on every page change, so getNumCarousels and the clamp in
                // getCarouselProfiles see it on the next load.
                jaldavelApp.setCarouselPosition(position);
                // Reaching the marker stops playback and shows the no-profiles view instead of a
                // profile.
                if (carouselProfileList.get(position).isShowNoProfiles()) {
                    carouselPlayer.stop();
                    clearCarouselFragment();
                    showNoProfilesView();
                } else {
                    // Fetches the next 5 profiles when the page is two before the marker. Example:
                    // count 5 with the marker at index 4 triggers at index 2. The marker is then
                    // removed, 5 profiles are added, a new marker is appended (size 10), and the
                    // offset grows by 5.
                    if (position == profileListCount - 3) {
                        apiService.carouselProfiles(CarouselActivity.this, jaldavelApp.getLoggedInUserId(), 5, offset, new Response.Listener<List<JaldavelProfile>>() {
                            @Override
                            public void onResponse(List<JaldavelProfile> response) {
                                // A response arriving while paused is dropped, leaving the list
                                // unchanged.
                                if (fragmentsResumed) {
                                    if (carouselProfileList == null) {
                                        carouselProfileList = response;
                                        if (isLastProfileBlank()) {
                                            carouselProfileList.remove(profileListCount - 1);
                                        }
                                    }
                                    if (isLastProfileBlank()) {
                                        carouselProfileList.remove(profileListCount - 1);
                                    }
                                    carouselProfileList.addAll(response);
                                    JaldavelProfile lastProfile = createLastProfile();
                                    carouselProfileList.add(lastProfile);
                                    profileListCount = carouselProfileList.size();
                                    CarouselActivity.this.offset += response.size();
                                    // Tells the adapter the list grew so the pager can show the
                                    // new pages.
                                    carouselAdapter.notifyDataSetChanged();
                                    for (JaldavelProfile jaldavelProfile : response) {
                                        saveAudioFileToDisk(jaldavelProfile);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                noMoreProfiles = true;
                            }
                        });
                    }
                    currentItem = position;
                    // The previous page's audio is released before the new page's is loaded, so
                    // only one carousel track is prepared at a time.
                    carouselPlayer.cleanup();
                    carouselPlayer.initialiseDataSource(carouselProfileList.get(currentItem).getJaldavelMessageURL());
                    if (jaldavelApp.isAutoPlay())
                        carouselPlayer.play();

                    if (carouselAdapter.getCount() - 1 == viewPager.getCurrentItem()) {
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the error layout with the given text. Try again hides it and reloads from offset 0.
     * The click listener is replaced on each call.
     */
    private void showErrorView(int errorTextId) {
        errorLayout.setVisibility(View.VISIBLE);
        TextView errorText = (TextView) findViewById(R.id.errorText);
        errorText.setText(errorTextId);
        Button tryAgainButton = (Button) findViewById(R.id.btnTryAgain);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                offset = 0;
                progressBar.setVisibility(View.VISIBLE);
                getCarouselProfiles(false, offset);
            }
        });
    }

    /**
     * Shows the no-profiles view. When the distance pool is not yet ALL, it offers to widen the
     * pool one step. Otherwise it only offers to try again. Back or try again always reloads from
     * offset 0.
     */
    private void showNoProfilesView() {
        Distance currentPool;
        noProfilesLayout.setVisibility(View.VISIBLE);
        currentPool = jaldavelApp.getFullProfile().getProfileCriteria().getMaximumDistance();
        if (currentPool != Distance.ALL) {
            noProfilesText.setText(R.string.noProfiles);
            backButton.setText(R.string.no);
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carouselPlayer.cleanup();
                    progressBar.setVisibility(View.VISIBLE);
                    noProfilesLayout.setVisibility(View.GONE);
                    jaldavelApp.setCarouselPosition(0);

                    // Saves the widened criteria on the server, stores the returned full profile,
                    // then reloads from the current offset. A failure shows the error view with
                    // the server message.
                    apiService.updateProfileCriteria(CarouselActivity.this, jaldavelApp.getLoggedInUserId(), calculateNewProfileCriteria(),
                            new Response.Listener<Profile>() {
                                @Override
                                public void onResponse(Profile response) {
                                    jaldavelApp.updateFullProfile(response);
                                    progressBar.setVisibility(View.GONE);
                                    getCarouselProfiles(false, offset);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            showErrorView(VolleyErrorHelper.getMessage(error));
                        }
                    });
                }
            });
        } else {
            noProfilesText.setText(R.string.noProfilesMaxDistance);
            yesButton.setVisibility(View.GONE);
            backButton.setText(R.string.tryAgain);
            // With the widest pool already set, the saved position returns to the first page.
            jaldavelApp.setCarouselPosition(0);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carouselPlayer.cleanup();
                progressBar.setVisibility(View.VISIBLE);
                noProfilesLayout.setVisibility(View.GONE);
                offset = 0;
                getCarouselProfiles(false, offset);
            }
        });
    }

    /**
     * Widens the pool one step: SHORT becomes MEDIUM, MEDIUM becomes FAR, and FAR or any other
     * value becomes ALL.
     */
    private ProfileCriteria calculateNewProfileCriteria() {
        Distance newPool;
        Distance currentPool = jaldavelApp.getFullProfile().getProfileCriteria().getMaximumDistance();
        newPool = Distance.ALL;
        switch (currentPool) {
            case SHORT:
                newPool = Distance.MEDIUM;
                break;
            case MEDIUM:
                newPool = Distance.FAR;
                break;
            case FAR:
                newPool = Distance.ALL;
                break;
            default:
                break;
        }

        return new ProfileCriteria(null, newPool);
    }

    @Override
    protected void initUiElements() {
        super.initUiElements();
        backButton = (Button) findViewById(R.id.btnContinue);
        yesButton = (Button) findViewById(R.id.yesButton);

        noProfilesLayout = (LinearLayout) findViewById(R.id.noProfilesLayout);
        noProfilesText = (TextView) findViewById(R.id.noProfiles);

        errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
        progressBar = (ProgressBar) findViewById(R.id.carouselProgressDialog);

        playerLayout = (RelativeLayout) findViewById(R.id.playLayout);
        recordingLayout = (RelativeLayout) findViewById(R.id.recordingLayout);
        recordingView = (CarouselRecordingView) findViewById(R.id.recordingView);

        viewPager = (ScrollControlledViewPager) findViewById(R.id.view_pager);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);

        newMessageView = (RelativeLayout) findViewById(R.id.slidingDrawer);
        popupProfile = (NetworkImageView) findViewById(R.id.popupPofileImage);
        popupName = (BoldFontTextView) findViewById(R.id.userName);
        popupMenu = (ImageView) findViewById(R.id.popupMenu);
        popupLayout = (RelativeLayout) findViewById(R.id.popupNotification);
        popupRecordView = (RecordingView) findViewById(R.id.popupRecordingView);
        closePopup = (ImageView) findViewById(R.id.closePopup);
        newIcon = (ImageView) findViewById(R.id.newMessage);

        // The coordinator layout is handed to the carousel player as its autoplay toggle.
        carouselPlayer.setCarouselAutoPlayToggle(findViewById(R.id.coordinatorLayout));
    }

    /**
     * Releases the current audio and moves one page forward, saving the new position. When the
     * adapter reports a single page, the pager does not move.
     */
    public void skipProfile() {
        carouselPlayer.cleanup();

        if (carouselAdapter.getCount() == 1) {
        } else {
            int currentPagerItem = viewPager.getCurrentItem();
            viewPager.setCurrentItem(currentPagerItem + 1, true);
            jaldavelApp.setCarouselPosition(currentPagerItem + 1);
        }

        if (carouselAdapter.getCount() - 1 == viewPager.getCurrentItem()) {
        }
    }

    /**
     * Moves one page back and saves the position; on the first page only the audio is released.
     */
    public void backProfile() {
        carouselPlayer.cleanup();
        int currentPagerItem = viewPager.getCurrentItem();
        if (currentPagerItem > 0) {
            viewPager.setCurrentItem(currentPagerItem - 1, true);
            jaldavelApp.setCarouselPosition(currentPagerItem - 1);
        }

    }

    public void sendReplyMessage() {
        // The recipient is read from currentItem while the request is built, so the skip below
        // cannot change who receives the reply. The skip happens right away, without waiting for
        // the upload result.
        apiService.uploadReplyMessage(this, replyMessage, jaldavelApp.getLoggedInUserId(),
                carouselProfileList.get(currentItem).getProfileId(), null, new Response.Listener<Conversation>() {
            @Override
            public void onResponse(Conversation response) {
                jaldavelApp.logMessageReply("carousel");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CarouselActivity.this, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
            }
        });
        skipProfile();
    }

    public void reportUser(Long userId, Long reportId) {
        // The reported profile is skipped only after the server confirms the report.
        apiService.submitAbuseReport(this, userId, reportId, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                Toast.makeText(CarouselActivity.this, R.string.abuseSuccess, Toast.LENGTH_SHORT).show();
                skipProfile();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public void deleteUser() {
        // Local data is cleared only after the server confirms the deletion.
        apiService.deleteProfile(this, jaldavelApp.getLoggedInUserId(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                Toast.makeText(CarouselActivity.this, R.string.deleteUserConfirmed, Toast.LENGTH_SHORT).show();
                clearUserData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public void logoutUser() {
        clearUserData();
    }

    /**
     * Clears stored app data, then initialises the Facebook SDK before LoginManager logs out.
     * MainActivity is started with CLEAR_TOP so it comes to the top of the task.
     */
    private void clearUserData() {
        jaldavelApp.clearAllData();
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Hides the no-profiles view and spinner, shows the player, recorder and pager, and logs the
     * carousel screen view.
     */
    private void loadCarouselFragmentView() {
        noProfilesLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        playerLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        jaldavelApp.logScreen("carousel");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Audio is released whenever the activity stops, matching the cleanup in onPause.
        if (carouselPlayer != null) {
            carouselPlayer.cleanup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (carouselPlayer != null) {
            carouselPlayer.cleanup();
        }
        // Balances registerReceiver in onResume, so popups are not triggered while the activity is
        // in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageBroadcastReceiver);
        fragmentsResumed = false;
    }

    @Override
    protected void onResume() {
        // Player setup repeats on every resume because onPause and onStop release it.
        // java.util.Observable ignores an observer that is already registered.
        super.onResume();
        registerReceiver();
        carouselPlayer.addObserver(this);
        carouselPlayer.initialise(this, playLayout, MediaManagerState.CAROUSEL_PLAYER);
    }

    /**
     * Opens the voice-edit screen on the back stack after stopping popups.
     */
    public void loadProfileEditVoice() {
        closePopup();
        cancelPopupTimer();
        Fragment fragment = new ProfileEditVoiceFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack("profileEdit")
                .commit();
    }

    /**
     * Replaces the container without a back-stack entry, so back does not return to the screen
     * this one replaced.
     */
    public void loadProfileFragment() {
        closePopup();
        cancelPopupTimer();
        Fragment fragment = new ProfileFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, "ProfileFragment")
                .commit();
    }

    /**
     * Removes the carousel and shows the sender's profile, with back returning as for the "chat"
     * entries.
     */
    public void loadChatSenderProfile(JaldavelProfile profile) {
        closePopup();
        cancelPopupTimer();
        clearCarouselFragment();
        Fragment fragment = ChatProfileFragment.create(profile);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, "ChatProfileFragment")
                .addToBackStack("chat")
                .commit();
    }

    /**
     * Removes the carousel and opens settings on the back stack, stopping popups first.
     */
    public void loadSettingsFragment() {
        clearCarouselFragment();
        closePopup();
        cancelPopupTimer();
        Fragment fragment = new SettingsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, "SettingsFragment")
                .addToBackStack("SettingsFragment")
                .commit();
    }


    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app with the action
     * "newChatMessage" reach the receiver.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("newChatMessage");
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageBroadcastReceiver, intentFilter);
    }

    /**
     * Sends the popup reply to the given user. On success the popup closes and the reply is logged
     * under "notification"; on failure the server message is shown as a toast.
     */
    public void sendReplyMessageFromNotification(final Long replyUserId) {
        apiService.uploadReplyMessage(this, replyMessage, jaldavelApp.getLoggedInUserId(), replyUserId, null,
                new Response.Listener<Conversation>() {
                    @Override
                    public void onResponse(Conversation response) {
                        closePopup();
                        jaldavelApp.logMessageReply("notification");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CarouselActivity.this, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets fragments report whether the chat list is on screen, which the broadcast receiver and
     * the back handling read.
     */
    public void setChatsFragmentShowing(boolean showing) {
        this.chatsFragmentShowing = showing;
    }

    /**
     * Caches one profile's audio in the cache directory under a name derived from the URL. An
     * existing file is never downloaded again. The request goes on the app's shared queue, and the
     * bytes are copied in 1024-byte chunks.
     */
    private void saveAudioFileToDisk(JaldavelProfile profile) {
        final String url = profile.getJaldavelMessageURL();
        if(url != null) {
            final String filepath = Utility.getAudioProfileFilename(url);
            File outputFile = new File(getCacheDir(), filepath);
            if(outputFile.exists()) return;
            try {
                InputStreamVolleyRequest messageRequest = new InputStreamVolleyRequest(Request.Method.GET, url, new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        try {
                            if (response != null) {
                                InputStream input = new ByteArrayInputStream(response);

                                File file = new File(getCacheDir(), filepath);
                                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));

                                byte data[] = new byte[1024];
                                int count;
                                while ((count = input.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }

                                output.flush();
                                output.close();
                                input.close();
                            }
                        } catch (IOException e) {
                            // A partly written file would be played and never fetched again.
                            new File(getCacheDir(), filepath).delete();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, null);

                NetworkRequestQueue.getInstance(this).addToRequestQueue(messageRequest);
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, "we can't preload your chats", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A result arriving before fragments resume is queued. Only the latest result is kept, and
     * onPostResume routes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (fragmentsResumed) {
            routePermissionsResult(requestCode, permissions, grantResults);
        } else {
            queuedPermissionGrantResults = grantResults;
            queuedPermissionRequestCode = requestCode;
            queuedPermissions = permissions;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragmentsResumed = true;
        // user may have accepted or declined a permission - onRequestPermissionResult is called before onResume
        if (queuedPermissionGrantResults != null) {
            int[] grantResults = queuedPermissionGrantResults;
            // Cleared before routing so the queued result is handled once even if routing resumes
            // the activity again.
            queuedPermissionGrantResults = null;
            routePermissionsResult(queuedPermissionRequestCode, queuedPermissions, grantResults);
        }
    }

    /**
     * A granted audio permission needs nothing more. A denial shows a non-cancellable explanation
     * dialog, passing whether Android still asks to show a rationale for RECORD_AUDIO.
     */
    private void routePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requestedPermissions = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if ((grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)) {
                        DialogFragment dialog = PermissionsExplanationDialog.newInstance(R.string.permissionsTitle,
                                R.string.permissionsAudio, permissions, PERMISSIONS_REQUEST_RECORD_AUDIO, true);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "permissionAudioDialog");
                    } else {
                        DialogFragment dialog = PermissionsExplanationDialog.newInstance(R.string.permissionsTitle,
                                R.string.permissionsAudio, permissions, PERMISSIONS_REQUEST_RECORD_AUDIO, false);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), "permissionAudioDialog");
                    }
                }
                break;
            }
        }
    }

    /**
     * Sends the stored Facebook token and id. The submitted flag records the outcome, and a
     * failure shows a dialog with the server message.
     */
    public void submitFacebookToken() {
        apiService.submitFacebookToken(this, jaldavelApp.getFacebookTokens().get("facebookToken"),
                jaldavelApp.getFacebookTokens().get("facebookId"), new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile response) {
                jaldavelApp.setSubmittedToken(true);
                jaldavelApp.updateFullProfile(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jaldavelApp.setSubmittedToken(false);
                showSubmitFacebookFailedDialog(VolleyErrorHelper.getMessage(error));
            }
        });
    }

    public void showSubmitFacebookFailedDialog(int messageId) {
        // The dialog is only shown while fragments are resumed, so a failure that arrives while
        // paused is not shown.
        if (fragmentsResumed) {
            DialogFragment newFragment = SubmitTokenFailedDialog.newInstance(R.string.errorTitle, messageId, 2);
            newFragment.show(getSupportFragmentManager(), "errorDialog");
        }
    }

    /**
     * Removes the prompt added in onRecording, found by its tag "VoiceRecordPromptFragment".
     */
    @Override
    public void removeRecorderFragment() {
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag("VoiceRecordPromptFragment")).commit();
    }

    /**
     * Pauses both players; the popup player is only paused if one has been created.
     */
    public void pauseVoiceMessage() {
        carouselPlayer.pause();
        if (popupPlayer != null)
            popupPlayer.pause();
    }

    public void requestAudioPermission() {
        PermissionsManager.requestSinglePermission(this, Manifest.permission.RECORD_AUDIO, CarouselActivity.PERMISSIONS_REQUEST_RECORD_AUDIO);
    }

    /**
     * Toggles the player named in the state. Example: the popup reports not playing, so it starts
     * playing, its auto-close timer is cancelled, the carousel pauses, the "new" icon is hidden,
     * the message is marked read and the toolbar counter is cleared.
     */
    @Override
    public void update(Observable observable, Object data) {
        MediaManagerState state = (MediaManagerState) data;
        if (MediaManagerState.CAROUSEL_PLAYER.equals(state.getName())) {
            if(state.isPlaying()) {
                carouselPlayer.pause();
            }else {
                carouselPlayer.play();
                if(popupPlayer != null)
                    popupPlayer.pause();
            }
        }
        if(MediaManagerState.POPUP_PLAYER.equals(state.getName())) {
            if(state.isPlaying()) {
                popupPlayer.pause();
            }else {
                popupPlayer.play();
                cancelPopupTimer();
                if(carouselPlayer != null)
                    carouselPlayer.pause();
                updatePopupUi();
                markMessageRead();
                updateChatCounter();
            }
        }
    }

    /**
     * Playing one popup clears the whole toolbar counter through clearChatToolbar rather than
     * lowering it by one.
     */
    private void updateChatCounter() {
        clearChatToolbar();
    }

    /**
     * Marks the popup's message as read on the server; both the result and any error are ignored.
     */
    private void markMessageRead() {
        apiService.markMessageRead(this, currentPopupMessageId, new Response.Listener<List<StandardResponse>>() {
            @Override
            public void onResponse(List<StandardResponse> response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void updatePopupUi() {
        newIcon.setVisibility(View.GONE);
    }

    /**
     * Back relaunches the activity in two cases: when loadCarousel is set and the chat list is
     * gone, or when the screen was opened from a notification or the chat icon. Each flag is
     * cleared first so it takes effect once. Otherwise the fragment stack is popped normally.
     */
    @Override
    public void onBackPressed() {
        if(loadCarousel && !chatsFragmentShowing) {
            loadCarousel = false;
            carouselShowing = true;
            startActivity(new Intent(this, CarouselActivity.class));
        }
        else if(fromNotification) {
            fromNotification = false;
            startActivity(new Intent(this, CarouselActivity.class));
        }else {
            super.onBackPressed();
        }
    }
}
