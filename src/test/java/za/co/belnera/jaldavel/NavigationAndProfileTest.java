/*
 * Robolectric tests that drive CarouselActivity against a stub server, which is started before
 * each test and stopped after it. Each screen test first calls openCarousel. That helper signs in
 * user 1001, creates partner 1002, builds the activity and resets the toolbar's unread count, then
 * waits for the pager. Drawer items are fired through the NavigationView menu. Results are read
 * from the fragment in fragment_container, from the toolbar, from the application's cached profile
 * and from the server's copy of the profile. The last three tests exercise client bean classes
 * directly and touch neither the activity nor the server.
 */
package za.co.belnera.jaldavel;

import static za.co.belnera.jaldavel.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.fragments.AccountFragment;
import za.co.belnera.jaldavel.fragments.ProfileEditVoiceFragment;
import za.co.belnera.jaldavel.fragments.ProfileFragment;
import za.co.belnera.jaldavel.fragments.SettingsFragment;
import za.co.belnera.jaldavel.widgets.CustomToolbarView;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.location.Coordinates;
import za.co.jaldavel.clientbeans.domain.location.Distance;
import za.co.jaldavel.clientbeans.domain.message.MessageResults;
import za.co.jaldavel.clientbeans.domain.persistence.profile.ProfilePersistenceVO;
import za.co.jaldavel.clientbeans.domain.profile.GenderOption;
import za.co.jaldavel.clientbeans.domain.profile.LoginParameters;
import za.co.jaldavel.clientbeans.domain.profile.Profile;
import za.co.jaldavel.clientbeans.domain.profile.ProfileCriteria;
import za.co.jaldavel.clientbeans.domain.profile.ProfileSettings;
import za.co.jaldavel.util.ParameterReplacerUtilities;

