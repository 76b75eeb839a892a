package zone.sidebar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.FeedServer;
import unnamed.AdManager;

/**
 * The start: does the host's part only. Serves the sample feed on the address AdManager.zoneUrl
 * names, launches Splash as the launcher would, prints the screen's texts and writes it to a PNG.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        FeedServer server = FeedServer.start(new File("stubs/server/sample"), new URL(AdManager.zoneUrl).getPort());
        try {
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            // Let the feed load in the background and the icons arrive (Picasso hands them over after
            // delays, so the clock moves on).
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // After a fixed 3 s, 60 rounds of 50 ms, with no check that loading finished.
            View screen = splash.getWindow().getDecorView();
            printTexts(screen);
            // Sized to the decor view as laid out for 360x640 dp; NATIVE graphics mode makes the
            // draw give real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screens/splash.png");
            // The folder may not exist on a clean build.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png);
        } finally {
            // Stopped even on failure, freeing the port for the next run.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped with all their children, and empty texts too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
