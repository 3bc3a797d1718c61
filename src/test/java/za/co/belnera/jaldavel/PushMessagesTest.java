/*
 * Robolectric tests of push handling. Each test starts a stub server, signs in user 1001, creates
 * sender 1002 and registers a fake launcher receiver so badge broadcasts have a target. Pushes are
 * made by posting a clip on the server and taking the payload it queued (send), or are built by
 * hand (roundup). deliver then passes them to NotificationGcmListenerService.onMessageReceived and
 * drains the main looper. With no activity open, the tests expect a tray notification and a badge
 * broadcast. With the carousel open, they expect a popup in slidingDrawer and the toolbar counter.
 * Further tests cover start-up popups, tap and timer behaviour, and device-token registration
 * through NotificationIdListenerService.
 */
package za.co.belnera.jaldavel;

import static za.co.belnera.jaldavel.TestSupport.imageUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.notifications.NotificationGcmListenerService;
import za.co.belnera.jaldavel.notifications.NotificationIdListenerService;
import za.co.belnera.jaldavel.widgets.CustomToolbarView;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * The broadcast action that badge() searches for among the application's sent intents;
     * installLauncher registers a receiver for it.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private ReplacementServer server;
    /**
     * The one Robolectric application instance, shared by every activity and service a test
     * builds.
     */
    private JaldavelApplication app;
    private Profile me;
    private Profile ben;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = (JaldavelApplication) RuntimeEnvironment.getApplication();
        me = TestSupport.signIn(server, "1001", -33.92, 18.42);
        ben = TestSupport.createUser(server, "1002", -33.93, 18.43, true);
        installLauncher();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- 1. background: tray notification and badge

    @Test
    public void backgroundPushShowsATrayNotificationAndBadgeThatOpenTheChatList() {
        // No activity has been built, so the push takes the background path.
        deliver(send(ben, me));

        // Every tray notification looked up in this class uses id 1.
        Notification notification = shadowOf(notificationManager()).getNotification(1);
        assertEquals("Ben", shadowOf(notification).getContentTitle());
        assertEquals("Ben has sent you a message on Jaldavel!", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_stat_mic, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The sound URI is assembled from the package name and the raw resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notification, notification.sound.toString());
        assertEquals(2131623937, R.raw.notification);
        // The badge is 1, matching the single unread message.
        assertEquals(Integer.valueOf(1), badge());

        // Tapping the notification opens the chat list, and afterwards the tray is empty, the
        // badge is 0 and start-up popups are off.
        CarouselActivity activity = tap(notification);
        TestSupport.waitUntil("the chat list", () -> chatCount(activity) == 1);
        assertEquals(0, shadowOf(notificationManager()).size());
        assertEquals(Integer.valueOf(0), badge());
        assertFalse(app.showPopups());
    }

    @Test
    public void roundupShowsItsTextWithTheRoundupImage() {
        // relatedId "4" is the value that later shows up as the badge count.
        deliver(roundup("4", "Three new voices near you"));

        Notification notification = shadowOf(notificationManager()).getNotification(1);
        assertEquals("Jaldavel", shadowOf(notification).getContentTitle());
        assertEquals("Three new voices near you", shadowOf(notification).getContentText());
        // The notification keeps copies scaled down to the large-icon size; the first one is the picture.
        Bitmap largeIcon = notification.getLargeIcon().getBitmap();
        // Follows each shadow's source bitmap back until one has none; that first bitmap carries
        // the resource id it was decoded from.
        while (shadowOf(largeIcon).getCreatedFromBitmap() != null) {
            largeIcon = shadowOf(largeIcon).getCreatedFromBitmap();
        }
        assertEquals(R.drawable.roundup, shadowOf(largeIcon).getCreatedFromResId());
        assertEquals(Integer.valueOf(4), badge());
    }

    // ---- 2. foreground: popup, counter, reloads

    @Test
    public void foregroundPushPopsUpTheSenderAndSetsTheUnreadCount() {
        // The activity exists before delivery, so the push takes the foreground path.
        CarouselActivity activity = openCarousel();
        Map<String, String> push = send(ben, me);
        deliver(push);

        assertTrue(activity.findViewById(R.id.slidingDrawer).isShown());
        assertEquals("Ben", text(activity, R.id.userName));
        // The popup asks for a 150 by 150 picture by appending width and height parameters to the
        // sender's image URL.
        assertEquals(ben.getImageURL() + "?width=150&height=150",
                imageUrl(activity.findViewById(R.id.popupPofileImage)));
        assertTrue(activity.findViewById(R.id.popupNotification).findViewById(R.id.play).isShown());
        assertEquals("1", text(activity, R.id.numOfMessages));
    }

    @Test
    public void foregroundPushReloadsTheOpenChatListAndConversationWithoutAPopup() {
        Profile david = TestSupport.createUser(server, "1004", -33.93, 18.43, true);
        // This first clip is on the server before the chats load. Its push is taken by send but
        // never delivered.
        send(ben, me);
        CarouselActivity activity = openCarousel();
        activity.findViewById(R.id.messagesLayout).performClick();
        TestSupport.waitUntil("the chat list", () -> chatCount(activity) == 1);

        deliver(send(david, me));
        // With the list open, the push reloads it to two chats and raises no popup.
        TestSupport.waitUntil("the reloaded chat list", () -> chatCount(activity) == 2);
        assertFalse(activity.findViewById(R.id.slidingDrawer).isShown());
        assertEquals("2", text(activity, R.id.numOfMessages));

        ListView list = activity.findViewById(R.id.listMessages);
        // Row order is not assumed: the row whose texts include the sender's name is found and its
        // chat entered.
        for (int row = 0; row < list.getChildCount(); row++) {
            if (TestSupport.shownTexts(list.getChildAt(row)).contains("Ben")) {
                list.getChildAt(row).findViewById(R.id.enterChat).performClick();
            }
        }
        TestSupport.waitUntil("the conversation", () -> messageCount(activity) > 0);
        int shown = messageCount(activity);
        deliver(send(ben, me));
        // Capturing the count before delivery lets the check require exactly one new message after
        // the reload.
        TestSupport.waitUntil("the reloaded conversation", () -> messageCount(activity) == shown + 1);
    }

    // ---- 3. popup actions

    @Test
    public void playingThePopupMarksTheMessageReadAndLowersTheCount() {
        CarouselActivity activity = openCarousel();
        Map<String, String> push = send(ben, me);
        // Taken before delivery, so the sleep below ends 6 s after the popup appeared, whatever
        // the test has already spent.
        long opened = System.currentTimeMillis();
        deliver(push);
        assertEquals("1", text(activity, R.id.numOfMessages));

        ImageView play = activity.findViewById(R.id.popupNotification).findViewById(R.id.play);
        play.performClick();
        // unreadChats sums the server's counters, so this confirms the read on the server and not
        // only in the UI.
        TestSupport.waitUntil("the message read on the server", () -> unreadChats() == 0);
        assertEquals("", text(activity, R.id.numOfMessages));
        assertFalse(activity.findViewById(R.id.newMessage).isShown());
        // Playing cancels the popup's auto-close: 6 s after it opened, it still shows and plays.
        TestSupport.sleep(6000 - (System.currentTimeMillis() - opened));
        // Runs the main-thread work posted during the sleep, including any close the timer posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.slidingDrawer).isShown());
        // The stop drawable on the play button shows that the voice is still playing.
        assertEquals(R.drawable.stop_personal_voice, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordingAReplyInThePopupSendsItToTheSenderAndClosesThePopup() {
        CarouselActivity activity = openCarousel();
        Map<String, String> push = send(ben, me);
        deliver(push);

        // Records with 3 as the argument. The reply is then picked up as a push queued for the
        // sender; the wait relies on addAll returning true once anything is added.
        TestSupport.record((RecordingView) activity.findViewById(R.id.popupRecordingView), 3);
        List<Map<String, String>> replies = new ArrayList<>();
        TestSupport.waitUntil("the reply on the server", () -> replies.addAll(server.takePushes(ben.getProfileId())));
        TestSupport.waitUntil("the popup closed", () -> !activity.findViewById(R.id.slidingDrawer).isShown());
        JsonObject reply = JsonParser.parseString(replies.get(0).get("message")).getAsJsonObject();
        assertEquals((long) me.getProfileId(), reply.get("senderId").getAsLong());
        // The reply carries the same conversation id as the incoming push, so it lands in the same
        // conversation.
        assertEquals(JsonParser.parseString(push.get("message")).getAsJsonObject().get("conversationId"), reply.get("conversationId"));
    }

    @Test
    public void popupPictureOpensTheSendersProfileOrSaysThereIsNoneWithoutAVoice() {
        // This sender is created with false as the last argument, unlike the others, and tapping
        // their picture yields the no-profile dialog.
        Profile david = TestSupport.createUser(server, "1004", -33.93, 18.43, false);
        CarouselActivity activity = openCarousel();
        deliver(send(david, me));
        activity.findViewById(R.id.popupPofileImage).performClick();
        TestSupport.waitUntil("the error dialog", () -> dialog(activity, "ShowNoProfileErrorDialog") != null);
        TextView message = dialog(activity, "ShowNoProfileErrorDialog").getDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.noProfileToShow), message.getText().toString());
        dialog(activity, "ShowNoProfileErrorDialog").dismiss();
        // The popup is closed so the next push can show a fresh one; a push that arrives while a
        // popup shows keeps the old sender.
        activity.findViewById(R.id.closePopup).performClick();

        deliver(send(ben, me));
        activity.findViewById(R.id.popupPofileImage).performClick();
        TestSupport.waitUntil("the sender's profile", () ->
                activity.getSupportFragmentManager().findFragmentByTag("ChatProfileFragment") != null);
        // Opening the sender's profile also hides the popup.
        assertFalse(activity.findViewById(R.id.slidingDrawer).isShown());
        assertTrue(TestSupport.shownTexts(activity).contains("Ben"));
    }

    @Test
    public void popupClosesByItselfAfterFiveSecondsAndWithItsCloseIcon() {
        CarouselActivity activity = openCarousel();
        deliver(send(ben, me));
        // The auto-close runs on a timer thread in real time.
        TestSupport.sleep(4000);
        // After 4 s the popup still shows; the wait that follows lets it close on its own.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.slidingDrawer).isShown());
        TestSupport.waitUntil("the popup to close", () -> !activity.findViewById(R.id.slidingDrawer).isShown());

        deliver(send(ben, me));
        assertTrue(activity.findViewById(R.id.slidingDrawer).isShown());
        activity.findViewById(R.id.closePopup).performClick();
        assertFalse(activity.findViewById(R.id.slidingDrawer).isShown());
    }

    // ---- 4. start-up popups

    @Test
    public void startUpPopupsShowEachUnreadMessageFromOthersOnceAndStopAtTheFirstReadOne() {
        Profile henry = TestSupport.createUser(server, "1008", -33.93, 18.43, true);
        Profile frank = TestSupport.createUser(server, "1006", -33.93, 18.43, true);
        Profile david = TestSupport.createUser(server, "1004", -33.93, 18.43, true);
        // Four setups: a message the user sent, a received message marked read through the PUT,
        // and two unread messages received.
        long mine = messageId(send(me, henry));
        long read = messageId(send(frank, me));
        TestSupport.http(server, "PUT", "messages?messageId=" + read, null);
        long fromDavid = messageId(send(david, me));
        long fromBen = messageId(send(ben, me));
        // Turns start-up popups on for the carousel opened next.
        app.setShowPopups(true);

        // Unread chats first, the partner last online first: Ben, David, Henry (mine), Frank (read).
        CarouselActivity activity = openCarousel();
        assertTrue(activity.findViewById(R.id.slidingDrawer).isShown());
        assertEquals("Ben", text(activity, R.id.userName));
        // Each popup lasts about 7 s on the main-looper clock. The second one stays for 14 s more,
        // because the later messages are not popped, and the flag then turns off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("David", text(activity, R.id.userName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("David", text(activity, R.id.userName));
        assertFalse(app.showPopups());
        assertFalse(app.canShowPopup(fromBen));
        assertFalse(app.canShowPopup(fromDavid));
        // Only the shown messages become blocked; the user's own message was never shown, so it
        // can still pop up.
        assertTrue(app.canShowPopup(mine));

        app.setShowPopups(true);
        // Reopening with popups on shows nothing for four 7 s ticks, because each message pops up
        // only once.
        CarouselActivity again = openCarousel();
        for (int tick = 0; tick < 4; tick++) {
            assertFalse(again.findViewById(R.id.slidingDrawer).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        }
        assertFalse(app.showPopups());
    }

    // ---- 5. device token

    @Test
    public void tokenRefreshStoresTheTokenRegistersTheDeviceAndRecordsTheOutcome() {
        // The stored token is the Firebase instance token, and the sent flag turns true once the
        // server accepts the device.
        Robolectric.buildService(NotificationIdListenerService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), app.getDeviceToken());
        TestSupport.waitUntil("the device registered", () -> app.getDeviceTokenSent());

        // With the user deleted on the server, registration fails and the flag goes back to false.
        TestSupport.http(server, "DELETE", "users/" + me.getProfileId(), null);
        Robolectric.buildService(NotificationIdListenerService.class).create().get().onTokenRefresh();
        TestSupport.waitUntil("the refusal recorded", () -> !app.getDeviceTokenSent());
    }

    // ---- rules the jobs rest on

    @Test
    public void noTrayNotificationOrBadgeWithoutAFullProfile() {
        // Signs in another user with false as a fourth argument. Neither push then yields a
        // notification or any badge broadcast.
        me = TestSupport.signIn(server, "1003", -33.92, 18.42, false);
        deliver(send(ben, me));
        deliver(roundup("4", "Three new voices near you"));
        assertEquals(0, shadowOf(notificationManager()).size());
        // null means no badge intent was broadcast at all, which is distinct from a count of 0.
        assertNull(badge());
    }

    @Test
    public void aPushGoesToTheTrayOnlyHalfASecondAfterTheLastScreenPaused() {
        ActivityController<CarouselActivity> carousel = Robolectric.buildActivity(CarouselActivity.class).setup();
        TestSupport.settle();
        carousel.pause();
        // Still counted as in the foreground (another screen may be coming): broadcast, no one listens.
        deliver(send(ben, me));
        assertEquals(0, shadowOf(notificationManager()).size());
        // Advances the main-looper clock by 500 ms, which ends the grace period after the pause,
        // so the next push reaches the tray.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        deliver(send(ben, me));
        assertEquals(1, shadowOf(notificationManager()).size());
    }

    @Test
    public void aPushWhileAPopupShowsKeepsThatPopupButUpdatesTheCount() {
        Profile david = TestSupport.createUser(server, "1004", -33.93, 18.43, true);
        CarouselActivity activity = openCarousel();
        deliver(send(ben, me));
        deliver(send(david, me));
        assertEquals("Ben", text(activity, R.id.userName));
        // The counter still counts both messages even though the popup keeps showing the first
        // sender.
        assertEquals("2", text(activity, R.id.numOfMessages));
    }

    @Test
    public void aTokenWithoutAUserIdIsStoredButNotSent() {
        // With all data cleared there is no user id, so the token is kept locally but never
        // registered.
        app.clearAllData();
        Robolectric.buildService(NotificationIdListenerService.class).create().get().onTokenRefresh();
        TestSupport.settle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), app.getDeviceToken());
        assertFalse(app.getDeviceTokenSent());
    }

    // ---- helpers

    /** Sends a clip from one user to another on the server; returns the push it queued for the receiver. */
    private Map<String, String> send(Profile from, Profile to) {
        TestSupport.http(server, "POST", "conversations/chats/" + from.getProfileId() + "/" + to.getProfileId(),
                TestSupport.CLIP, "audio/3gpp");
        List<Map<String, String>> queued = server.takePushes(to.getProfileId());
        // Each send must queue exactly one push for the receiver; otherwise the test fails here.
        assertEquals(1, queued.size());
        return queued.get(0);
    }

    private static Map<String, String> roundup(String relatedId, String text) {
        // A hand-built push of type ROUNDUP that no server call produces.
        Map<String, String> data = new HashMap<>();
        data.put("notificationType", "ROUNDUP");
        data.put("relatedId", relatedId);
        data.put("text", text);
        return data;
    }

    private static long messageId(Map<String, String> push) {
        // The message id is read from the JSON carried in the push's "message" field.
        return JsonParser.parseString(push.get("message")).getAsJsonObject().get("id").getAsLong();
    }

    /** Delivers the push as Play services would. */
    private static void deliver(Map<String, String> push) {
        Robolectric.buildService(NotificationGcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        // Drains posted main-thread work so that assertions made right after delivery see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CarouselActivity openCarousel() {
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        ((CustomToolbarView) activity.findViewById(R.id.customToolbar)).setNumOfMsgsToRead(0);
        TestSupport.settle();
        return activity;
    }

    /** Taps the notification: its intent starts the activity it names. */
    private CarouselActivity tap(Notification notification) {
        try {
            // Sends the notification's content PendingIntent; a cancelled intent fails the test as
            // an AssertionError.
            notification.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CarouselActivity.class.getName(), started.getComponent().getClassName());
        // The loadChats extra must be true, and the activity returned is built from that same
        // intent.
        assertTrue(started.getBooleanExtra("loadChats", false));
        return Robolectric.buildActivity(CarouselActivity.class, started).setup().get();
    }

    /** A home screen that shows launcher badges, as ShortcutBadger's default badger expects. */
    private void installLauncher() {
        // A placeholder package and receiver whose only role is to accept the badge action.
        ComponentName launcher = new ComponentName("org.example.home", "org.example.home.BadgeReceiver");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addReceiverIfNotPresent(launcher);
        packageManager.addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
    }

    /** The last badge count sent to the launcher, or null. */
    private Integer badge() {
        Integer count = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BADGE.equals(intent.getAction())) {
                // The loop keeps the last matching intent; a missing extra reads as -1.
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(CarouselActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int chatCount(CarouselActivity activity) {
        ListView list = activity.findViewById(R.id.listMessages);
        // Returns -1 while the list is not yet in the layout or has no adapter, so waiting
        // conditions stay false instead of throwing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static int messageCount(CarouselActivity activity) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.chatMessagesRecycler);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static DialogFragment dialog(CarouselActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private long unreadChats() {
        JsonArray chats = JsonParser.parseString(TestSupport.http(server, "GET", "conversations/chats/" + me.getProfileId(), null)).getAsJsonArray();
        long unread = 0;
        for (int i = 0; i < chats.size(); i++) {
            // Adds up the unread counter of every chat the server lists for the user.
            unread += chats.get(i).getAsJsonObject().getAsJsonObject("conversationProfileCounters").get("unreadMessagesCount").getAsLong();
        }
        return unread;
    }
}
