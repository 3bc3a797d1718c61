/*
 * Drives the chat list and the conversation screen of CarouselActivity under Robolectric, with
 * every conversation created by posting a clip to the replacement server over HTTP and every
 * result checked both on screen and by querying the server again. Each test starts a fresh server
 * and three signed-up profiles in setUp, opens the screens through the helpers openChats or
 * openConversation, and then taps views, popup menus and dialogs. The main looper is advanced by
 * hand: idle runs 100 ms of posted work, countdown runs 3 s, and TestSupport.waitUntil polls for
 * work done on other threads. The played list is shared by every test and records each data source
 * the shadow media player is asked to open.
 */
package za.co.belnera.jaldavel;

import static za.co.belnera.jaldavel.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.chatsview.ChatsViewAdapter;
import za.co.belnera.jaldavel.chatsview.DateCategory;
import za.co.belnera.jaldavel.chatsview.MessageListManager;
import za.co.belnera.jaldavel.models.JaldavelChatProfile;
import za.co.belnera.jaldavel.notifications.NotificationGcmListenerService;
import za.co.belnera.jaldavel.utils.ChatListManager;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.message.Message;
import za.co.jaldavel.clientbeans.domain.message.MessageResults;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

/**
 * The chat jobs (chat list, playing, replying, closing, reporting, the partner's profile, the
 * conversation view, deleting messages) from their screens against the replacement server, with
 * conversations made through the server's API.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    private ReplacementServer server;
    private Profile me;
    private Profile ben;
    private Profile carl;
    private ActivityController<CarouselActivity> controller;
    private CarouselActivity activity;
    /**
     * Filled by the media info provider installed in setUp, so tests can check which file or URL a
     * play button really opened.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Every data source gets the same info, a 6000 ms clip with no preparation delay, so
        // playback starts at once for cached files and remote URLs alike.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(6000, 0);
        });
        me = TestSupport.signIn(server, "1001", -33.92, 18.42);
        // 0.1 degree of latitude north of me: 11.1 km.
        ben = TestSupport.createUser(server, "1002", -33.82, 18.42, true);
        carl = TestSupport.createUser(server, "1004", -33.92, 18.43, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // J26 to J30, J32: the chat list

    @Test
    public void chatListShowsARowPerConversationAndBackStartsTheCarousel() {
        // Ben's message leaves an unread message for me, while the conversation with carl ends on
        // my own message, so carl's row should show no counter and no new-message marker.
        send(ben, me);
        send(me, carl);
        openChats();
        View benRow = row(ben);
        // One unread message from ben, so the row counter reads 1; the toolbar count below is the
        // same single message.
        assertEquals("1", text(benRow, R.id.chatcounterText));
        assertTrue(benRow.findViewById(R.id.newMessage).isShown());
        assertEquals("0 minutes ago", text(benRow, R.id.lastLogin));
        // Compares the resource the background drawable was created from, read through its shadow,
        // not the drawable object itself.
        assertEquals(R.drawable.green_ractangle,
                shadowOf(benRow.findViewById(R.id.profileImage).getBackground()).getCreatedFromResId());
        assertFalse(row(carl).findViewById(R.id.newMessage).isShown());
        assertFalse(row(carl).findViewById(R.id.chatCounterLayout).isShown());
        assertEquals("1", text(activity.findViewById(R.id.customToolbar), R.id.numOfMessages));

        // Back on the chat list starts the carousel again as a new activity, seen through the
        // shadow's next started intent.
        activity.onBackPressed();
        assertEquals(CarouselActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noConversationsShowsTheNoMessagesView() {
        openChats();
        assertTrue(activity.findViewById(R.id.noMessages).isShown());
        assertFalse(activity.findViewById(R.id.listMessages).isShown());
    }

    @Test
    public void playingARowPlaysTheCachedAudioAndMarksItRead() {
        long chat = send(ben, me);
        openChats();
        // The prefetch writes the clip under the name cached computes, so the test waits for that
        // file before pressing play.
        File cached = cached(newest(chat).getMediaURL());
        TestSupport.waitUntil("the prefetch", cached::isFile);
        row(ben).findViewById(R.id.play).performClick();
        TestSupport.waitUntil("mark read", () -> newest(chat).getDateRead() != null);
        TestSupport.waitUntil("the count to go down", () -> !row(ben).findViewById(R.id.chatCounterLayout).isShown());
        // The player got the local path, not the message URL, so playing a row uses the prefetched
        // copy.
        assertTrue(played.contains(DataSource.toDataSource(cached.getAbsolutePath())));
        // Once the only unread message is read, the toolbar count is empty text rather than 0.
        assertEquals("", text(activity.findViewById(R.id.customToolbar), R.id.numOfMessages));
    }

    @Test
    public void replyingFromARowSendsIntoTheConversationAndMarksTheRowAnswered() {
        long chat = send(ben, me);
        openChats();
        TestSupport.record((RecordingView) row(ben).findViewById(R.id.recordingView), 2);
        // The newest message on the server becomes mine once the recorded reply lands in the same
        // conversation.
        TestSupport.waitUntil("the reply", () -> newest(chat).getSenderId().equals(me.getProfileId()));
        TestSupport.settle();
        // After the reply the row's record icon shows the disabled red drawable.
        assertEquals(R.drawable.rec_red_disabled,
                shadowOf(((ImageView) row(ben).findViewById(R.id.recRed)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletingChatsWarnsFirstCanBeUndoneAndClosesThem() {
        long benChat = send(ben, me);
        send(carl, me);
        openChats();
        File cached = cached(newest(benChat).getMediaURL());
        TestSupport.waitUntil("the prefetch", cached::isFile);
        activity.findViewById(R.id.chatEdit).performClick();
        activity.findViewById(R.id.checkAllMessages).performClick();
        activity.findViewById(R.id.btnDelete).performClick();
        // The first delete press only shows the warning dialog; both rows are still listed after
        // it.
        assertTrue(TestSupport.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Deleting chats"));
        assertEquals(2, rows().size());

        // The second press removes the rows from view at once, while the DeleteChatsDialog
        // countdown runs; its Cancel puts both rows back.
        activity.findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals(0, rows().size());
        dialog("DeleteChatsDialog").findViewById(R.id.cancelSend).performClick();
        idle();
        assertEquals(2, rows().size());

        // Third round: the countdown is allowed to run out, so the chats are closed on the server
        // and the prefetched audio is removed from the cache.
        activity.findViewById(R.id.checkAllMessages).performClick();
        activity.findViewById(R.id.btnDelete).performClick();
        countdown();
        TestSupport.waitUntil("the no-messages view", () -> activity.findViewById(R.id.noMessages).isShown());
        assertEquals(0, chatsOnServer());
        assertFalse(cached.exists());
    }

    @Test
    public void closingAChatFromItsRowMenuClosesOnlyThatChat() throws Exception {
        long benChat = send(ben, me);
        long carlChat = send(carl, me);
        openChats();
        File benAudio = cached(newest(benChat).getMediaURL());
        File carlAudio = cached(newest(carlChat).getMediaURL());
        TestSupport.waitUntil("the prefetch", () -> benAudio.isFile() && carlAudio.isFile());
        // Both clips are prefetched first so the test can show that closing one chat removes only
        // that chat's cached file.
        choose(row(ben).findViewById(R.id.menu), R.id.action_close_chat);
        // The first time only warns.
        assertEquals(2, rows().size());
        choose(row(ben).findViewById(R.id.menu), R.id.action_close_chat);
        assertNull(row(ben));
        countdown();
        TestSupport.waitUntil("the cached audio to go", () -> !benAudio.exists());
        assertTrue(carlAudio.exists());
        assertEquals(1, chatsOnServer());
    }

    @Test
    public void reportingFromARowMenuReportsTheUserAndDropsTheRow() throws Exception {
        long benChat = send(ben, me);
        send(carl, me);
        openChats();
        File benAudio = cached(newest(benChat).getMediaURL());
        TestSupport.waitUntil("the prefetch", benAudio::isFile);
        // Reporting is confirmed through the dialog's positive button; the row, the server's
        // conversation and the cached clip all go.
        choose(row(ben).findViewById(R.id.menu), R.id.action_report_user);
        confirm();
        TestSupport.waitUntil("the row to go", () -> row(ben) == null);
        assertEquals("Thanks, the user has been reported.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, chatsOnServer());
        assertFalse(benAudio.exists());

        // A later deletion's Cancel restores only what that deletion removed.
        cancelDeletionOf(carl);
        assertEquals(1, rows().size());
        assertNull(row(ben));
    }

    @Test
    public void viewingTheProfileFromARowMenuShowsItWithAPlayableVoice() throws Exception {
        send(ben, me);
        openChats();
        choose(row(ben).findViewById(R.id.menu), R.id.action_view_profile);
        View profile = fragmentView("ChatProfileFragment");
        // Whole years from 1995-06-15 to today, the birthday the test expects ben to carry; for
        // example a test run on 1 June 2025 gives 29.
        int age = Period.between(LocalDate.of(1995, 6, 15), LocalDate.now()).getYears();
        assertEquals(ben.getFirstName(), text(profile, R.id.name));
        assertEquals("Age: " + age, text(profile, R.id.age));
        // Matches the 0.1 degree of latitude between me and ben set up in setUp.
        assertEquals("11.1 km", text(profile, R.id.miles));
        profile.findViewById(R.id.play).performClick();
        idle();
        // The profile's play button opens ben's voice URL directly, not a cached message file.
        assertTrue(played.contains(DataSource.toDataSource(ben.getJaldavelMessageURL())));
    }

    // J31, J33 to J36: the conversation view

    @Test
    public void conversationShowsMessagesOldestFirstWithHeadersAndPlayingMarksRead() {
        long chat = send(ben, me);
        // Marks ben's first message read on the server, so only the two messages sent after my
        // reply count as new.
        TestSupport.http(server, "PUT", "messages?messageId=" + newest(chat).getId(), null);
        send(me, ben);
        send(ben, me);
        send(ben, me);
        RecyclerView messages = openConversation();
        int[] types = new int[messages.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = messages.getAdapter().getItemViewType(i);
        }
        // date, partner, me, new-messages title, partner, partner
        assertEquals("[2, 1, 0, 3, 1, 1]", Arrays.toString(types));
        assertEquals("Today", text(item(messages, 0), R.id.dateCategory));
        assertEquals("2 new messages", text(item(messages, 3), R.id.newMessages));
        assertTrue(TestSupport.shownTexts(activity).contains(ben.getFirstName()));

        // Playing the first new message marks it read, and only it.
        item(messages, 4).findViewById(R.id.playButton).performClick();
        TestSupport.waitUntil("mark read", () -> messages(chat).get(1).getDateRead() != null);
        assertNull(messages(chat).get(0).getDateRead());
    }

    @Test
    public void recordedReplyInTheConversationIsSentAndTheListReloads() {
        long chat = send(ben, me);
        RecyclerView messages = openConversation();
        TestSupport.record((RecordingView) activity.findViewById(R.id.replyRecordingView), 2);
        TestSupport.waitUntil("the reply", () -> newest(chat).getSenderId().equals(me.getProfileId()));
        // The list is loaded again from the server after the send, giving three adapter items.
        TestSupport.waitUntil("the reload", () -> messages.getAdapter().getItemCount() == 3);
    }

    @Test
    public void conversationMenuOpensThePartnersProfileAndReports() throws Exception {
        send(ben, me);
        openConversation();
        // Reporting from the conversation's own menu ends the conversation on the server, so the
        // chat list becomes empty.
        choose(activity.findViewById(R.id.chatViewMenu), R.id.reportUser);
        confirm();
        TestSupport.waitUntil("the report", () -> chatsOnServer() == 0);
        // The same menu still opens the partner's profile after the report.
        choose(activity.findViewById(R.id.chatViewMenu), R.id.viewProfile);
        assertEquals(ben.getFirstName(), text(fragmentView("ChatProfileFragment"), R.id.name));
    }

    @Test
    public void clearingTheWholeHistoryDeletesTheMessagesAndOpensTheChatList() throws Exception {
        long chat = send(ben, me);
        send(me, ben);
        RecyclerView messages = openConversation();
        choose(activity.findViewById(R.id.chatViewMenu), R.id.clearChatHistory);
        // Positions 1 and 2 are the two messages after the Today header; position 0 has no
        // checkbox.
        item(messages, 1).findViewById(R.id.deleteCheckBox).performClick();
        item(messages, 2).findViewById(R.id.deleteCheckBox).performClick();
        // The toolbar's clear button counts the ticked boxes into its confirm dialog text.
        activity.findViewById(R.id.clearChatHistory).performClick();
        idle();
        assertTrue(TestSupport.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Delete 2 message(s)?"));
        confirm();
        // Deleting every message in the conversation takes the app back to the chat list, which
        // then shows its empty view.
        TestSupport.waitUntil("the chat list", () -> activity.findViewById(R.id.noMessages) != null
                && activity.findViewById(R.id.noMessages).isShown());
        // With no messages left, the server answers the messages query with the E006 code instead
        // of a list.
        assertTrue(TestSupport.http(server, "GET", "messages/" + chat + "/" + me.getProfileId(), null).contains("E006"));
    }

    // The named faults (the new-messages row's view type: see the sorter test below)

    @Test
    public void aCancelledChatDeletionIsNotSentWithTheNextOne() {
        send(ben, me);
        send(carl, me);
        openChats();
        // Ben's chat is picked for deletion and then cancelled; the next deletion, of carl only,
        // must close carl's chat and leave ben's on the server.
        cancelDeletionOf(ben);
        row(carl).findViewById(R.id.radioConversion).performClick();
        activity.findViewById(R.id.btnDelete).performClick();
        countdown();
        TestSupport.waitUntil("the close", () -> !chatsText().contains(carl.getFirstName()));
        assertTrue(chatsText().contains(ben.getFirstName()));
    }

    @Test
    public void deletingMessagesAgainCountsOnlyTheNewSelection() throws Exception {
        send(ben, me);
        send(ben, me);
        send(me, ben);
        RecyclerView messages = openConversation();
        choose(activity.findViewById(R.id.chatViewMenu), R.id.clearChatHistory);
        item(messages, 1).findViewById(R.id.deleteCheckBox).performClick();
        activity.findViewById(R.id.clearChatHistory).performClick();
        idle();
        confirm();
        // One message deleted, so the reloaded list has three items.
        TestSupport.waitUntil("the delete", () -> messages.getAdapter().getItemCount() == 3);
        // The row now at position 1 shows its own message's (unchecked) box.
        choose(activity.findViewById(R.id.chatViewMenu), R.id.clearChatHistory);
        item(messages, 1).findViewById(R.id.deleteCheckBox).performClick();
        activity.findViewById(R.id.clearChatHistory).performClick();
        idle();
        assertTrue(TestSupport.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Delete 1 message(s)?"));
    }

    @Test
    public void conversationStillReloadsOnANewMessageAfterAPause() {
        send(ben, me);
        RecyclerView messages = openConversation();
        // Pausing and resuming must leave the conversation still listening for new messages.
        controller.pause().resume();
        send(ben, me);
        // The push arrives while the app is in the foreground: the service broadcasts it.
        Robolectric.setupService(NotificationGcmListenerService.class)
                .onMessageReceived(new RemoteMessage(server.takePushes(me.getProfileId()).get(1)));
        TestSupport.waitUntil("the reload", () -> messages.getAdapter().getItemCount() == 3);
    }

    // The rules the conversation view rests on: date headers, one new-messages title in its own row

    @Test
    public void sorterHeadsEachDayAndTitlesTheFirstUnreadPartnerMessageInItsOwnRow() {
        // Sets Robolectric's clock to the wall clock, so the Today and Yesterday labels are worked
        // out against the same time as the message dates below.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        long now = System.currentTimeMillis();
        long day = 86400000L;
        Date old = new Date(now - 400 * day);
        // Viewer is sender 1; sender 2 is the partner. Oldest first this gives a date header for
        // the old message and that message (2, 1), Yesterday and my read message (2, 0), then
        // Today, one title for the two unread partner messages and those two messages (2, 3, 1,
        // 1).
        List<Message> newestFirst = new ArrayList<>(Arrays.asList(message(2, now - 1000, false),
                message(2, now - 2000, false), message(1, now - day, true), message(2, old.getTime(), true)));
        MessageListManager manager = new MessageListManager();
        manager.setNewMessageList(RuntimeEnvironment.getApplication(), newestFirst, 1L);
        ChatsViewAdapter adapter = new ChatsViewAdapter(RuntimeEnvironment.getApplication(), 1L, manager, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < manager.getCount(); i++) {
            Object item = manager.get(i);
            rows.add(adapter.getItemViewType(i) + (item instanceof DateCategory ? " " + ((DateCategory) item).getName() : ""));
        }
        // The old message is 400 days back, so its header is the full dd MMM yyyy date, not a
        // relative name.
        assertEquals(Arrays.asList("2 " + new SimpleDateFormat("dd MMM yyyy").format(old), "1", "2 Yesterday", "0",
                "2 Today", "3 2 new messages", "1", "1"), rows);
    }

    // Helpers

    private static Message message(long sender, long created, boolean read) {
        // The id is the creation time, so messages made at different times get distinct ids; a
        // read message is read at the instant it was created.
        Message message = new Message();
        message.setId(created);
        message.setSenderId(sender);
        message.setDateCreated(new Date(created));
        message.setDateRead(read ? new Date(created) : null);
        return message;
    }

    /** Sends the clip from one user to another as the app does; returns the conversation id. */
    private long send(Profile from, Profile to) {
        // Posts the shared test clip as audio/3gpp to the chats endpoint for the sender and
        // receiver, and reads conversationId from the JSON reply.
        String json = TestSupport.http(server, "POST", "conversations/chats/" + from.getProfileId() + "/"
                + to.getProfileId(), TestSupport.CLIP, "audio/3gpp");
        return JsonParser.parseString(json).getAsJsonObject().get("conversationId").getAsLong();
    }

    /** The conversation's messages on the server as I see them, newest first. */
    private List<Message> messages(long chat) {
        // Parses the server reply with the shared Gson into MessageResults and returns its items.
        return TestSupport.GSON.fromJson(TestSupport.http(server, "GET", "messages/" + chat + "/"
                + me.getProfileId(), null), MessageResults.class).getItems();
    }

    /**
     * Throws if the conversation has no messages for me, since get(0) is called on the list as
     * returned.
     */
    private Message newest(long chat) {
        return messages(chat).get(0);
    }

    private String chatsText() {
        return TestSupport.http(server, "GET", "conversations/chats/" + me.getProfileId(), null);
    }

    /**
     * When the server sends anything but a JSON array, such as when no chats are left, the count
     * is 0.
     */
    private int chatsOnServer() {
        JsonElement chats = JsonParser.parseString(chatsText());
        return chats.isJsonArray() ? chats.getAsJsonArray().size() : 0;
    }

    /** Starts the carousel and taps the toolbar's chat icon; the clock reads the server's time. */
    private void openChats() {
        // Set before the activity is built, so relative times such as 0 minutes ago are worked out
        // against the real current time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        controller = Robolectric.buildActivity(CarouselActivity.class).setup();
        activity = controller.get();
        TestSupport.settle();
        activity.findViewById(R.id.messagesLayout).performClick();
        // Done when the list has a row or the empty view is showing, so the helper also serves the
        // no-conversations test.
        TestSupport.waitUntil("the chat list", () -> !rows().isEmpty() || activity.findViewById(R.id.noMessages).isShown());
    }

    private RecyclerView openConversation() {
        openChats();
        // Always enters ben's conversation; tests that call this must have sent a message between
        // ben and me first.
        row(ben).findViewById(R.id.enterChat).performClick();
        TestSupport.waitUntil("the conversation", () -> activity.findViewById(R.id.chatMessagesRecycler) != null
                && ((ViewGroup) activity.findViewById(R.id.chatMessagesRecycler)).getChildCount() > 0);
        return activity.findViewById(R.id.chatMessagesRecycler);
    }

    private List<View> rows() {
        // Runs pending layout first so rows added or removed by the last click are visible.
        idle();
        ListView list = activity.findViewById(R.id.listMessages);
        List<View> rows = new ArrayList<>();
        // Only the ListView's current children, so rows scrolled out of view are not included; a
        // missing list gives an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private View row(Profile partner) {
        for (View row : rows()) {
            // Rows are matched by the shown user name; a chat that is hidden or closed gives null,
            // which tests assert on.
            if (partner.getFirstName().equals(text(row, R.id.userName))) {
                return row;
            }
        }
        return null;
    }

    private static View item(RecyclerView list, int position) {
        // Scrolls first because findViewByPosition returns null for a position that has not been
        // laid out.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private File cached(String url) {
        // Must build the same name the app uses for its cache: the file name from
        // Utility.getFileNameAudio plus .3gp, in the activity's cache directory.
        return new File(activity.getCacheDir(), Utility.getFileNameAudio(url) + ".3gp");
    }

    private View dialog(String tag) {
        // Gets the dialog fragment by its tag; if no fragment has that tag, the cast gives null
        // and getView throws.
        return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private View fragmentView(String tag) {
        // Fragments are added asynchronously after a menu tap, so this waits for the tag before
        // taking the view.
        TestSupport.waitUntil(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    /** Runs the two-second countdown of the sending or deleting dialog. */
    /**
     * Selects one chat for deletion, with the warning on, and presses Cancel in the countdown.
     */
    private void cancelDeletionOf(Profile partner) {
        ((JaldavelApplication) activity.getApplication()).setDeleteChatWarning(true);
        activity.findViewById(R.id.chatEdit).performClick();
        row(partner).findViewById(R.id.radioConversion).performClick();
        activity.findViewById(R.id.btnDelete).performClick();
        idle();
        dialog("DeleteChatsDialog").findViewById(R.id.cancelSend).performClick();
        idle();
    }

    private static void countdown() {
        // Three seconds of main-looper time, long enough for the sending or deleting dialog's
        // countdown to run out and act.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void idle() {
        // Runs main-looper work due within the next 100 ms, enough for posted clicks, layout and
        // dialog showing, but not a countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the positive button of the latest dialog. */
    private static void confirm() {
        // Idles before the click so the dialog is showing, and after so the click's effects have
        // run.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the anchor, then the popup menu's item with the given id, as a finger would. */
    @SuppressWarnings("unchecked")
    private static void choose(View anchor, int itemId) throws Exception {
        // The anchor's click opens a popup menu in its own window.
        anchor.performClick();
        idle();
        // Reads WindowManagerGlobal's private mViews by reflection; the last root in that list is
        // the newest window, the popup just opened.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(windows);
        ListView menu = list(roots.get(roots.size() - 1));
        // Clicks each adapter item whose menu id matches, passing the position as the item id; if
        // none matches, nothing is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static ListView list(View view) {
        // Depth-first search that returns the first ListView found under the view, or null if
        // there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // More named faults: playing after a pause, failed requests, undo order, recycled rows,
    // request threads, a profile without coordinates

    @Test
    public void aRowPlaysAfterTheAppWasLeftAndResumed() {
        long chat = send(ben, me);
        openChats();
        File cached = cached(newest(chat).getMediaURL());
        TestSupport.waitUntil("the prefetch", cached::isFile);
        // Leaving and resuming the app must not stop a row's play button from playing the cached
        // clip.
        controller.pause().resume();
        row(ben).findViewById(R.id.play).performClick();
        TestSupport.waitUntil("the message to play", () -> played.contains(DataSource.toDataSource(cached.getAbsolutePath())));
    }

    @Test
    public void aReplyOrCloseThatFailsFromTheChatListIsReported() throws Exception {
        send(ben, me);
        openChats();
        // The network goes away.
        server.stop();
        TestSupport.record((RecordingView) row(ben).findViewById(R.id.recordingView), 2);
        TestSupport.waitUntil("the error", () -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));

        ((JaldavelApplication) activity.getApplication()).setDeleteChatWarning(true);
        choose(row(ben).findViewById(R.id.menu), R.id.action_close_chat);
        assertNull(row(ben));
        countdown();
        // After the failed close the row comes back; the two toasts are the failed reply's and the
        // failed close's.
        TestSupport.waitUntil("the chat to come back", () -> row(ben) != null);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aConversationThatFailsToLoadSaysSoAndItsMenuStillOpens() throws Exception {
        send(ben, me);
        openChats();
        server.stop();
        row(ben).findViewById(R.id.enterChat).performClick();
        TestSupport.waitUntil("the error", () -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden after the failed load.
        assertFalse(activity.findViewById(R.id.chatViewProgressBar).isShown());
        choose(activity.findViewById(R.id.chatViewMenu), R.id.clearChatHistory);
        // Clear-history mode with nothing loaded leaves the clear button hidden.
        assertFalse(activity.findViewById(R.id.clearChatHistory).isShown());
    }

    @Test
    public void aReplyThatFailsInTheConversationIsReported() {
        send(ben, me);
        openConversation();
        server.stop();
        TestSupport.record((RecordingView) activity.findViewById(R.id.replyRecordingView), 2);
        TestSupport.waitUntil("the error", () -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void undoPutsChatsBackInTheirPlacesWhateverTheirIndices() {
        List<JaldavelChatProfile> chats = new ArrayList<>();
        for (long i = 0; i < 18; i++) {
            JaldavelChatProfile chat = new JaldavelChatProfile();
            chat.setConversationId(i);
            chat.setIsChecked(i == 1 || i == 16);
            chats.add(chat);
        }
        ChatListManager manager = new ChatListManager();
        manager.setNewChatList(chats);
        // Removes the ticked chats, here with a null argument, before undoing.
        manager.removeClosedChatsFromView(null);
        manager.reinstateUndoChats();
        assertEquals(chats, manager.getChatList());
    }

    @Test
    public void aRecycledRowShowsTheNewMessageMarkerOfAnUnreadChat() throws Exception {
        send(me, carl);
        send(ben, me);
        openChats();
        ((JaldavelApplication) activity.getApplication()).setDeleteChatWarning(true);
        // Closing Ben's row hands its view to Carl's chat, which has no marker; Cancel hands it back.
        choose(row(ben).findViewById(R.id.menu), R.id.action_close_chat);
        dialog("DeleteChatsDialog").findViewById(R.id.cancelSend).performClick();
        idle();
        assertTrue(row(ben).findViewById(R.id.newMessage).isShown());
    }

    @Test
    public void aTickedChatStaysTickedWhenItsRowIsRecycledWhileScrolling() {
        // Six more senders give enough rows for a scroll of one list height to push the first row
        // out and back.
        for (String facebookId : Arrays.asList("1003", "1005", "1006", "1007", "1008", "1009")) {
            send(TestSupport.createUser(server, facebookId, -33.92, 18.42, true), me);
        }
        openChats();
        activity.findViewById(R.id.chatEdit).performClick();
        idle();
        ListView list = activity.findViewById(R.id.listMessages);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.radioConversion)).setChecked(true);
        // Scrolling down one screen and back recycles the ticked row's view for another chat.
        list.scrollListBy(list.getHeight());
        idle();
        list.scrollListBy(-list.getHeight());
        idle();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.radioConversion)).isChecked());
    }

    @Test
    public void rowsWhoseAudioIsNotCachedStartNoNewRequestThreads() {
        long chat = send(ben, me);
        openChats();
        File cached = cached(newest(chat).getMediaURL());
        TestSupport.waitUntil("the prefetch", cached::isFile);
        // The cached file is deleted so rows are bound again without a cached clip when edit mode
        // is entered.
        cached.delete();
        // Counts Volley NetworkDispatcher threads, which are started when a request queue starts,
        // before and after entering edit mode; the two counts must match.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        activity.findViewById(R.id.chatEdit).performClick();
        idle();
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void theProfileOfASenderWithoutCoordinatesOpensFromThePopup() {
        // Emma signs in and records her voice, but never gives a location.
        Profile emma = TestSupport.GSON.fromJson(TestSupport.http(server, "POST", "logins",
                "{\"serviceUserId\":\"1005\",\"authenticationToken\":\"t\"}"), Profile.class);
        TestSupport.http(server, "PUT", "users/" + emma.getProfileId(), "{\"birthday\":\"1995-06-15\"}");
        TestSupport.http(server, "POST", "users/" + emma.getProfileId() + "/audio", TestSupport.CLIP, "audio/3gpp");
        // A fresh activity is built here without saving the controller, because the popup comes
        // from a push, not from the chat list.
        activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        TestSupport.settle();
        send(emma, me);
        Robolectric.setupService(NotificationGcmListenerService.class)
                .onMessageReceived(new RemoteMessage(server.takePushes(me.getProfileId()).get(0)));
        idle();
        // The popup's profile image opens her profile fragment even without coordinates.
        activity.findViewById(R.id.popupPofileImage).performClick();
        assertEquals("Emma", text(fragmentView("ChatProfileFragment"), R.id.name));
    }

    /**
     * Each held reply goes once: a release just as the hold turns into a recording sends nothing
     * and leaves nothing recording, and a hold past the minute sends its clip once.
     */
    @Test
    public void eachHeldReplyIsSentOnce() {
        long chat = send(ben, me);
        openConversation();
        RecordingView recorder = activity.findViewById(R.id.replyRecordingView);
        // The first normal recording leaves two messages in the conversation: ben's and this
        // reply.
        TestSupport.record(recorder, 2);
        TestSupport.waitUntil("the reply", () -> messages(chat).size() == 2);
        View mic = recorder.findViewById(R.id.micRecord);

        // Pressed and released just after the hold, with 300 ms of real time between; after 65 s
        // of looper time no further message must appear.
        TestSupport.touch(mic, MotionEvent.ACTION_DOWN);
        TestSupport.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.touch(mic, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        TestSupport.settle();
        assertEquals(2, messages(chat).size());

        // Held past the minute before release; after the countdown exactly one more message, three
        // in all, must be on the server.
        TestSupport.touch(mic, MotionEvent.ACTION_DOWN);
        TestSupport.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        TestSupport.touch(mic, MotionEvent.ACTION_UP);
        countdown();
        TestSupport.settle();
        assertEquals(3, messages(chat).size());
    }
}
