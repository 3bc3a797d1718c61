package za.co.belnera.jaldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ReplacementServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherWithoutCachedProfileShowsFacebookLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("the login screen", () ->
                activity.getSupportFragmentManager().findFragmentByTag("FacebookLoginFragment") != null);
        assertNotNull(activity.findViewById(R.id.facebookLogin));
        assertTrue(activity.findViewById(R.id.facebookLogin).isShown());
    }

    @Test
    public void recordingTheProfileVoiceMessageUploadsItAndOpensTheCarousel() {
        Profile me = TestSupport.signIn(server, "1001", -33.92, 18.42, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("the recorder", () ->
                activity.getSupportFragmentManager().findFragmentByTag("VoiceRecorderFragment") != null);
        // The recorder asked for the microphone; the user allows it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.settle();

        TestSupport.record((RecordingView) activity.findViewById(R.id.recordingView), 6);
        assertTrue(activity.findViewById(R.id.recordCompleteLayout).isShown());
        activity.findViewById(R.id.btnContinue).performClick();

        TestSupport.waitUntil("the carousel", () -> shadowOf(activity).getNextStartedActivity() != null);
        Profile stored = TestSupport.GSON.fromJson(TestSupport.http(server, "GET", "users/" + me.getProfileId(), null), Profile.class);
        assertNotNull(stored.getJaldavelMessageURL());
        assertEquals(stored.getJaldavelMessageURL(), ((JaldavelApplication) activity.getApplication()).getFullProfile().getJaldavelMessageURL());
    }
}
