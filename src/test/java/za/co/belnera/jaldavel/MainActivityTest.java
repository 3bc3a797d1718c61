package za.co.belnera.jaldavel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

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
}
