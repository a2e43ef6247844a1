/*
 * Runs the whole app once under Robolectric as a single JUnit test. It starts WebServiceStub on
 * port 8090 and an FTP server on port 2121 rooted at target/ftp, builds SplashActivity, and
 * follows the screens it starts. It then captures whichever window is on top, prints its visible
 * texts and saves it as a PNG. Both servers are stopped in the finally block, so a failing step
 * still frees their ports.
 */
package it.htg.htghub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import it.htg.htghub.activity.SplashActivity;
import it.htg.htghub.stub.WebServiceStub;

/**
 * The program's start (README): Robolectric is the host. It starts the web service stand-in and
 * the FTP server that the seed settings name, launches the launcher activity, lets the host
 * launch what the app starts, then writes target/screenshot.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        WebServiceStub ws = new WebServiceStub(8090);
        ws.start();
        FtpTestServer ftp = new FtpTestServer(2121, new File("target/ftp"));
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Each of the five rounds runs two seconds of looper time on the current screen, then
            // replaces it with the activity it started, if any. At most five screen changes are
            // followed.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // idleFor only moves the looper's clock, so the real sleep gives work on other
                // threads wall-clock time before the started activity is checked.
                Thread.sleep(500);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog is drawn over the activity, so it is captured if it is still
            // showing; otherwise the activity's own decor view is used.
            View view = dialog != null && dialog.isShowing()
                    ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName()
                    + (view != activity.getWindow().getDecorView() ? " (dialog)" : ""));
            printTexts(view);
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            ftp.stop();
            ws.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView in layout order; a view
     * that is not VISIBLE is skipped together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
