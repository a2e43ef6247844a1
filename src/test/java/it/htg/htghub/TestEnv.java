package it.htg.htghub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.honeywell.aidc.BarcodeReader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.htg.htghub.manager.FtpSessionBuffer;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.SettingsData;
import it.htg.htghub.stub.WebServiceStub;
import it.htg.htghub.utils.Utils;

/** What every test needs: fresh singletons, the stand-in, settings pointing at it, waiting. */
public final class TestEnv {

    private static final String[] SINGLETONS = {
            "manager.SettingsManager", "manager.NetworkManager", "manager.BordereauManager",
            "manager.ConfermaLetturaManager", "manager.ArrivoLineaManager", "manager.ChiudiLineaManager",
            "manager.ChkEntLineaManager", "manager.FotoSenderQueue", "db.HtgHubDbHelper", "utils.BeepUtil"};

    private TestEnv() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric gives each test a new application: singletons of the last one are dropped. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("it.htg.htghub." + name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getType() == c || f.getType() == Context.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // an FTP batch of the last test still running would make this test's sends skip
        waitFor(() -> !ftpSending());
        FtpSessionBuffer.clear();
        // screens left resumed keep the stand-in scanner claimed: a scan would reach them too
        Field claimed = BarcodeReader.class.getDeclaredField("claimed");
        claimed.setAccessible(true);
        ((List<?>) claimed.get(null)).clear();
        // FileProvider keeps the roots of the first test's data dir in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Starts the stand-in on a free port and points the stored settings' WS and WS2 at it; the
     * device is HTGDEV0001, which the stand-in authorises.
     */
    public static WebServiceStub startStub() throws Exception {
        reset();
        WebServiceStub stub = new WebServiceStub(0);
        stub.start();
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "HTGDEV0001");
        settings(data -> data.ws = data.ws2 = stub.baseUrl());
        return stub;
    }

    /** A port of this machine where nothing listens. */
    public static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Changes the stored settings as the settings screen would. */
    public static void settings(Consumer<SettingsData> change) {
        SettingsData data = SettingsManager.getInstance(context()).loadSettings();
        change.accept(data);
        SettingsManager.getInstance(context()).saveSettings(data);
    }

    /** Text of the app's latest toast (toast_custom), "" when none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /**
     * Plays the host's camera: the photo button's capture intent is answered with a small JPEG
     * written to its EXTRA_OUTPUT.
     */
    public static void takePhoto(Activity activity) {
        shadowOf(activity).receiveResult(capture(activity), Activity.RESULT_OK, null);
    }

    /** As takePhoto, but the host recreates the screen while its camera is open: the new screen. */
    public static Activity takePhotoWhileRecreated(ActivityController<? extends Activity> controller) {
        Intent capture = capture(controller.get());
        Activity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);
        return recreated;
    }

    private static Intent capture(Activity activity) {
        ComponentName camera = new ComponentName("host.camera", "host.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.photoScanButton).performClick();
        Intent capture;
        do {
            capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = activity.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return capture;
    }

    /** The newest showing dialog that holds viewId, waited for; progress dialogs may come after it. */
    public static Dialog dialogWith(int viewId) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        if (!waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                    found[0] = shown.get(i);
                }
            }
            return found[0] != null;
        })) {
            throw new AssertionError("no dialog with view " + viewId);
        }
        return found[0];
    }

    /** FtpSessionBuffer's flag of a batch being sent, which the app does not expose. */
    public static boolean ftpSending() {
        try {
            Field f = FtpSessionBuffer.class.getDeclaredField("sending");
            f.setAccessible(true);
            return f.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Today's log file, as Utils.logError writes it. */
    public static String todayLog() {
        try {
            return new String(Files.readAllBytes(new File(Utils.getFilesFolder(context(), "logs"),
                    "LOGPLM_" + Utils.getTodayDateLog() + ".LOG").toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; false after 20 seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
