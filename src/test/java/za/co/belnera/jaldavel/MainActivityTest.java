/*
 * Drives MainActivity under Robolectric against a ReplacementServer that is started before each
 * test and stopped after it. It covers each route a launch can take: the login fragment, the
 * birthday picker, the voice recorder, the upgrade dialogs and the hand-over to CarouselActivity.
 * Each test seeds state through TestSupport and the shared JaldavelApplication, launches the
 * activity, and then reads results from the app's cache and from the server's copy of the profile.
 * The tags passed to showing must match the tags the activity uses, because a wrong tag simply
 * reads as an absent fragment.
 */
package za.co.belnera.jaldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.actions.Actions;
import za.co.belnera.jaldavel.utils.dialogs.PermissionsExplanationDialog;
import za.co.belnera.jaldavel.utils.dialogs.ShowTermsDialog;
import za.co.belnera.jaldavel.utils.dialogs.SimpleErrorAlertDialog;
import za.co.belnera.jaldavel.utils.dialogs.SubmitTokenFailedDialog;
import za.co.belnera.jaldavel.widgets.RecordVoiceMessageView;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

/**
 * Launch and onboarding: MainActivity routes a user from the Facebook login to the carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stub backend for the current test. Some tests stop it partway through so that the next
     * request fails, which means tearDown can call stop a second time on an already stopped
     * server.
     */
    private ReplacementServer server;
    /**
     * The Robolectric application object. Tests write the cached profile, tokens and flags here
     * before launching, and they read them back afterwards to check what the activity stored.
     */
    private JaldavelApplication app;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = (JaldavelApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property stops a Facebook account chosen by one test from carrying over
        // into a later test in the same JVM.
        System.clearProperty("facebook.account");
    }

    private MainActivity launch() {
        // setup() runs create, start, post-create, resume and visible before returning, so the
        // launch routing has already begun. Anything that arrives asynchronously afterwards still
        // has to be awaited with waitUntil.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean showing(MainActivity activity, String tag) {
        // A fragment counts as showing as soon as it is added under this tag, even if its view is
        // not yet laid out.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * The recorder asked for the microphone; the user allows it.
     */
    private static void allowMicrophone(MainActivity activity) {
        // Granting on the shadow makes later permission checks pass. Calling the callback alone
        // would not change what the activity's own permission checks report.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 1002 is the microphone request code, as the hold test confirms by reading
        // it from the last permission request.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.settle();
    }

    private Profile serverProfile(long id) {
        return TestSupport.serverProfile(server, id);
    }

    private static String dialogMessage(DialogFragment fragment) {
        // Reads the platform's android.R.id.message view from the fragment's dialog. The dialog
        // must already exist, otherwise getDialog returns null and this line throws.
        return ((TextView) fragment.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherWithoutCachedProfileShowsFacebookLogin() {
        MainActivity activity = launch();
        TestSupport.waitUntil("the login screen", () -> showing(activity, "FacebookLoginFragment"));
        // isShown is true only if the button and every one of its ancestors are visible, so this
        // checks that the button is really on screen and not just inflated.
        assertTrue(activity.findViewById(R.id.facebookLogin).isShown());
    }

    @Test
    public void launcherRoutesACompleteProfileToTheCarouselWithPopupsOn() {
        TestSupport.signIn(server, "1001", -33.92, 18.42);
        MainActivity activity = launch();
        // The test treats a finishing MainActivity as the sign that the hand-over has happened.
        // The started intent is checked next.
        TestSupport.waitUntil("the carousel", () -> activity.isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would return the next intent or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarouselActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(app.showPopups());
    }

    @Test
    public void launcherContinuesAtTheFirstMissingStep() {
        Profile me = TestSupport.signIn(server, "1001", -33.92, 18.42);
        // Only the cached profile loses its birthday, which makes the birthday step the first
        // incomplete one. The launch therefore skips the login screen and goes straight to the
        // picker.
        me.setBirthday(null);
        app.updateFullProfile(me);
        MainActivity activity = launch();
        TestSupport.waitUntil("the date picker", () -> showing(activity, "DatePickerFragment"));
        assertFalse(showing(activity, "FacebookLoginFragment"));
    }

    @Test
    public void facebookLoginSubmitsTheTokenCachesTheProfileAndAsksForTheBirthday() {
        // The account id set here comes back as facebookId in the cached tokens, as asserted
        // below.
        System.setProperty("facebook.account", "1002");
        MainActivity activity = launch();
        TestSupport.waitUntil("the login screen", () -> showing(activity, "FacebookLoginFragment"));
        activity.findViewById(R.id.facebookLogin).performClick();
        TestSupport.waitUntil("the date picker", () -> showing(activity, "DatePickerFragment"));

        assertTrue(app.hasFacebookToken());
        assertEquals("1002", app.getFacebookTokens().get("facebookId"));
        assertEquals("Ben", app.getFullProfile().getFirstName());
        // Reading the server copy as well proves that the profile was sent and not only cached
        // locally.
        assertEquals("Ben", serverProfile(app.getLoggedInUserId()).getFirstName());
    }

    @Test
    public void failedTokenSubmissionShowsTheErrorDialog() {
        System.setProperty("facebook.account", "1002");
        MainActivity activity = launch();
        TestSupport.waitUntil("the login screen", () -> showing(activity, "FacebookLoginFragment"));
        // The server is stopped only after the login screen is up, so the launch succeeds and only
        // the token submission fails.
        server.stop();
        activity.findViewById(R.id.facebookLogin).performClick();
        TestSupport.waitUntil("the error dialog", () -> showing(activity, "errorDialog"));

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertTrue(dialog instanceof SubmitTokenFailedDialog);
        assertEquals(activity.getString(R.string.no_internet), dialogMessage(dialog));
        // A failed submission leaves no API profile behind.
        assertFalse(app.hasApiProfile());
    }

    @Test
    public void loginScreenErrorPaths() {
        MainActivity activity = launch();
        TestSupport.waitUntil("the login screen", () -> showing(activity, "FacebookLoginFragment"));

        // The terms link opens the terms.
        activity.findViewById(R.id.txt2).performClick();
        TestSupport.settle();
        assertTrue(showing(activity, "ShowTermsDialog"));

        // The sign-in service fails: the retry dialog shows its message.
        activity.findViewById(R.id.facebookLogin).performClick();
        TestSupport.settle();
        assertTrue(showing(activity, "errorDialog"));
        assertEquals("No Facebook account is signed in on this device",
                dialogMessage((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog")));

        // Without internet nothing is sent and the network error shows.
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The click is the same one as before. With no active network, the error shows under the
        // ShowNetworkErrorDialog tag instead of errorDialog, so the earlier dialog cannot satisfy
        // this check.
        activity.findViewById(R.id.facebookLogin).performClick();
        TestSupport.settle();
        DialogFragment noNetwork = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShowNetworkErrorDialog");
        assertTrue(noNetwork instanceof SimpleErrorAlertDialog);
        assertEquals(activity.getString(R.string.networkError), dialogMessage(noNetwork));
    }

    @Test
    public void pickingTheBirthdaySendsItAndCancellingClosesTheApp() {
        Profile me = TestSupport.signIn(server, "1001", -33.92, 18.42);
        me.setBirthday(null);
        app.updateFullProfile(me);
        MainActivity activity = launch();
        TestSupport.waitUntil("the date picker", () -> showing(activity, "DatePickerFragment"));
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DatePickerFragment")).getDialog();
        // Months are zero-based in both DatePicker and GregorianCalendar, so 2 means March both in
        // the pick and in the expected date below.
        picker.updateDate(1990, 2, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday is sent asynchronously, so the test waits for the server copy to hold one
        // before asserting.
        TestSupport.waitUntil("the birthday on the server", () -> serverProfile(me.getProfileId()).getBirthday() != null);
        TestSupport.settle();

        // new GregorianCalendar(1990, 2, 12) is midnight local time on 12 March 1990. The stored
        // date must therefore come back with no shift in time of day.
        assertEquals(new java.util.GregorianCalendar(1990, 2, 12).getTime(), serverProfile(me.getProfileId()).getBirthday());
        assertTrue(app.isDateOfBirthSet());
        assertTrue(activity.isFinishing());

        // A user who cancels the picker leaves the app.
        me.setBirthday(null);
        app.updateFullProfile(me);
        MainActivity second = launch();
        TestSupport.waitUntil("the date picker", () -> showing(second, "DatePickerFragment"));
        ((DialogFragment) second.getSupportFragmentManager().findFragmentByTag("DatePickerFragment")).getDialog().cancel();
        TestSupport.settle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void theLastKnownLocationIsSavedAndSent() {
        Profile me = TestSupport.createUser(server, "1001", 0, 0, false);
        // The birthday is set directly on the server, and the cached profile is refreshed from
        // that copy. The launch then passes the birthday step and goes on to the recorder.
        TestSupport.http(server, "PUT", "users/" + me.getProfileId(), "{\"birthday\":\"1995-06-15\"}");
        // A saved token together with a cached profile lets the launch skip the login screen
        // without any click.
        app.saveFacebookToken("stand-in-token-1001", "1001", new HashSet<String>());
        app.updateFullProfile(serverProfile(me.getProfileId()));
        // Fine location is granted on the application so that the last known GPS fix below can be
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-26.2);
        location.setLongitude(28.04);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainActivity activity = launch();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));

        // BigDecimal.equals also compares scale, so the cached values must carry exactly these
        // digits. The server's longitude is compared with compareTo, which ignores scale.
        assertEquals(new BigDecimal("-26.2"), app.getLocation(JaldavelApplication.LATITUDE));
        assertEquals(new BigDecimal("28.04"), app.getLocation(JaldavelApplication.LONGITUDE));
        assertEquals(new BigDecimal("-26.2"), app.getFullProfile().getCoordinates().getLatitude());
        assertEquals(0, new BigDecimal("28.04").compareTo(serverProfile(me.getProfileId()).getCoordinates().getLongitude()));
    }

    @Test
    public void recordingTheProfileVoiceMessageUploadsItAndOpensTheCarousel() {
        Profile me = TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        MainActivity activity = launch();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));
        allowMicrophone(activity);

        // Six seconds clears the five-second minimum that recorderRefusalsAndShortClips checks.
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 6);
        assertTrue(activity.findViewById(R.id.recordCompleteLayout).isShown());
        activity.findViewById(R.id.btnContinue).performClick();

        // Once the profile is complete, MainActivity hands over to the carousel and finishes.
        TestSupport.waitUntil("the carousel", () -> activity.isFinishing());
        Profile stored = serverProfile(me.getProfileId());
        assertNotNull(stored.getJaldavelMessageURL());
        // The cached profile must carry the same URL the server stored, not just any non-null
        // value.
        assertEquals(stored.getJaldavelMessageURL(), app.getFullProfile().getJaldavelMessageURL());
    }

    @Test
    public void skippingTheProfileVoiceMessageOpensTheCarouselWithoutOne() {
        Profile me = TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        MainActivity activity = launch();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));
        allowMicrophone(activity);

        activity.findViewById(R.id.skipVoiceRecordingButton).performClick();
        TestSupport.waitUntil("the carousel", () -> activity.isFinishing());
        assertEquals(CarouselActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.showPopups());
        // Skipping leaves no voice message URL on the server.
        assertNull(serverProfile(me.getProfileId()).getJaldavelMessageURL());
        // The next start goes straight to the carousel too.
        MainActivity again = launch();
        TestSupport.waitUntil("the carousel again", () -> again.isFinishing());
        // On the second launch the recorder is never added, even though the profile still has no
        // voice message.
        assertFalse(showing(again, "VoiceRecorderFragment"));
    }

    @Test
    public void recorderRefusalsAndShortClips() {
        Profile me = TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        MainActivity activity = launch();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));

        // A refused microphone brings the explanation, whose OK asks again.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.settle();
        // The refusal is answered with the explanation dialog under the permissionAudioDialog tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("permissionAudioDialog") instanceof PermissionsExplanationDialog);

        // A clip under five seconds is not sent.
        allowMicrophone(activity);
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 3);
        activity.findViewById(R.id.btnContinue).performClick();
        TestSupport.settle();
        // The string resource holds a {minDuration} placeholder, which is filled with the minimum
        // in seconds, here 5. A three-second clip fails this check.
        assertEquals(activity.getString(R.string.error_message_short).replace("{minDuration}", "5"), ShadowToast.getTextOfLatestToast());
        assertNull(serverProfile(me.getProfileId()).getJaldavelMessageURL());
    }

    @Test
    public void aForcedUpgradeLetsTheUserGoNoFurther() {
        server.setUpgrade("1.0.0", true, true, "Please update");
        MainActivity activity = launch();
        // The upgrade prompt is a plain Dialog and not a tagged fragment, so the latest dialog
        // known to ShadowDialog is used as the signal.
        TestSupport.waitUntil("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
        TestSupport.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With a forced upgrade the login screen never appears.
        assertFalse(showing(activity, "FacebookLoginFragment"));
        assertTrue(app.forceUpgrade());
    }

    @Test
    public void anOptionalUpgradeIsOfferedOnlyWhenTheSnoozeHasExpired() {
        server.setUpgrade("1.0.0", true, false, "A new version");
        MainActivity activity = launch();
        TestSupport.waitUntil("the upgrade offer", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("the login screen", () -> showing(activity, "FacebookLoginFragment"));
        // Declining records a snooze, so the upgrade check is no longer expired.
        assertFalse(app.hasUpgradeCheckExpired());

        // Within the hour the offer is not made again.
        ShadowDialog.reset();
        MainActivity second = launch();
        TestSupport.waitUntil("the login screen", () -> showing(second, "FacebookLoginFragment"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeviceTokenStoredBeforeLoginIsSentAfterIt() {
        // The device token is stored before any user exists, so it can only be sent once the login
        // completes.
        app.setDeviceToken("device-token-1");
        System.setProperty("facebook.account", "1003");
        MainActivity activity = launch();
        TestSupport.waitUntil("the login screen", () -> showing(activity, "FacebookLoginFragment"));
        activity.findViewById(R.id.facebookLogin).performClick();
        TestSupport.waitUntil("the token to be sent", () -> app.getDeviceTokenSent());
    }

    @Test
    public void aFailedVoiceUploadIsShownInPlaceOfTheBlinkingFace() {
        TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        MainActivity activity = launch();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));
        allowMicrophone(activity);
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 6);
        // The server stops after recording, so only the upload fails.
        server.stop();

        activity.findViewById(R.id.btnContinue).performClick();
        TestSupport.waitUntil("the error", () -> activity.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the blinking face is hidden and Continue is shown again, so the user
        // can try once more.
        assertFalse(activity.findViewById(R.id.blinkingProfile).isShown());
        assertTrue(activity.findViewById(R.id.btnContinue).isShown());
    }

    @Test
    public void aVoiceUploadAnsweredAfterTheUserLeftIsKept() {
        Profile me = TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));
        allowMicrophone(activity);
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 6);

        activity.findViewById(R.id.btnContinue).performClick();
        // The activity is torn down while the upload is still in flight. The reply must still
        // reach the application's cache, which outlives the activity.
        controller.pause().stop().destroy();
        TestSupport.waitUntil("the answer", () -> app.getFullProfile().getJaldavelMessageURL() != null);
        TestSupport.settle();
        assertEquals(serverProfile(me.getProfileId()).getJaldavelMessageURL(), app.getFullProfile().getJaldavelMessageURL());
    }

    /**
     * The onboarding recorder without the microphone: a hold asks MainActivity for it again.
     */
    @Test
    public void holdingTheRecordButtonWithoutTheMicrophoneAsksForIt() {
        TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        MainActivity activity = launch();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));
        // The last request is kept so it can be compared by identity. A different object
        // afterwards proves that a new request was made.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        // Only ACTION_DOWN is sent, with no matching ACTION_UP, so the finger stays down for the
        // whole wait.
        TestSupport.touch(activity.findViewById(R.id.micRecord), MotionEvent.ACTION_DOWN);
        TestSupport.sleep(400);
        TestSupport.settle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // The new request uses 1002, the same code that allowMicrophone answers.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * The recorded clip plays again once it has played to its end, and its progress loop ends with
     * the playback and when the screen is left.
     */
    @Test
    public void theRecordedClipPlaysAgainAndItsProgressLoopEnds() {
        TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.waitUntil("the recorder", () -> showing(activity, "VoiceRecorderFragment"));
        allowMicrophone(activity);
        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 6);
        // The player, its handler and its MediaPlayer are private, so they are read by reflection.
        // Renaming the jaldavelPlayer, handler or player fields breaks this test.
        Object player = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("VoiceRecorderFragment"), "jaldavelPlayer");
        Handler loop = ReflectionHelpers.getField(player, "handler");
        View play = activity.findViewById(R.id.play);

        // Play, pause, play, pause, play, and the six seconds run out.
        for (int i = 0; i < 5; i++) {
            play.performClick();
            TestSupport.settle();
        }
        // Advancing the main looper by 7 s runs past the end of the 6 s clip. Completion therefore
        // fires, and by then the progress loop must have no messages left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(loop.hasMessages(0));

        // As on a phone, a call the player's state does not allow puts it in error.
        ShadowMediaPlayer clip = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player"));
        // EMULATE moves the shadow player into ERROR on any call its state forbids, as a real
        // device would.
        clip.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        play.performClick();
        // Checked straight after the click: replaying from the completed state must not be an
        // invalid call.
        assertNotEquals(ShadowMediaPlayer.State.ERROR, clip.getState());
        TestSupport.settle();
        assertEquals(ShadowMediaPlayer.State.STARTED, clip.getState());
        // Pausing the activity while the clip plays must also clear the progress loop's pending
        // messages.
        controller.pause();
        assertFalse(loop.hasMessages(0));
    }

    /**
     * The record-or-skip view: Skip goes on to the carousel, stopping the clip ends its progress
     * loop, and a clip too short to keep gives up its player when the next one is recorded. No
     * screen holds this view today, so it is shown in an activity of its own.
     */
    @Test
    public void recordOrSkipViewSkipsStopsItsLoopAndReleasesAShortClipsPlayer() {
        List<Actions.Action> actions = new ArrayList<>();
        MainActivity activity = launch();
        // actions::add gathers every action the view emits, so the list shows exactly what Skip
        // requested.
        RecordVoiceMessageView view = new RecordVoiceMessageView(activity, actions::add, "Anna");
        activity.setContentView(view);
        view.findViewById(R.id.skipVoiceRecordingButton).performClick();
        assertEquals(Arrays.asList(Actions.Action.SHOW_CAROUSEL), actions);

        RecordingView recorder = view.findViewById(R.id.recordingView);
        TestSupport.record(recorder, 6);
        view.findViewById(R.id.play).performClick();
        // After play is clicked here, the view's own progress handler holds no pending message
        // with what 0.
        assertFalse(((Handler) ReflectionHelpers.getField(view, "mHandler")).hasMessages(0));

        // From here on every media source reports 3000 ms, so the following recordings fall under
        // the five-second minimum.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        TestSupport.record(recorder, 3);
        // The first short clip's player is captured before the next recording replaces it.
        MediaPlayer shortClip = ReflectionHelpers.getField(view, "player");
        TestSupport.record(recorder, 3);
        // END is the state of a released player, so recording again must release the player of the
        // short clip.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(shortClip).getState());
    }
}
