// Part of the Robolectric host, not of the app: starts the program, as `mvn -B -q test -Dtest=Launch`.
// It starts the stand-in feed server with its shipped data, launches LoadActivity and lets the
// program run, follows each activity the program starts, and prints each screen's activity and
// its visible texts, saving a picture of it under target/screens/. It clicks nothing.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.d6.lib.activities.LoadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private static final long SETTLE_MILLIS = 15000;

    @Test
    public void start() throws IOException {
        FeedServer server = new FeedServer(FeedServer.DATA);
        HostRouting.pointAt(server.port());
        try {
            Activity screen = Robolectric.buildActivity(LoadActivity.class).setup().get();
            for (int n = 1; screen != null; n++) {
                long end = System.currentTimeMillis() + SETTLE_MILLIS;
                while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                    HostRunner.run(100);
                }
                show(n, screen);
                screen = HostRunner.follow(screen);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(int n, Activity screen) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen " + n + ": " + screen.getClass().getSimpleName());
        printTexts(root);

        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
