/*
 * Walks the launcher's start-up path under Robolectric: the disclaimer opened for a result, the
 * phone-permission request, and the PIN activation popup that sends a PIN to the licence server
 * served by WebServiceStub. The helpers chain together. popupAfterAccept builds the activity,
 * answers the disclaimer and finds the popup by its PIN field, and popupWithDeviceName also fills
 * in the device name. The typed, IME Done, demo, camera-scanner, hardware-scanner and stored-PIN
 * routes are each checked through refused(), which waits for the LICENZA NON DISPONIBILE answer.
 */
package it.htg.htghub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.honeywell.aidc.BarcodeReader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.htg.htghub.R;
import it.htg.htghub.TestEnv;
import it.htg.htghub.stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        stub = TestEnv.startStub();
        // Camera and phone-state permissions are granted before every test, so only the test that
        // revokes phone state reaches the permission error.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private AlertDialog pinPopup() throws InterruptedException {
        // The popup is found as the dialog that contains the PIN field, not by its position among
        // the open dialogs.
        return (AlertDialog) TestEnv.dialogWith(R.id.itemEdtActivatePin);
    }

    /** The disclaimer that the launcher opens, answered with one of its buttons. */
    private void disclaimer(ActivityController<SplashActivity> controller, int button) {
        // The launcher starts the disclaimer for a result. Robolectric only records that intent,
        // so the test builds the disclaimer activity from it by hand.
        Intent disclaimer = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(DisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        // The button's result code is handed back to the launcher by hand. The pause and resume
        // that follow give the launcher the lifecycle steps it passes through on returning from
        // the disclaimer.
        shadowOf(controller.get()).receiveResult(disclaimer, shadowOf(activity).getResultCode(), null);
        controller.pause().resume();
    }

    private void accept(ActivityController<SplashActivity> controller) {
        disclaimer(controller, R.id.disclaimerButton);
    }

    private AlertDialog popupAfterAccept(Intent intent) throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        accept(controller);
        return pinPopup();
    }

    private void refused(AlertDialog popup) throws Exception {
        TextView message = popup.findViewById(R.id.messageQuery);
        assertTrue(TestEnv.waitFor(() -> message.getText().toString().contains("LICENZA NON DISPONIBILE")));
        // A refusal leaves the popup open.
        assertTrue(popup.isShowing());
    }

    private AlertDialog popupWithDeviceName() throws Exception {
        // A null intent means the launcher starts without an activation link.
        AlertDialog popup = popupAfterAccept(null);
        ((EditText) popup.findViewById(R.id.itemEdtNomeDispositivo)).setText("palm1");
        // Moves focus from the name field to the PIN field, as a user would after naming the
        // device.
        popup.findViewById(R.id.itemEdtActivatePin).requestFocus();
        return popup;
    }

    @Test
    public void firstRunShowsDisclaimerThenThePinPopup() throws Exception {
        AlertDialog popup = popupAfterAccept(null);
        Button confirm = popup.findViewById(R.id.confirmBtnActivatePin);
        // With no device name filled in, confirm stays disabled, and it is still disabled after a
        // PIN is typed. The tests that do send a PIN fill in the name first.
        assertFalse(confirm.isEnabled());
        ((EditText) popup.findViewById(R.id.itemEdtActivatePin)).setText("12345");
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void decliningTheDisclaimerClosesTheApp() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        disclaimer(controller, R.id.disclaimerCancelButton);
        // The cancel button of the disclaimer makes the launcher finish.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refusedPhonePermissionShowsTheErrorAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        accept(controller);
        SplashActivity splash = controller.get();
        // The launcher asks for the permission with request code 1. The denial is then delivered
        // by hand with that same code.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.error_phone_permission), shadowOf(error).getMessage().toString());
        // Pressing the error dialog's neutral button ends the launcher. The test polls because
        // isFinishing may not turn true at once.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(TestEnv.waitFor(splash::isFinishing));
    }

    @Test
    public void typedPinIsRefusedByTheLicenceServer() throws Exception {
        AlertDialog popup = popupWithDeviceName();
        ((EditText) popup.findViewById(R.id.itemEdtActivatePin)).setText("12345");
        popup.findViewById(R.id.confirmBtnActivatePin).performClick();
        refused(popup);
        // After a refusal, the popup also shows its back button.
        assertTrue(popup.findViewById(R.id.backButtonActivatePin).isShown());
    }

    @Test
    public void imeDoneSendsThePin() throws Exception {
        AlertDialog popup = popupWithDeviceName();
        EditText pin = popup.findViewById(R.id.itemEdtActivatePin);
        pin.setText("555");
        // IME Done on the PIN field sends the PIN the same way the confirm button does.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        refused(popup);
    }

    @Test
    public void demoButtonIsRefused() throws Exception {
        AlertDialog popup = popupAfterAccept(null);
        popup.findViewById(R.id.demoButtonActivatePin).performClick();
        refused(popup);
    }

    @Test
    public void pinReadByTheCodeScannerIsSent() throws Exception {
        AlertDialog popup = popupWithDeviceName();
        // setNextResult sets what the next camera scan reads. Pressing the barcode button starts
        // that scan, and the value read is sent as the PIN.
        GmsBarcodeScanning.setNextResult("777");
        popup.findViewById(R.id.btnBarcode).performClick();
        refused(popup);
    }

    @Test
    public void pinReadByTheHardwareScannerIsSent() throws Exception {
        AlertDialog popup = popupWithDeviceName();
        // A hardware scan taken while the popup is open is sent as the PIN.
        BarcodeReader.scan("888");
        refused(popup);
    }

    @Test
    public void activationLinkFillsThePin() throws Exception {
        AlertDialog popup = popupAfterAccept(new Intent(Intent.ACTION_VIEW, Uri.parse("htghub://activate?pin=999")));
        assertEquals("999", ((EditText) popup.findViewById(R.id.itemEdtActivatePin)).getText().toString());
    }

    /** A PIN, its configuration and device name stored by an earlier activation, as the start finds them. */
    private static void storedPin(String pin) {
        // Marking the disclaimer as accepted lets the start skip it. The PIN, its configuration
        // code and the device name go into PrefPin, where the start finds the earlier activation.
        RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.PREFS_NAME, 0).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.str_accepted), true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefPin", 0).edit().putString("mysharedpin", pin)
                .putString("mysharedcfgpin", "7").putString("mysharednamedispo", "PALM1").commit();
    }

    @Test
    public void storedPinIsSentAgainAtStartAndItsRefusalShown() throws Exception {
        storedPin("48213");
        // No disclaimer step is taken here: the stored acceptance skips it, and the stored PIN is
        // sent as soon as the activity starts.
        Robolectric.buildActivity(SplashActivity.class).setup();
        refused(pinPopup());
        // the PIN goes to the licence server, not into the log
        String log = TestEnv.todayLog();
        // The log has to name the PinRequest class but never contain the PIN digits. The log is
        // passed as the assertion message, so a failure prints it.
        assertTrue(log, log.contains("Class PinRequest") && !log.contains("48213"));
    }

    @Test
    public void storedPinAnsweredWithAnEmptyReplyOpensThePopupToSayIt() throws Exception {
        // A local server on a free port answers 200 with no body (length -1). Both web-service
        // addresses are pointed at it, so the stored PIN's request gets an empty reply and the
        // popup opens to report it.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        TestEnv.settings(data -> data.ws = data.ws2 = "http://127.0.0.1:" + empty.getAddress().getPort());
        storedPin("12345");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TextView message = pinPopup().findViewById(R.id.messageQuery);
        assertTrue(TestEnv.waitFor(() -> message.getText().toString().contains("Risposta vuota dal server")));
        empty.stop(0);
    }
}
