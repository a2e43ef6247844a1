package it.htg.htghub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.SettingsData;
import it.htg.htghub.stub.WebServiceStub;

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
        it.htg.htghub.manager.FtpSessionBuffer.clear();
        Field claimed = com.honeywell.aidc.BarcodeReader.class.getDeclaredField("claimed");
        claimed.setAccessible(true);
        ((java.util.List<?>) claimed.get(null)).clear();
    }

    /** Starts the stand-in on a free port and points the stored settings' WS and WS2 at it. */
    public static WebServiceStub startStub() throws Exception {
        reset();
        WebServiceStub stub = new WebServiceStub(0);
        stub.start();
        SettingsData data = SettingsManager.getInstance(context()).loadSettings();
        data.ws = stub.baseUrl();
        data.ws2 = stub.baseUrl();
        SettingsManager.getInstance(context()).saveSettings(data);
        return stub;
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