/**
 * The toolbar, the navigation drawer, the own profile screen and editing the profile voice.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationAndProfileTest {

    /**
     * A fresh server is made for every test. The fields me, partner and activity are set only by
     * openCarousel, so they stay null in the tests that never call it.
     */
    private ReplacementServer server;
    private Profile me;
    private Profile partner;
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
    public void toolbarCountsUnreadChatsClearsOnPlayAndShowsThePartner() {
        openCarousel();
        // The partner's clip is sent after openCarousel reset the count to zero, so the toolbar
        // still shows the empty icon until the click below loads the chat list.
        TestSupport.http(server, "POST", "conversations/chats/" + partner.getProfileId() + "/" + me.getProfileId(),
                TestSupport.CLIP, "audio/3gpp");
        CustomToolbarView toolbar = (CustomToolbarView) activity.findViewById(R.id.customToolbar);
        assertEquals(activity.getString(R.string.app_name), text(toolbar, R.id.title));
        assertIcon(toolbar, R.drawable.msgs_empty);

        toolbar.findViewById(R.id.messagesLayout).performClick();
        // "1" is the one unread chat from the partner.
        TestSupport.waitUntil("the unread chat counted", () -> "1".equals(text(toolbar, R.id.numOfMessages)));
        assertIcon(toolbar, R.drawable.msgs_full);
        assertEquals(activity.getString(R.string.chatsTitle), text(toolbar, R.id.title));

        ViewGroup list = (ViewGroup) activity.findViewById(R.id.listMessages);
        list.getChildAt(0).findViewById(R.id.play).performClick();
        // At zero the counter label shows an empty string rather than "0", and the icon switches
        // back to the empty one.
        TestSupport.waitUntil("the count lowered", () -> "".equals(text(toolbar, R.id.numOfMessages)));
        assertIcon(toolbar, R.drawable.msgs_empty);
        // A message played with nothing left to count keeps the count at zero.
        activity.clearChatToolbar();
        assertEquals(0, toolbar.getNumOfMsgsToRead());

        // Entering the chat swaps the app title for the partner's first name and shows the
        // partner's picture in the toolbar.
        list.getChildAt(0).findViewById(R.id.enterChat).performClick();
        TestSupport.settle();
        assertEquals(partner.getFirstName(), text(toolbar, R.id.title));
        assertTrue(toolbar.findViewById(R.id.profileLayout).isShown());
        assertEquals(partner.getImageURL(), imageUrl(toolbar, R.id.profileImage));
    }

    @Test
    public void drawerOpensEachScreenAndLeadsBackToTheCarousel() {
        openCarousel();
        View pager = activity.findViewById(R.id.view_pager);
        // On the carousel the navigation button holds the drawer indicator; the next test relies
        // on any other drawable meaning an up arrow.
        assertTrue(navigationButton().getDrawable() instanceof DrawerArrowDrawable);

        openFromDrawer(R.id.nav_settings);
        assertTrue(shown() instanceof SettingsFragment);
        // Account is opened while Settings is showing, so the first back press returns to Settings
        // and only the second one reveals the pager again.
        openFromDrawer(R.id.nav_account);
        assertTrue(shown() instanceof AccountFragment);
        assertFalse(pager.isShown());
        activity.onBackPressed();
        TestSupport.settle();
        assertTrue(shown() instanceof SettingsFragment);
        assertFalse(pager.isShown());
        activity.onBackPressed();
        TestSupport.settle();
        assertTrue(pager.isShown());
        assertTrue(activity.findViewById(R.id.playLayout).isShown());

        openFromDrawer(R.id.nav_profile);
        assertTrue(shown() instanceof ProfileFragment);
        assertFalse(pager.isShown());
        openFromDrawer(R.id.nav_carousel);
        // The carousel item starts a new CarouselActivity instead of popping fragments; the shadow
        // records it as the next started activity.
        assertEquals(CarouselActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensWithoutTheDrawerIndicatorShowAnUpArrowThatGoesBack() {
        openCarousel();
        activity.findViewById(R.id.messagesLayout).performClick();
        TestSupport.settle();
        ImageButton up = navigationButton();
        assertNotNull(up.getDrawable());
        assertFalse(up.getDrawable() instanceof DrawerArrowDrawable);
        up.performClick();
        // Chats opened from the icon go back to a fresh carousel.
        assertEquals(CarouselActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownProfileShowsTheUserPlaysTheVoiceAndChangesTheSoughtGender() {
        openCarousel();
        openFromDrawer(R.id.nav_profile);
        View screen = shown().getView();
        TestSupport.waitUntil("the profile", () -> me.getFirstName().equals(text(screen, R.id.profileName)));
        // The location label is filled in later. Waiting for any text keeps the next assertion
        // from comparing against the empty initial value.
        TestSupport.waitUntil("the location", () -> text(screen, R.id.profileLocation).length() > 0);
        assertEquals(activity.getString(R.string.ageText) + " " + me.getAge(), text(screen, R.id.profileAge));
        assertEquals(activity.getString(R.string.unknownLocation), text(screen, R.id.profileLocation));
        // The profile screen asks for the large picture by appending "?type=large" to the stored
        // image URL.
        assertEquals(me.getImageURL() + "?type=large", imageUrl(screen, R.id.profilePic));
        // 1001 is a woman seeking men.
        assertTrue(((CheckBox) screen.findViewById(R.id.radioGuys)).isChecked());

        screen.findViewById(R.id.play).performClick();
        // Once playback reports progress, the duration label ends in " sec" and is no longer
        // negative.
        TestSupport.waitUntil("the own voice playing", () -> text(screen, R.id.duration).endsWith(" sec")
                && !text(screen, R.id.duration).startsWith("-"));

        // The two gender boxes exclude each other: checking girls unchecks guys, and the change
        // reaches both the cached profile and the server.
        screen.findViewById(R.id.radioGirls).performClick();
        assertFalse(((CheckBox) screen.findViewById(R.id.radioGuys)).isChecked());
        TestSupport.waitUntil("the sought gender cached", () ->
                app().getFullProfile().getProfileCriteria().getSeekingGender() == GenderOption.FEMALE);
        assertEquals(GenderOption.FEMALE, serverProfile().getProfileCriteria().getSeekingGender());
        // The answer replaced the cached profile whole: the voice is still there.
        assertEquals(me.getJaldavelMessageURL(), app().getFullProfile().getJaldavelMessageURL());

        screen.findViewById(R.id.editVoice).performClick();
        TestSupport.settle();
        assertTrue(shown() instanceof ProfileEditVoiceFragment);
    }

    @Test
    public void editedVoiceIsUploadedCachedAndTheProfileComesBack() {
        // The user allowed the microphone while onboarding.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openCarousel();
        String oldVoice = me.getJaldavelMessageURL();
        openFromDrawer(R.id.nav_profile);
        shown().getView().findViewById(R.id.editVoice).performClick();
        TestSupport.settle();
        View screen = shown().getView();

        // The recording view is driven with 6 as its argument; btnContinue then uploads the clip
        // and returns to ProfileFragment.
        TestSupport.record((RecordingView) screen.findViewById(R.id.recordingView), 6);
        screen.findViewById(R.id.btnContinue).performClick();
        TestSupport.waitUntil("the profile screen", () -> shown() instanceof ProfileFragment);

        String newVoice = serverProfile().getJaldavelMessageURL();
        // A new URL on the server shows that the clip was stored, and the cached profile holds
        // that same URL.
        assertNotEquals(oldVoice, newVoice);
        assertEquals(newVoice, app().getFullProfile().getJaldavelMessageURL());
    }

    @Test
    public void profileThatCannotBeLoadedShowsTheLoginFailedDialog() {
        openCarousel();
        // The account is gone on the server: GET users/{id} answers 404.
        TestSupport.http(server, "DELETE", "users/" + me.getProfileId(), null);
        // The flag is set beforehand so that the assertion at the end can show the failed profile
        // load cleared it.
        app().setSubmittedToken(true);
        openFromDrawer(R.id.nav_profile);
        TestSupport.waitUntil("the error dialog", () ->
                activity.getSupportFragmentManager().findFragmentByTag("errorDialog") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog")).getDialog();
        // The dialog text is read from the standard android.R.id.message view inside its window.
        assertEquals(activity.getString(R.string.client_side_error), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertFalse(app().hasSubmittedToken());
    }

    /**
     * Both users exist on the server before the activity is built, so its first loads see them.
     * The counter is zeroed and refreshed so that every test starts from an empty count.
     */
    private void openCarousel() {
        me = TestSupport.signIn(server, "1001", -33.92, 18.42);
        partner = TestSupport.createUser(server, "1002", -33.93, 18.43, true);
        activity = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        CustomToolbarView toolbar = (CustomToolbarView) activity.findViewById(R.id.customToolbar);
        toolbar.setNumOfMsgsToRead(0);
        toolbar.updateMessages();
        TestSupport.waitUntil("the carousel", () -> activity.findViewById(R.id.view_pager).isShown());
    }

    private void openFromDrawer(int itemId) {
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigationView);
        // performIdentifierAction fires the item's selection handling as a tap would. settle then
        // lets the fragment transaction finish before the caller inspects the screen.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        TestSupport.settle();
    }

    /** The toolbar's navigation button: the drawer indicator or the up arrow. */
    private ImageButton navigationButton() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Scans only the toolbar's direct children and returns the first ImageButton. Failing with
        // an AssertionError gives a readable failure instead of a null pointer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private Fragment shown() {
        // Returns null while the carousel pager is showing and no fragment sits in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private JaldavelApplication app() {
        return (JaldavelApplication) activity.getApplication();
    }

    private Profile serverProfile() {
        return TestSupport.serverProfile(server, me.getProfileId());
    }

    /** The picture URL handed to the NetworkImageView. */
    private static String imageUrl(View parent, int id) {
        return TestSupport.imageUrl(parent.findViewById(id));
    }

    private static void assertIcon(View toolbar, int drawable) {
        ImageView icon = (ImageView) toolbar.findViewById(R.id.messagesImage);
        // Compares the resource id that the drawable was created from, as recorded by the
        // Robolectric shadow, rather than the drawable objects themselves.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anUpdateFillsSectionsTheProfileHasNotGotAndTheStoredCopyKeepsItsSettings() {
        // The stored profile gets three sections from the update, criteria, settings and
        // coordinates, and each one is checked through a single field.
        Profile stored = new Profile(5L, "Ann", null, GenderOption.FEMALE, new Date(), null);
        Profile update = new Profile();
        update.setProfileCriteria(new ProfileCriteria(GenderOption.MALE, null));
        update.setProfileSettings(new ProfileSettings(true));
        update.setCoordinates(new Coordinates(new BigDecimal("-33.9"), null));
        stored.updateProfile(update);
        assertEquals(GenderOption.MALE, stored.getProfileCriteria().getSeekingGender());
        assertEquals(Boolean.TRUE, stored.getProfileSettings().getHidden());
        assertEquals(new BigDecimal("-33.9"), stored.getCoordinates().getLatitude());

        // The persistence copy refers to settings id 9. An update that carries only a birthday
        // leaves that reference at 9.
        ProfilePersistenceVO vo = new ProfilePersistenceVO(5L);
        vo.setProfileSettings(9L);
        Profile birthdayOnly = new Profile();
        birthdayOnly.setBirthday(new Date());
        assertEquals(Long.valueOf(9L), vo.getUpdateProfilePersistenceVO(birthdayOnly).getProfileSettings());
    }

    @Test
    public void distancesParseToTheSmallestIntervalThatHoldsThem() {
        // The boundary values 25 and 100 stay in the lower interval, while 101, one past the
        // largest bound, parses to ALL.
        assertEquals(Distance.SHORT, Distance.tryParseIgnoreCaseNameOrDistance("5"));
        assertEquals(Distance.MEDIUM, Distance.tryParseIgnoreCaseNameOrDistance("25"));
        assertEquals(Distance.FAR, Distance.tryParseIgnoreCaseNameOrDistance("100"));
        assertEquals(Distance.ALL, Distance.tryParseIgnoreCaseNameOrDistance("101"));
    }

    @Test
    public void urlPlaceholdersWithANullValueStayAndTheLoginTokenIsNotPrinted() {
        Profile noName = new Profile(5L, null, null, GenderOption.FEMALE, new Date(), null);
        // profileId 5 replaces its placeholder, while the null first name leaves "{firstName}" in
        // the path as written.
        assertEquals("/users/5/{firstName}", ParameterReplacerUtilities.replaceParameters("/users/{profileId}/{firstName}", noName));
        MessageResults noConversation = new MessageResults(Collections.emptyList(), 1L, 1L, null, 7L, 10L, 1L);
        // The null conversation id stays as a placeholder, while 7, 10 and 1 appear as the path
        // id, the limit and the page.
        assertEquals("/messages/{conversationId}/7?limit=10&page=1", noConversation.getFirtPagePath());

        // The token passed in must not appear in the parameters' toString output.
        assertFalse(new LoginParameters("1001", "token-1001").toString().contains("token-1001"));
    }
}
