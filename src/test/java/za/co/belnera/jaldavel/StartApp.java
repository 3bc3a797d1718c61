package za.co.belnera.jaldavel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ReplacementServer;

/**
 * The app's start (README): runs the replacement server, then starts the app as Android does:
 * the launcher activity is found through the manifest's MAIN/LAUNCHER filter, and Robolectric
 * creates JaldavelApplication and that activity. The texts on screen are printed and a screenshot
 * is written to target/start-screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = TestSupport.startServer();
        System.out.println("Replacement server: " + server.getBaseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        TestSupport.settle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen: " + TestSupport.shownTexts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        server.stop();
    }
}
