/*
 * Each test drives CarouselActivity under Robolectric against a new ReplacementServer that setUp
 * starts and tearDown stops. Most tests sign in as the user kept in me, place men at fixed steps
 * south with man, build the activity and wait for the pager to fill. They then act through the
 * page, swipe and holdAndRelease helpers and check the pages, the carousel's MediaPlayer (read by
 * reflection), fragments looked up by tag, toasts and the server's own copy of the data.
 * Everything a test creates must exist before the activity is built, except where a reload is the
 * point of the test.
 */
package za.co.belnera.jaldavel;

import static za.co.belnera.jaldavel.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.fragments.CarouselProfileFragment;
import za.co.belnera.jaldavel.models.JaldavelChatProfile;
import za.co.belnera.jaldavel.models.JaldavelProfile;
import za.co.belnera.jaldavel.network.NetworkRequestQueue;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.location.Distance;
import za.co.jaldavel.clientbeans.domain.profile.GenderOption;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

/**
 * The carousel's jobs, each from the carousel screen against the replacement server. The signed-in
 * user is Anna (1001, female, seeking men within 10 km); the men are placed about 1.1 km apart going
 * south, so the server's nearest-first order is the order they are made in.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselActivityTest {

    /**
     * Base coordinates of the signed-in user; man shifts only the latitude, by 0.01 degrees per
     * step.
     */
    private static final double LAT = -33.92;
    private static final double LON = 18.42;

    /**
     * A new server is started before every test, so each test creates its own users.
     */
    private ReplacementServer server;
    /**
     * Assigned by each test that signs in; stored and the matches request use its profile id.
     */
    private Profile me;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsFourProfilesAndFetchesFiveMoreAtTheThirdPageFromTheEnd() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        // n = 1 makes Ben the nearest man, so he is page 0.
        Profile ben = man("1002", 1);
        // Adds facebook ids 202 to 206 at steps 2 to 6, six men in all with Ben.
        for (int i = 2; i <= 6; i++) {
            man("20" + i, i);
        }
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        // 5 pages are 4 profiles plus the end page, so the first load brought only 4 of the 6 men.
        waitForPages(activity, 5);
        assertFalse(activity.findViewById(R.id.carouselProgressDialog).isShown());

        View page = page(activity, 0);
        // Period.between counts whole years, so the expected age goes up only once this year's
        // birthday has passed.
        int age = Period.between(LocalDate.of(1995, 6, 15), LocalDate.now()).getYears();
        assertEquals("Ben", text(page, R.id.name));
        assertEquals("Age: " + age, text(page, R.id.age));
        // String.format uses the JVM default locale, so under a comma-decimal locale the expected
        // text is 1,1 km.
        assertEquals(String.format("%.1f km", 1.1), text(page, R.id.miles));
        assertEquals(activity.getString(R.string.onlineStatusOnline), text(page, R.id.lastOnline));
        // The picture is asked for at the device's width and height, passed as query parameters on
        // the image URL.
        assertEquals(ben.getImageURL() + "?width=" + Utility.getDeviceWidth(activity) + "&height=" + Utility.getDeviceHeight(activity),
                TestSupport.imageUrl(page.findViewById(R.id.profilePicture)));

        // Page 2 is the third from the end of 4 profiles and the end page: the other 2 of the 6 come.
        page(activity, 0).findViewById(R.id.skip).performClick();
        // Lets the pager finish moving before page 1 is looked up.
        TestSupport.settle();
        page(activity, 1).findViewById(R.id.skip).performClick();
        // Two skips reach index 2, the third of the 5 pages from the end; only 2 men are left on
        // the server, so 4 + 2 profiles plus the end page make 7.
        waitForPages(activity, 7);
    }

    @Test
    public void playControlPlaysTheCachedClipAndOffersAutoplayAfterTheFifthPlay() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        Profile ben = man("1002", 1);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 2);
        // The clip is cached under a name built from the voice message URL; see clip.
        TestSupport.waitUntil("the prefetched clip", () -> clip(activity, ben).isFile());
        // Autoplay is off: nothing plays until the play control is tapped.
        assertNull(playing(activity));
        // Three plays on earlier visits.
        for (int i = 0; i < 3; i++) {
            // Three plays counted before: the first tap below is the fourth play, with no tip; the
            // second tap pauses; the third tap is the fifth play, and the tip appears.
            app().countPlay();
        }
        String tip = activity.getString(R.string.toggleAutoPlay);

        View play = activity.findViewById(R.id.playLayout).findViewById(R.id.play);
        play.performClick();
        TestSupport.settle();
        // Once cached, the clip plays from the local file path, not from its URL.
        assertEquals(DataSource.toDataSource(clip(activity, ben).getAbsolutePath()), playing(activity));
        assertFalse(TestSupport.shownTexts(activity).contains(tip));
        play.performClick();
        TestSupport.settle();
        // playing returns null for a paused player, so the paused state is read straight from the
        // shadow.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player(activity)).getState());

        play.performClick();
        TestSupport.settle();
        assertNotNull(playing(activity));
        assertTrue(TestSupport.shownTexts(activity).contains(tip));
        // The snackbar's action opens the settings screen.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestSupport.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment"));
    }

    @Test
    public void skipBackAndSwipeMoveOneProfileSwitchTheAudioAndEndInTheNoProfilesView() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        Profile ben = man("1002", 1);
        Profile david = man("1004", 2);
        // Set before the activity is built, so the first page starts playing as soon as it shows.
        app().setToAutoplay(true);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 3);
        // Checked before the prefetch wait, so Ben's first play is expected to come from his URL,
        // not from the cache file.
        assertEquals(DataSource.toDataSource(ben.getJaldavelMessageURL()), playing(activity));
        TestSupport.waitUntil("the prefetched clips", () -> clip(activity, ben).isFile() && clip(activity, david).isFile());
        // The first page has no back control.
        assertFalse(page(activity, 0).findViewById(R.id.back).isShown());

        swipe(activity);
        // The application's carousel position follows the pager on each move.
        assertEquals(1, app().getCarouselPosition());
        assertEquals(DataSource.toDataSource(clip(activity, david).getAbsolutePath()), playing(activity));

        page(activity, 1).findViewById(R.id.back).performClick();
        TestSupport.settle();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(0, app().getCarouselPosition());
        assertEquals(DataSource.toDataSource(clip(activity, ben).getAbsolutePath()), playing(activity));

        // Skip moves one page forward, like the swipe above, and switches the audio to David's
        // cached clip.
        page(activity, 0).findViewById(R.id.skip).performClick();
        TestSupport.settle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(1, app().getCarouselPosition());
        assertEquals(DataSource.toDataSource(clip(activity, david).getAbsolutePath()), playing(activity));

        page(activity, 1).findViewById(R.id.skip).performClick();
        TestSupport.settle();
        // Skipping the last profile swaps the pager for the no-profiles view and stops the audio.
        assertTrue(activity.findViewById(R.id.noProfilesLayout).isShown());
        assertFalse(activity.viewPager.isShown());
        assertNull(playing(activity));
    }

    @Test
    public void holdingTheRecordButtonRepliesToTheProfileOnScreenAndCancelSendsNothing() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        Profile ben = man("1002", 1);
        Profile david = man("1004", 2);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 3);
        RecordingView recorder = activity.findViewById(R.id.recordingView);

        // After the hold, SendReplyMessageDialog counts down before it sends.
        holdAndRelease(recorder);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SendReplyMessageDialog"));
        // Running the looper 3 seconds on lets the countdown end and the reply go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitUntil("the reply", () -> !server.takePushes(ben.getProfileId()).isEmpty());
        // A sent reply moves the pager to the next profile.
        assertEquals(1, activity.viewPager.getCurrentItem());

        holdAndRelease(recorder);
        DialogFragment sending = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SendReplyMessageDialog");
        // The dialog reads Sending message… while it counts down; Cancel must be tapped before 3
        // seconds are idled.
        assertTrue(TestSupport.shownTexts(sending.getDialog().getWindow().getDecorView()).contains("Sending message…"));
        sending.getDialog().findViewById(R.id.cancelSend).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.settle();
        // A cancelled reply sends no push and leaves the pager where it was.
        assertTrue(server.takePushes(david.getProfileId()).isEmpty());
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void aUserWithoutAnOwnVoiceMessageRecordsItInThePromptFirst() {
        // The trailing false signs in a user who, as the test's name says, has no voice message of
        // their own.
        me = TestSupport.signIn(server, "1001", LAT, LON, false);
        Profile ben = man("1002", 1);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 2);

        // Without an own message, a 2 second recording opens the prompt instead of replying, so
        // Ben gets no push.
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 2);
        Fragment prompt = activity.getSupportFragmentManager().findFragmentByTag("VoiceRecordPromptFragment");
        assertTrue(TestSupport.shownTexts(prompt.getView()).contains(activity.getString(R.string.promptVoiceRecordText)));
        assertTrue(server.takePushes(ben.getProfileId()).isEmpty());
        // Skip closes the prompt; the next hold opens it again.
        prompt.getView().findViewById(R.id.skipVoiceRecordingButton).performClick();
        TestSupport.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VoiceRecordPromptFragment"));
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 2);
        prompt = activity.getSupportFragmentManager().findFragmentByTag("VoiceRecordPromptFragment");

        // The 6 second recording is made in the prompt's own RecordingView, not the carousel's.
        TestSupport.record((RecordingView) prompt.getView().findViewById(R.id.recordingView), 6);
        prompt.getView().findViewById(R.id.btnContinue).performClick();
        TestSupport.waitUntil("the prompt to leave", () ->
                activity.getSupportFragmentManager().findFragmentByTag("VoiceRecordPromptFragment") == null);
        // The new URL must be on the server and in the application's cached full profile alike.
        String url = stored(me).getJaldavelMessageURL();
        assertNotNull(url);
        assertEquals(url, app().getFullProfile().getJaldavelMessageURL());
    }

    @Test
    public void reportingAbuseToastsSkipsAndDropsTheProfileFromTheMatches() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        Profile ben = man("1002", 1);
        man("1004", 2);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 3);

        page(activity, 0).findViewById(R.id.abuse).performClick();
        TestSupport.settle();
        // The abuse button opens this dialog; its positive button sends the report.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CarouselReportAbuseDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the toast", () -> activity.getString(R.string.abuseSuccess).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
        // After the report the carousel skips to the next profile.
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Reads the match list straight from the server to check that Ben was dropped.
        for (Profile match : TestSupport.GSON.fromJson(TestSupport.http(server, "GET", "matches/" + me.getProfileId(), null), Profile[].class)) {
            assertNotEquals(ben.getProfileId(), match.getProfileId());
        }
    }

    @Test
    public void noProfilesViewNoReloadsAndYesWidensTheDistance() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        man("1002", 1);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 2);
        swipe(activity);
        List<String> texts = TestSupport.shownTexts(activity.findViewById(R.id.noProfilesLayout));
        // List.of also checks the order of the texts: message, then Yes, then No.
        assertEquals(List.of(activity.getString(R.string.noProfiles), activity.getString(R.string.yes),
                activity.getString(R.string.no)), texts);

        // btnContinue is the No of this view: it reloads without touching the criteria, so Ben
        // shows again and the distance stays SHORT.
        activity.findViewById(R.id.btnContinue).performClick();
        TestSupport.waitUntil("the reload", () -> activity.viewPager.isShown());
        assertEquals("Ben", text(page(activity, 0), R.id.name));
        assertEquals(Distance.SHORT, stored(me).getProfileCriteria().getMaximumDistance());

        // Swipes past Ben again to get back to the no-profiles view.
        swipe(activity);
        // 18 steps put David about 19.8 km away, beyond the 10 km he starts within, so only the
        // widened search can find him.
        man("1004", 18);
        activity.findViewById(R.id.yesButton).performClick();
        TestSupport.waitUntil("the reload", () -> activity.viewPager.isShown());
        assertEquals(Distance.MEDIUM, stored(me).getProfileCriteria().getMaximumDistance());
        // The widened distance is saved on the server and in the application's profile alike.
        assertEquals(Distance.MEDIUM, app().getFullProfile().getProfileCriteria().getMaximumDistance());
        // Yes keeps the offset: only the newly reachable profile comes.
        assertEquals("David", text(page(activity, 0), R.id.name));
        // David plus the end page.
        assertEquals(2, activity.viewPager.getAdapter().getCount());
    }

    @Test
    public void atTheLargestDistanceOnlyTryAgainIsOffered() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        // Sets the largest distance on the server first and hands the answer to the application,
        // so the carousel opens at that distance.
        app().updateFullProfile(TestSupport.GSON.fromJson(TestSupport.http(server, "PUT", "users/" + me.getProfileId(),
                "{\"profileCriteria\":{\"maximumDistance\":\"ALL\"}}"), Profile.class));
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        // No man exists yet, so the first load is empty.
        TestSupport.waitUntil("the no-profiles view", () -> activity.findViewById(R.id.noProfilesLayout).isShown());
        assertEquals(List.of(activity.getString(R.string.noProfilesMaxDistance), activity.getString(R.string.tryAgain)),
                TestSupport.shownTexts(activity.findViewById(R.id.noProfilesLayout)));

        // About 330 km away; the largest distance still finds him, once Try again reloads.
        man("1002", 300);
        activity.findViewById(R.id.btnContinue).performClick();
        TestSupport.waitUntil("the reload", () -> activity.viewPager.isShown());
        assertEquals("Ben", text(page(activity, 0), R.id.name));
    }

    @Test
    public void serverDownAndNetworkErrorsShowTheErrorViewWithTryAgain() throws Exception {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        // Shared with the handler so the test can change the answer between loads.
        AtomicInteger status = new AtomicInteger(500);
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/api/v3.0/matches/", exchange -> {
            calls.incrementAndGet();
            // The length 2 is the byte count of the {} body written next.
            exchange.sendResponseHeaders(status.get(), 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        down.start();
        // Set before the activity is built, so its match requests go to this server instead of the
        // replacement server.
        System.setProperty("jaldavel.api.url", "http://127.0.0.1:" + down.getAddress().getPort() + "/api/v3.0/");
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        View errorView = activity.findViewById(R.id.errorLayout);
        TestSupport.waitUntil("the error view", errorView::isShown);
        assertEquals(List.of(activity.getString(R.string.generic_server_down), activity.getString(R.string.tryAgain)),
                TestSupport.shownTexts(errorView));

        // A 502 must show the same server-down text as the 500.
        status.set(502);
        activity.findViewById(R.id.btnTryAgain).performClick();
        // The spinner shows while the profiles load.
        assertTrue(activity.findViewById(R.id.carouselProgressDialog).isShown());
        // Counting calls keeps the first error view, still showing, from passing for the second
        // answer.
        TestSupport.waitUntil("the second answer", () -> calls.get() == 2 && errorView.isShown());
        assertEquals(activity.getString(R.string.generic_server_down), text(errorView, R.id.errorText));

        // With the server stopped the connection fails, which shows networkError instead of the
        // server-down text.
        down.stop(0);
        activity.findViewById(R.id.btnTryAgain).performClick();
        TestSupport.waitUntil("the network error", () -> errorView.isShown()
                && activity.getString(R.string.networkError).equals(text(errorView, R.id.errorText)));
    }

    /**
     * The page listener and the reply recorder must work after a later load, not only after a first
     * load that returned profiles.
     */
    @Test
    public void afterAnEmptyFirstLoadAYesLoadSwitchesTheAudioOnSwipeAndSendsReplies() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        // Autoplay is on so the swipe below must switch the audio.
        app().setToAutoplay(true);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        TestSupport.waitUntil("the no-profiles view", () -> activity.findViewById(R.id.noProfilesLayout).isShown());
        // At 11 and 12 steps both men lie beyond 10 km, so only Yes's widened search brings them.
        man("1002", 11);
        Profile david = man("1004", 12);
        activity.findViewById(R.id.yesButton).performClick();
        waitForPages(activity, 3);
        TestSupport.waitUntil("the prefetched clip", () -> clip(activity, david).isFile());

        swipe(activity);
        // The swipe still switches the audio after a load that did not come first.
        assertEquals(DataSource.toDataSource(clip(activity, david).getAbsolutePath()), playing(activity));
        // The reply recorder still sends after that load.
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 2);
        TestSupport.waitUntil("the reply", () -> !server.takePushes(david.getProfileId()).isEmpty());
    }

    private static JaldavelApplication app() {
        // The application is a singleton, so flags set here before the activity is built are what
        // it reads.
        return (JaldavelApplication) RuntimeEnvironment.getApplication();
    }

    private Profile stored(Profile profile) {
        // The server's copy of the profile, for checks on what was saved.
        return TestSupport.serverProfile(server, profile.getProfileId());
    }

    private static File clip(Activity activity, Profile profile) {
        // The same cache path the app writes its prefetched clips to.
        return new File(activity.getCacheDir(), Utility.getAudioProfileFilename(profile.getJaldavelMessageURL()));
    }

    /** Holds the record button for two seconds and lets go; returns while SendReplyMessageDialog counts down. */
    private static void holdAndRelease(RecordingView recorder) {
        // Granted first so holding the button records instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = recorder.findViewById(R.id.micRecord);
        // Both events share down time 0 and the point (10, 10); only the action and event time
        // differ.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        TestSupport.sleep(400);
        // Advances the main looper's clock 2.3 seconds, so the hold lasts past two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        // The clip is written before ACTION_UP, so it is in place when the release is handled.
        TestSupport.writeClip();
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // 800 ms lets the dialog open without letting its countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** A man (fbId even, or outside the stand-in table) with a voice clip, n * 1.1 km south of the user. */
    private Profile man(String facebookId, int n) {
        // n steps of 0.01 degrees south; n = 2 puts him at -33.94, about 2.2 km away.
        return TestSupport.createUser(server, facebookId, LAT - 0.01 * n, LON, true);
    }

    private static void waitForPages(CarouselActivity activity, int count) {
        // The adapter is null until the first load ends, so it is checked first.
        TestSupport.waitUntil(count + " pages", () -> activity.viewPager.getAdapter() != null
                && activity.viewPager.getAdapter().getCount() == count);
        // Settles so the page fragments have their views before page is called.
        TestSupport.settle();
    }

    private static View page(CarouselActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments with a view count; a page the pager has not created, or has let go,
            // is not found.
            if (fragment instanceof CarouselProfileFragment && fragment.getView() != null
                    && fragment.getArguments().getInt(CarouselProfileFragment.ARG_PAGE) == position) {
                return fragment.getView();
            }
        }
        // Fails the test rather than returning null, so a missing page fails here and not in a
        // later call.
        throw new AssertionError("no page " + position);
    }

    /** A finger drag of two thirds of the pager's width to the left, as a swipe to the next page. */
    private static void swipe(CarouselActivity activity) {
        activity.viewPager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten steps of a fifteenth of the width drag two thirds of it; the minus sign drags
            // left.
            activity.viewPager.fakeDragBy(-activity.viewPager.getWidth() / 15f);
            // About one frame of time per step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        activity.viewPager.endFakeDrag();
        // Gives the pager a second to settle on the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.settle();
    }


    private static MediaPlayer player(CarouselActivity activity) {
        // Read through reflection; null until the carousel has made a player.
        return (MediaPlayer) ReflectionHelpers.getField(activity.carouselPlayer, "player");
    }

    /** The carousel player's source while it plays, else null. */
    private static DataSource playing(CarouselActivity activity) {
        MediaPlayer player = player(activity);
        // A paused or stopped player gives null, so a non-null result means audio is playing.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                ? shadowOf(player).getDataSource() : null;
    }

    @Test
    public void theCarouselIsLoggedAsAScreenViewAndPrefetchesOnTheAppsOwnQueue() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        Profile ben = man("1002", 1);
        Profile david = man("1004", 2);
        // Made before the count, so the queue's own dispatcher threads are part of the baseline.
        NetworkRequestQueue.getInstance(app());
        long threads = volleyThreads();
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 3);
        TestSupport.waitUntil("the prefetched clips", () -> clip(activity, ben).isFile() && clip(activity, david).isFile());
        // An unchanged count shows the prefetch started no NetworkDispatcher threads of its own.
        assertEquals(threads, volleyThreads());
        // Analytics hits are read back from the log under the GoogleAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .anyMatch(log -> log.msg.equals("screen=carousel {hitType=screenview}")));
    }

    /** The reply counting down is sent once, by the recreated screen, as on a turn of the phone. */
    @Test
    public void aReplyCountingDownWhileTheScreenIsRecreatedIsSentOnce() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        Profile ben = man("1002", 1);
        man("1004", 2);
        // The controller is kept so the activity can be recreated mid-countdown.
        ActivityController<CarouselActivity> controller = Robolectric.buildActivity(CarouselActivity.class).setup();
        waitForPages(controller.get(), 3);
        holdAndRelease((RecordingView) controller.get().findViewById(R.id.recordingView));

        // Recreated while the reply still counts down.
        controller.recreate();
        waitForPages(controller.get(), 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Map<String, String>> pushes = new ArrayList<>();
        // addAll returns true once any push has been taken, which ends the wait.
        TestSupport.waitUntil("the reply", () -> pushes.addAll(server.takePushes(ben.getProfileId())));
        TestSupport.settle();
        // Takes once more after settling, so a late second send would still be counted.
        pushes.addAll(server.takePushes(ben.getProfileId()));
        assertEquals(1, pushes.size());
        // The recreated screen also moves on after sending.
        assertEquals(1, controller.get().viewPager.getCurrentItem());
    }

    @Test
    public void aFailedReplyAndAFailedWideningAreShown() {
        me = TestSupport.signIn(server, "1001", LAT, LON);
        man("1002", 1);
        CarouselActivity activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        waitForPages(activity, 2);
        // Stopped before the reply, so both the reply and the later widening fail.
        server.stop();
        String noInternet = activity.getString(R.string.no_internet);

        holdAndRelease((RecordingView) activity.findViewById(R.id.recordingView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitUntil("the reply's error", () -> noInternet.equals(ShadowToast.getTextOfLatestToast()));
        // The failed reply still moves on past the only profile.
        assertTrue(activity.findViewById(R.id.noProfilesLayout).isShown());

        activity.findViewById(R.id.yesButton).performClick();
        View errorView = activity.findViewById(R.id.errorLayout);
        TestSupport.waitUntil("the error view", errorView::isShown);
        // The spinner must be hidden once the failed load shows its error.
        assertFalse(activity.findViewById(R.id.carouselProgressDialog).isShown());
        assertEquals(noInternet, text(errorView, R.id.errorText));
    }

    @Test
    public void aProfileFromAChatRowLeavesWhatFollowsItInAParcelIntact() {
        JaldavelChatProfile row = new JaldavelChatProfile();
        row.setProfileId(7L);
        row.setFirstName("Ben");
        row.setGender(GenderOption.MALE);
        Parcel parcel = Parcel.obtain();
        // Writes the profile built from the chat row and then a string, so a read that takes too
        // many or too few bytes shows in the string.
        parcel.writeParcelable(new JaldavelProfile(row), 0);
        parcel.writeString("next");
        // Rewinds to read from the start.
        parcel.setDataPosition(0);
        JaldavelProfile read = parcel.readParcelable(JaldavelProfile.class.getClassLoader());
        assertEquals(Long.valueOf(7), read.getProfileId());
        assertEquals("Ben", read.getFirstName());
        // The trailing string must come back intact after the profile is read.
        assertEquals("next", parcel.readString());
        // Returns the parcel to Android's pool; it must not be used after this.
        parcel.recycle();
    }

    private static long volleyThreads() {
        // Counts live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
