/*
 * Exercises HTGHubActivity against WebServiceStub. It covers the startup device check by
 * ANDROID_ID and its scheduled retries, the sending of stored reads and arrivals, and the fallback
 * from WS to WS2. It also covers the options menu items guarded by a settings password or by the
 * PIN 12345 that setUp stores in PrefPin, the network icon, and leaving the screen. Menus are
 * built with RoboMenu, and items go straight to onOptionsItemSelected. Results produced off the
 * main thread are awaited with TestEnv.waitFor, and delayed work is brought due with idleFor.
 */
package it.htg.htghub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import it.htg.htghub.R;
import it.htg.htghub.TestEnv;
import it.htg.htghub.manager.ArrivoLineaManager;
import it.htg.htghub.manager.BordereauManager;
import it.htg.htghub.manager.ConfermaLetturaManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.service.HubService;
import it.htg.htghub.stub.WebServiceStub;
import it.htg.htghub.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class HTGHubActivityTest {

    private WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        stub = TestEnv.startStub();
        TestEnv.context().getSharedPreferences("PrefPin", 0).edit().putString("mysharedpin", "12345").commit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private HTGHubActivity start(String device) {
        Settings.Secure.putString(TestEnv.context().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // ANDROID_ID is written before setup, which runs create, start and resume, so the startup
        // device check sees this value.
        return Robolectric.buildActivity(HTGHubActivity.class).setup().get();
    }

    private HTGHubActivity started() throws InterruptedException {
        HTGHubActivity activity = start("HTGDEV0001");
        // A wired entry button is the sign that the device was accepted and startup has finished.
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.entrata_btn).hasOnClickListeners()));
        return activity;
    }

    /** The options menu as the framework builds it when the action bar shows it. */
    private static Menu menu(HTGHubActivity activity) {
        // The activity keeps the items it inflates, so later icon and visibility changes made by
        // the screen show in this RoboMenu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void authorisedDeviceSendsPendingDataThenLoadsAnomalyTableAndWiresButtons() throws Exception {
        ConfermaLetturaManager cl = ConfermaLetturaManager.getInstance(TestEnv.context());
        // This read carries today's datalinea, so it is recent enough to be sent.
        cl.saveConfermaLettura("10", Utils.getDatalinea(), "0012345678901", "OPI0001", "BRD0000011", "1", "1", "1", "1", "000", "0", "", "1", "", "true");
        // a read of 1999 (istante is day first) is too old to send: it is deleted
        cl.saveConfermaLettura("10", "31121999120000", "0012345678902", "OPI0001", "BRD0000011", "1", "1", "1", "1", "000", "0", "", "1", "", "true");
        ArrivoLineaManager.getInstance(TestEnv.context()).saveArrivoLinea("0090000000011", "P1", "50%", "true");

        HTGHubActivity activity = start("HTGDEV0001");
        // Both stored reads leave the table but the stub receives one: the current read is sent,
        // and the 1999 read is deleted unsent. The arrival is sent and removed too.
        assertTrue(TestEnv.waitFor(() -> stub.confirmedReads().size() == 1 && stub.arrivals().size() == 1
                && cl.getRecordsCount() == 0 && ArrivoLineaManager.getInstance(TestEnv.context()).getRecordsCount() == 0));
        // The stub records each confirmed read as fields joined by '|', starting with the device
        // and then the first saved value.
        assertTrue(stub.confirmedReads().get(0).startsWith("HTGDEV0001|10|"));
        assertEquals(activity.getString(R.string.server_online), ((TextView) activity.findViewById(R.id.serverStatusText)).getText().toString());

        // Moving the clock five seconds runs work that startup posted with a delay, before the
        // anomaly list loaded from the stub is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.entrata_btn).hasOnClickListeners()));
        assertEquals("COLLO DANNEGGIATO", BordereauManager.getInstance().getAnlList().get(1).toString());
    }

    @Test
    public void unknownDeviceShowsWarningAndIsCheckedAgain() throws Exception {
        HTGHubActivity activity = start("HTGDEV9999");
        TextView status = activity.findViewById(R.id.serverStatusText);
        assertTrue(TestEnv.waitFor(() -> status.getText().toString().contains("Matricola HTGDEV9999 non registrata")));
        // While the device is refused, the buttons stay unwired.
        assertFalse(activity.findViewById(R.id.entrata_btn).hasOnClickListeners());

        // the device is registered meanwhile: the scheduled retry finds it
        Settings.Secure.putString(TestEnv.context().getContentResolver(), Settings.Secure.ANDROID_ID, "HTGDEV0002");
        // One second of looper time brings the scheduled retry due; it now sends HTGDEV0002, which
        // the stub accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.entrata_btn).hasOnClickListeners()));
    }

    @Test
    public void leavingTheScreenStopsTheDeviceCheckRetries() throws Exception {
        Settings.Secure.putString(TestEnv.context().getContentResolver(), Settings.Secure.ANDROID_ID, "HTGDEV9999");
        ActivityController<HTGHubActivity> controller = Robolectric.buildActivity(HTGHubActivity.class).setup();
        TextView status = controller.get().findViewById(R.id.serverStatusText);
        assertTrue(TestEnv.waitFor(() -> status.getText().toString().contains("Matricola HTGDEV9999 non registrata")));
        // After destroy, the clock is moved two seconds, the real sleep lets any request already
        // on its way answer, and idle delivers what it posted.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // a retry sent after leaving would log the next one
        String log = TestEnv.todayLog();
        assertTrue(log.contains("Retry n°1 ") && !log.contains("Retry n°2 "));
    }

    @Test
    public void deviceCheckFallsBackToWs2WhenWsDoesNotAnswer() throws Exception {
        int closed = TestEnv.closedPort();
        // Only WS points at a closed port while WS2 stays on the stub, so started() succeeds only
        // through the fallback.
        TestEnv.settings(data -> data.ws = "http://127.0.0.1:" + closed);
        started();
    }

    @Test
    public void settingsMenuAsksPasswordAndSettingsScreenSavesTheTable() throws Exception {
        HTGHubActivity activity = start("HTGDEV0001");
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.settingsApp));
        Dialog popup = TestEnv.dialogWith(R.id.passwordInput);
        ((EditText) popup.findViewById(R.id.passwordInput)).setText("wrong");
        popup.findViewById(R.id.okButton).performClick();
        assertEquals(activity.getString(R.string.settings_message_error_psw), TestEnv.toast());
        // A wrong settings password keeps the popup open and starts no screen.
        assertTrue(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) popup.findViewById(R.id.passwordInput)).setText("<SETTINGS_PASSWORD>");
        popup.findViewById(R.id.okButton).performClick();
        assertFalse(popup.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // SettingsActivity is built from the intent the main screen started, as the host would
        // launch it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((EditText) settings.findViewById(R.id.settingsTimer)).setText("30000");
        settings.findViewById(R.id.settingsButton).performClick();
        assertEquals(settings.getString(R.string.settings_save_ok), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("30000", SettingsManager.getInstance(TestEnv.context()).loadSettings().tmr);

        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((EditText) settings.findViewById(R.id.settingsDb)).setText("");
        ((EditText) settings.findViewById(R.id.settingsTimer)).setText("40000");
        settings.findViewById(R.id.settingsButton).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.settings_error_fields_empty), shadowOf(error).getMessage().toString());
        assertEquals("30000", SettingsManager.getInstance(TestEnv.context()).loadSettings().tmr);
        // OK leaves the screen open, with what was typed, to fill the missing field
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the dismissal posted by the button click before the dialog and activity states are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing() || settings.isFinishing());
        assertEquals("40000", ((EditText) settings.findViewById(R.id.settingsTimer)).getText().toString());
    }

    /**
     * Opens a PIN popup from a menu item, types the pin and confirms; the popup is returned so
     * callers can check it or confirm again.
     */
    private Dialog pinPopup(HTGHubActivity activity, int item, String pin) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(menu(activity).findItem(item));
        Dialog popup = TestEnv.dialogWith(R.id.itemEdtActivatePin);
        ((EditText) popup.findViewById(R.id.itemEdtActivatePin)).setText(pin);
        popup.findViewById(R.id.confirmBtnActivatePin).performClick();
        return popup;
    }

    @Test
    public void logoutChecksPinThenShowsTheLicenceServerRefusal() throws Exception {
        HTGHubActivity activity = started();
        Dialog popup = pinPopup(activity, R.id.settingsLogout, "99999");
        assertEquals(activity.getString(R.string.settings_pin_error_psw), TestEnv.toast());
        // Unlike the settings password popup, a wrong PIN closes the popup, with a toast.
        assertFalse(popup.isShowing());

        pinPopup(activity, R.id.settingsLogout, "12345");
        // A correct PIN goes on to the licence server, whose refusal text comes from the stub.
        Dialog refusal = TestEnv.dialogWith(R.id.itemSuccessMessageMail);
        assertEquals("PIN NON VALIDO O LICENZA NON DISPONIBILE",
                ((TextView) refusal.findViewById(R.id.itemSuccessMessageMail)).getText().toString());
    }

    /** A message dialog showing the text. */
    private static boolean shown(String text) {
        // getShownDialogs also keeps dismissed dialogs, so isShowing is checked; String.valueOf
        // lets a null message compare as "null" instead of throwing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text));
    }

    @Test
    public void logoutWhoseLicenceServerFailsOrAnswersAPageShowsTheError() throws Exception {
        HTGHubActivity activity = started();
        int closed = TestEnv.closedPort();
        // WS and WS2 both point at a closed port, so no fallback can answer.
        TestEnv.settings(data -> data.ws = data.ws2 = "http://127.0.0.1:" + closed);
        Dialog popup = pinPopup(activity, R.id.settingsLogout, "12345");
        assertTrue(TestEnv.waitFor(() -> shown(activity.getString(R.string.login_network_error))));
        // After the failure, the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // tried again, an error page comes in place of the JSON reply
        TestEnv.settings(data -> data.ws = data.ws2 = stub.baseUrl() + "/pagina");
        // Pressing confirm on the same popup sends again with the PIN still typed.
        popup.findViewById(R.id.confirmBtnActivatePin).performClick();
        assertTrue(TestEnv.waitFor(() -> shown("errore nei dati ricevuti")));
    }

    @Test
    public void changeConfigurationResetsConfigurationAndRestartsAtSplash() throws Exception {
        HTGHubActivity activity = started();
        pinPopup(activity, R.id.settingsCfgChange, "12345");
        // Changing configuration stores "0" as the configuration PIN.
        assertEquals("0", TestEnv.context().getSharedPreferences("PrefPin", 0).getString("mysharedcfgpin", null));
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes SplashActivity start with no screen behind it, and the
        // main screen finishes itself.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkImageMenuCountsWaitingFilesAndNetworkIconFollowsTheNetwork() throws Exception {
        // Two empty files, one in files and one in image, both count, giving 2 in the popup text.
        assertTrue(new File(Utils.getFilesFolder(TestEnv.context(), "files"), "a.csv").createNewFile());
        assertTrue(new File(Utils.getFilesFolder(TestEnv.context(), "image"), "b.jpg").createNewFile());
        HTGHubActivity activity = start("HTGDEV0001");
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.settingsCheckImage).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.settingsCheckImage));
        Dialog popup = TestEnv.dialogWith(R.id.anomalieButton);
        assertEquals(String.format(activity.getString(R.string.str_sendWSImageOnLine), 2),
                ((TextView) popup.findViewById(R.id.info)).getText().toString());

        ConnectivityManager cm = TestEnv.context().getSystemService(ConnectivityManager.class);
        // Network loss is played by clearing the active network and telling each registered
        // callback; idle then runs the icon update the callbacks post.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_action_network_cell_red, shadowOf(menu.findItem(R.id.settingsNetwork).getIcon()).getCreatedFromResId());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_action_network_cell_green, shadowOf(menu.findItem(R.id.settingsNetwork).getIcon()).getCreatedFromResId());
    }

    @Test
    public void backAsksBeforeLeavingAndLeavingStopsHubService() throws Exception {
        HTGHubActivity activity = start("HTGDEV0001");
        // The screen starts HubService when it is built, and back only asks for confirmation
        // first.
        assertEquals(HubService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        activity.onBackPressed();
        Dialog popup = TestEnv.dialogWith(R.id.anomalieButton);
        assertEquals(activity.getString(R.string.login_exit), ((TextView) popup.findViewById(R.id.info)).getText().toString());
        assertFalse(activity.isFinishing());
        popup.findViewById(R.id.anomalieButton).performClick();
        assertTrue(activity.isFinishing());
        // Confirming exit both finishes the screen and stops HubService.
        assertEquals(HubService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
