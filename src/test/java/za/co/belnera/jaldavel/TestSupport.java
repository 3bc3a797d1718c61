package za.co.belnera.jaldavel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ReplacementServer;
import za.co.belnera.jaldavel.network.NetworkRequestQueue;
import za.co.belnera.jaldavel.utils.DateDeserializer;
import za.co.belnera.jaldavel.utils.Foreground;
import za.co.belnera.jaldavel.utils.Utility;
import za.co.belnera.jaldavel.widgets.RecordingView;
import za.co.jaldavel.clientbeans.domain.profile.Profile;

/**
 * What the tests share: the replacement server the app is pointed at, waiting for Volley's
 * answers on the paused main looper, and the decoder information a phone's MediaPlayer would have.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the replacement server on a free port and points the app's ApiService at it. Call it
     * before any activity starts. Robolectric keeps static state between tests while each test has a
     * new Application, so the app's singletons start afresh: Foreground is registered again on this
     * test's Application, as its onCreate does.
     */
    public static ReplacementServer startServer() {
        ReplacementServer server = ReplacementServer.start(0);
        System.setProperty("jaldavel.api.url", server.getBaseUrl());
        resetStatic(NetworkRequestQueue.class, "instance");
        resetStatic(Foreground.class, "instance");
        RuntimeEnvironment.getApplication().onCreate();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        return server;
    }

    private static void resetStatic(Class<?> type, String name) {
        ReflectionHelpers.setStaticField(type, name, null);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Lets the app's requests in flight finish and their answers be delivered.
     */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts of the shown TextViews (buttons included) under the given view.
     */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The picture URL handed to a NetworkImageView, which Volley keeps to itself.
     */
    public static String imageUrl(View networkImageView) {
        return ReflectionHelpers.getField(networkImageView, "mUrl");
    }

    /**
     * The profile as the replacement server holds it now.
     */
    public static Profile serverProfile(ReplacementServer server, long id) {
        return GSON.fromJson(http(server, "GET", "users/" + id, null), Profile.class);
    }

    public static List<String> shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    /**
     * The first bytes of a 3GP file: what the microphone leaves at the recorder's output path.
     */
    public static final byte[] CLIP = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 0, 0,
            'i', 's', 'o', 'm', '3', 'g', 'p', '4'};

    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

    /**
     * Holds the record button of the given recording view for the given seconds and lets go, as a
     * user would. MediaRecorder writes no file here, so the clip's bytes are put where the recorder
     * writes, as the microphone would. Returns once the release has run its course.
     */
    public static void record(RecordingView recordingView, int seconds) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = recordingView.findViewById(R.id.micRecord);
        touch(mic, MotionEvent.ACTION_DOWN);
        // The press turns into a recording on a timer thread after 180 ms.
        sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder's clock shows the seconds recorded.
        TextView clock = recordingView.findViewById(R.id.time);
        String recorded = String.format("00:%02d", seconds);
        for (int i = 0; i < 700 && !recorded.contentEquals(clock.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        writeClip();
        touch(mic, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    public static void writeClip() {
        try (OutputStream out = new FileOutputStream(Utility.getFilePathForName(RecordingView.PROFILE_AUDIO_MESSAGE))) {
            out.write(CLIP);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A user on the replacement server, made as the app makes one: login with the stand-in
     * Facebook account, then a birthday, coordinates and (if withVoice) a voice message.
     */
    public static Profile createUser(ReplacementServer server, String facebookId, double latitude, double longitude, boolean withVoice) {
        Profile profile = GSON.fromJson(http(server, "POST", "logins", "{\"serviceUserId\":\"" + facebookId
                + "\",\"authenticationToken\":\"stand-in-token-" + facebookId + "\"}"), Profile.class);
        long id = profile.getProfileId();
        http(server, "PUT", "users/" + id, "{\"birthday\":\"1995-06-15\",\"coordinates\":{\"latitude\":"
                + latitude + ",\"longitude\":" + longitude + "}}");
        if (withVoice) {
            http(server, "POST", "users/" + id + "/audio", CLIP, "audio/3gpp");
        }
        return GSON.fromJson(http(server, "GET", "users/" + id, null), Profile.class);
    }

    /**
     * Makes the app's user one who has finished onboarding: the login, the profile and the location
     * are cached as the app caches them.
     */
    public static Profile signIn(ReplacementServer server, String facebookId, double latitude, double longitude) {
        return signIn(server, facebookId, latitude, longitude, true);
    }

    public static Profile signIn(ReplacementServer server, String facebookId, double latitude, double longitude, boolean withVoice) {
        Profile profile = createUser(server, facebookId, latitude, longitude, withVoice);
        JaldavelApplication app = (JaldavelApplication) RuntimeEnvironment.getApplication();
        app.saveFacebookToken("stand-in-token-" + facebookId, facebookId, new java.util.HashSet<String>());
        app.updateFullProfile(profile);
        app.saveLocation(String.valueOf(longitude), String.valueOf(latitude));
        return profile;
    }

    public static String http(ReplacementServer server, String method, String path, String json) {
        return http(server, method, path, json == null ? null : json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    public static String http(ReplacementServer server, String method, String path, byte[] body, String contentType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
                in.close();
            }
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
