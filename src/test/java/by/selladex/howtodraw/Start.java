package by.selladex.howtodraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import by.selladex.howtodraw.ui.main.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its host does here. It starts the stub lessons server, points the app
 * at it, launches MainActivity under Robolectric, waits until the catalog has loaded, writes the
 * screen to the PNG file named by the first argument and exits.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.screen", args.length > 0 ? args[0] : "screen.png");
        org.junit.runner.Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Host.start();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.settle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("start.screen"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + System.getProperty("start.screen"));
        }
    }
}
