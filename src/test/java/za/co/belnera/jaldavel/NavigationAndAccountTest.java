/*
 * Exercises the carousel drawer's settings and account screens, plus the online-status heartbeat,
 * against a ReplacementServer started and stopped around each test. Most tests go through
 * openFromDrawer, which signs in account "1001", builds a CarouselActivity and opens a menu item.
 * That call leaves me, controller and activity set for the test body and for the helpers that read
 * them. Switch changes are checked in two places: the server copy fetched through serverProfile
 * and the application's cached profile. Log-out and deletion both end in assertLoginScreen, which
 * follows the started intent into a new MainActivity.
 */
package za.co.belnera.jaldavel;

import static za.co.belnera.jaldavel.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.utils.Foreground;
import za.co.jaldavel.clientbeans.domain.location.Distance;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

/**
 * Settings, the account screen (hide, version, log out, delete) and the online-status heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndAccountTest {

    private ReplacementServer server;
    /**
     * Null until openFromDrawer or a test body signs in. serverProfile dereferences it, so it must
     * be set before that helper is called.
     */
    private Profile me;
    private ActivityController<CarouselActivity> controller;
    /**
     * Set only by openFromDrawer. Tests that build the controller themselves leave it null and
     * must not call open or the dialog helpers.
     */
    private CarouselActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsSendTheNotificationSwitchOnLeavingAndStoreAutoplayAtOnce() {
        View screen = openFromDrawer(R.id.nav_settings);
        ImageView notifications = (ImageView) screen.findViewById(R.id.switchNotification);
        // On this screen the hidden drawable marks notifications as on. One click shows
        // not_hidden, and in the end the server has notifications disabled.
        TestSupport.waitUntil("the settings", () -> icon(notifications) == R.drawable.hidden);

        notifications.performClick();
        assertEquals(R.drawable.not_hidden, icon(notifications));
        screen.findViewById(R.id.switchAutoplay).performClick();
        // Autoplay is stored in the application as soon as it is clicked, with no wait for leaving
        // the screen.
        assertTrue(app().isAutoPlay());
        assertEquals(R.drawable.hidden, icon((ImageView) screen.findViewById(R.id.switchAutoplay)));
        TestSupport.settle();
        // Before the back press the server still has notifications on, because only leaving the
        // screen sends the switch.
        assertTrue(serverProfile().getProfileSettings().isNotificationsEnabled());

        activity.onBackPressed();
        TestSupport.waitUntil("the switch sent", () -> !serverProfile().getProfileSettings().isNotificationsEnabled());
        // The cached profile gets the new setting too, so the two copies agree.
        TestSupport.waitUntil("the switch cached", () -> !app().getFullProfile().getProfileSettings().isNotificationsEnabled());
    }

    @Test
    public void accountSendsTheHideSwitchOnLeavingAndShowsTheVersion() throws Exception {
        View screen = openFromDrawer(R.id.nav_account);
        ImageView hide = (ImageView) screen.findViewById(R.id.switchHide);
        // A click listener on the switch is taken as the sign that the screen is ready.
        TestSupport.waitUntil("the account", () -> hide.hasOnClickListeners());
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // The version label is the versionText string followed directly by versionName, with
        // nothing in between.
        assertEquals(activity.getString(R.string.versionText) + versionName, text(screen, R.id.version));

        hide.performClick();
        assertEquals(R.drawable.hidden, icon(hide));
        TestSupport.settle();
        // As with notifications, the hide switch does not reach the server until the screen is
        // left.
        assertFalse(serverProfile().getProfileSettings().getHidden());
        activity.onBackPressed();
        TestSupport.waitUntil("the switch sent", () -> serverProfile().getProfileSettings().getHidden());
    }

    @Test
    public void logOutClearsTheDataAndReturnsToTheLoginScreen() {
        View screen = openFromDrawer(R.id.nav_account);
        screen.findViewById(R.id.logout).performClick();
        assertLoginScreen();
        // Logging out clears only local data, so the account can still be fetched from the server.
        assertNotNull(serverProfile().getProfileId());
    }

    @Test
    public void deactivateAsksDeletesTheAccountAndReturnsToTheLoginScreen() {
        View screen = openFromDrawer(R.id.nav_account);
        screen.findViewById(R.id.deactivate).performClick();
        deleteUserDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.deleteUserConfirmed), ShadowToast.getTextOfLatestToast());
        assertLoginScreen();
        // Once the account is deleted, the server's reply to a profile request contains E002.
        assertTrue(TestSupport.http(server, "GET", "users/" + me.getProfileId(), null).contains("E002"));
    }

    @Test
    public void cancelledDeactivationKeepsTheAccountAndTheData() {
        View screen = openFromDrawer(R.id.nav_account);
        screen.findViewById(R.id.deactivate).performClick();
        deleteUserDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        // Cancelling starts no activity, and both the cached user id and the server account stay
        // the same.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(me.getProfileId(), app().getLoggedInUserId());
        assertEquals(me.getProfileId(), serverProfile().getProfileId());
    }

    @Test
    public void notificationSwitchKeepsAHiddenProfileHidden() {
        View account = openFromDrawer(R.id.nav_account);
        TestSupport.waitUntil("the account", () -> account.findViewById(R.id.switchHide).hasOnClickListeners());
        account.findViewById(R.id.switchHide).performClick();
        activity.onBackPressed();
        TestSupport.waitUntil("the profile hidden", () -> serverProfile().getProfileSettings().getHidden());

        // open is called directly because the user is already signed in and the activity is
        // running. A second openFromDrawer would sign in again.
        View settings = open(R.id.nav_settings);
        TestSupport.waitUntil("the settings", () -> settings.findViewById(R.id.switchNotification).hasOnClickListeners());
        settings.findViewById(R.id.switchNotification).performClick();
        activity.onBackPressed();
        TestSupport.waitUntil("the switch sent", () -> !serverProfile().getProfileSettings().isNotificationsEnabled());
        // Sending the notification switch must not overwrite the hidden flag that the account
        // screen set earlier.
        assertTrue(serverProfile().getProfileSettings().getHidden());
    }

    @Test
    public void onlineStatusIsSentInTheForegroundAndStopsInTheBackground() {
        me = TestSupport.signIn(server, "1001", -33.92, 18.42);
        Profile other = TestSupport.createUser(server, "1002", -33.93, 18.43, true);
        Date signedIn = serverProfile().getLastOnline();
        // The 1.1 s real pauses make each new lastOnline strictly later than the one before, even
        // if the server keeps only whole seconds.
        TestSupport.sleep(1100);
        controller = Robolectric.buildActivity(CarouselActivity.class).setup();
        TestSupport.waitUntil("the status on arrival", () -> serverProfile().getLastOnline().after(signedIn));
        Date arrived = serverProfile().getLastOnline();

        TestSupport.sleep(1100);
        // Advancing the main looper by ONLINE_STATUS_DELAY lets the next heartbeat run while the
        // carousel is in the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JaldavelApplication.ONLINE_STATUS_DELAY));
        TestSupport.waitUntil("the status repeated", () -> serverProfile().getLastOnline().after(arrived));
        Date repeated = serverProfile().getLastOnline();
        // Others' carousels show me online: my lastOnline is under ONLINE_STATUS_DELAY old.
        JsonObject seen = JsonParser.parseString(TestSupport.http(server, "GET", "matches/" + other.getProfileId(), null))
                .getAsJsonArray().get(0).getAsJsonObject();
        // The other user's first match is this user, and its lastOnline equals the latest
        // heartbeat.
        assertEquals(me.getProfileId().longValue(), seen.get("profileId").getAsLong());
        Date seenOnline = TestSupport.GSON.fromJson(seen.get("lastOnline"), Date.class);
        assertEquals(repeated, seenOnline);
        assertTrue(new Date().getTime() - seenOnline.getTime() < JaldavelApplication.ONLINE_STATUS_DELAY);

        app().setCarouselPosition(2);
        controller.pause();
        // Waiting CHECK_DELAY plus 100 ms gives Foreground time to decide that the app is now in
        // the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Foreground.CHECK_DELAY + 100));
        assertTrue(Foreground.get().isBackground());
        // Going to the background resets the carousel position from 2 back to 0.
        assertEquals(0, app().getCarouselPosition());
        TestSupport.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JaldavelApplication.ONLINE_STATUS_DELAY));
        TestSupport.settle();
        // A full heartbeat interval spent in the background leaves lastOnline unchanged, so no
        // heartbeat was sent.
        assertEquals(repeated, serverProfile().getLastOnline());
    }

    /** Signs in, starts the carousel and opens the drawer item's screen. */
    private View openFromDrawer(int itemId) {
        me = TestSupport.signIn(server, "1001", -33.92, 18.42);
        controller = Robolectric.buildActivity(CarouselActivity.class).setup();
        activity = controller.get();
        TestSupport.settle();
        return open(itemId);
    }

    private View open(int itemId) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigationView);
        // performIdentifierAction runs the item's selection the way a tap would, without opening
        // the drawer.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        TestSupport.settle();
        // The screen is the fragment currently in fragment_container. Its view is null if the item
        // did not replace that fragment.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown.getView();
    }

    private AlertDialog deleteUserDialog() {
        TestSupport.settle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DeleteUserDialog")).getDialog();
        // The dialog must already be showing, so a confirmation that was not displayed fails here
        // rather than at the button click.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void assertLoginScreen() {
        // peek leaves the intent queued, so the getNextStartedActivity call below still finds it.
        TestSupport.waitUntil("the login screen started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is required on the intent, so the login screen is started with
        // the activities above it cleared.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(app().getFullProfile());
        assertNull(app().getFacebookTokens().get("facebookToken"));
        // A new MainActivity is built from the exact intent that was started, so the login screen
        // is checked under the conditions the app produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitUntil("the login screen", () ->
                main.getSupportFragmentManager().findFragmentByTag("FacebookLoginFragment") != null);
        assertTrue(main.findViewById(R.id.facebookLogin).isShown());
    }

    private JaldavelApplication app() {
        return (JaldavelApplication) org.robolectric.RuntimeEnvironment.getApplication();
    }

    private Profile serverProfile() {
        return TestSupport.serverProfile(server, me.getProfileId());
    }

    private static int icon(ImageView view) {
        // getCreatedFromResId returns the resource the drawable was loaded from, so icons are
        // compared by resource id rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theNotificationSwitchKeepsAWiderSearchDistance() {
        View settings = openFromDrawer(R.id.nav_settings);
        // The user said yes to searching further away in the carousel.
        TestSupport.http(server, "PUT", "users/" + me.getProfileId(), "{\"profileCriteria\":{\"maximumDistance\":\"MEDIUM\"}}");
        TestSupport.waitUntil("the settings", () -> settings.findViewById(R.id.switchNotification).hasOnClickListeners());
        settings.findViewById(R.id.switchNotification).performClick();
        activity.onBackPressed();
        TestSupport.waitUntil("the switch cached", () -> !app().getFullProfile().getProfileSettings().isNotificationsEnabled());
        // The server and the cache both keep MEDIUM, so sending the settings must not reset the
        // profile criteria.
        assertEquals(Distance.MEDIUM, serverProfile().getProfileCriteria().getMaximumDistance());
        assertEquals(Distance.MEDIUM, app().getFullProfile().getProfileCriteria().getMaximumDistance());
    }
}
