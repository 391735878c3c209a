package com.zalvovan.ema.main;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvovan.ema.StandInServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app against the stand-in server and saves a picture of its main screen to target/main-screen.png: the
 * launcher activity, signed in from its Login menu, once the buddy tab lists the server's buddies. Not a test of
 * its own (surefire's default patterns skip the name); run it with
 * mvn -q test -Dtest=StartScreenshot -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenshot {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void mainScreen() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        waitFor("the buddy rows", () -> Launcher.row((RecyclerView) Launcher.tab(main, 0).getView(), "Jiwoo Lee") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = main.getWindow().getDecorView();
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY);
        screen.measure(width, height);
        screen.layout(0, 0, 720, 1280);
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen: " + file.getAbsolutePath());
    }
}
