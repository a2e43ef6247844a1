/*
 * Drives the line screens through Robolectric against a web service stub that each test starts
 * fresh and stops afterwards. The tests close a line from the uscita screen, open arrivo and
 * partenza from certificazione, record an arrivo linea with door and load, pick a hub and date,
 * and check refusals and offline saving. The helpers fill and arrivo type the form fields and
 * return the live screen. folder lists the files the app wrote under its files directory, and
 * popupText reads the newest message dialog. Each test then checks what the stub received, which
 * files were written and which records the managers still hold.
 */
package it.htg.htghub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.htg.htghub.R;
import it.htg.htghub.TestEnv;
import it.htg.htghub.manager.ArrivoLineaManager;
import it.htg.htghub.manager.ChiudiLineaManager;
import it.htg.htghub.stub.WebServiceStub;

/** Chiudi linea, arrivo / partenza linea, arrivo linea with door and load, hub and date before uscita. */
@RunWith(RobolectricTestRunner.class)
public class LineeTest {

    /**
     * Replaced in every setUp, so closures() and arrivals() only hold what the current test sent.
     */
    private WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        stub = TestEnv.startStub();
    }

    @After
    public void tearDown() {
        // Runs after each test, passing or failing, so the next setUp can start its own stub.
        stub.stop();
    }

    /**
     * Used by the tests that press send without taking a photo: they clear chkfoto first, while
     * the other send tests take a photo.
     */
    private static void photosOff() {
        TestEnv.settings(data -> data.chkfoto = false);
    }

    /**
     * The two extras set the screen's title and operation code; the same ChiudiLineaActivity
     * serves CHL, ARL and PAL, as the second test shows.
     */
    private static Intent line(String titolo, String codice) {
        return new Intent(TestEnv.context(), ChiudiLineaActivity.class)
                .putExtra("titolooperazione", titolo).putExtra("codiceoperazione", codice);
    }

    /** Types the closure as a user would; the plate is left with a tap on the next field, not Next. */
    private static ActivityController<ChiudiLineaActivity> fill(Intent intent, String sede) throws Exception {
        // setup() takes the screen through create, start and resume, so its views exist before
        // anything is typed.
        ActivityController<ChiudiLineaActivity> controller = Robolectric.buildActivity(ChiudiLineaActivity.class, intent).setup();
        ChiudiLineaActivity activity = controller.get();
        // ids and values are parallel arrays: value i is typed into field i, so both must keep the
        // same length and order.
        int[] ids = {R.id.sedeDestino, R.id.autista, R.id.targa, R.id.sigillo, R.id.porta};
        String[] values = {sede, "ROSSI", "AB123CD", "S-42", "3"};
        for (int i = 0; i < ids.length; i++) {
            EditText field = activity.findViewById(ids[i]);
            field.setText(values[i]);
            // Every field except targa gets a Next action, yet the plate must still reach the
            // saved closure, where the first test expects AB123CD.
            if (ids[i] != R.id.targa) {
                field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
            }
        }
        ((Spinner) activity.findViewById(R.id.caricoChooser)).setSelection(5);
        // The condition is always true, so the result is ignored; the call is made only for what
        // waitFor does before it checks.
        TestEnv.waitFor(() -> true);
        return controller;
    }

    /** Opens arrivo linea for the bordereau and types the door; load is the spinner position. */
    private static ArrivoLineaActivity arrivo(String bordero, String door, int load) throws Exception {
        // rigacollo carries the bordereau code; the arrivo test expects it back unchanged in the
        // result intent.
        Intent intent = new Intent(TestEnv.context(), ArrivoLineaActivity.class).putExtra("rigacollo", bordero)
                .putExtra("titolooperazione", "Arrivo linea").putExtra("codiceoperazione", "ARL");
        ArrivoLineaActivity activity = Robolectric.buildActivity(ArrivoLineaActivity.class, intent).setup().get();
        EditText porta = activity.findViewById(R.id.porta);
        porta.setText(door);
        // The door is the only typed field here, so it is confirmed with Done rather than Next.
        porta.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((Spinner) activity.findViewById(R.id.caricoChooser)).setSelection(load);
        TestEnv.waitFor(() -> true);
        return activity;
    }

    private static String[] folder(String name) {
        String[] files = new File(TestEnv.context().getFilesDir(), name).list();
        // File.list gives null when the directory doesn't exist; an empty array lets the tests
        // check lengths without a null check.
        return files == null ? new String[0] : files;
    }

    /** Text of the newest message popup, "" while none is shown (a progress dialog may be newer). */
    private static String popupText() {
        // Only dialogs that contain R.id.info count as message popups, and the loop checks them
        // from the end of the list backwards.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView info = shown.get(i).findViewById(R.id.info);
            if (info != null) {
                return info.getText().toString();
            }
        }
        return "";
    }

    @Test
    public void chiudiLineaFromUscitaIsRecordedWithItsPhotoAndCsv() throws Exception {
        UscitaActivity uscita = Robolectric.buildActivity(UscitaActivity.class).setup().get();
        // The closure intent is taken from what the uscita button started, so the title checked
        // next comes from that button's extras.
        uscita.findViewById(R.id.chiudi_linea_btn).performClick();
        ActivityController<ChiudiLineaActivity> line = fill(shadowOf(uscita).getNextStartedActivity(), "MIL");
        assertEquals("Chiudi linea", line.get().getTitle().toString());
        // the host recreates the screen while its camera is open: the photo is kept
        ChiudiLineaActivity activity = (ChiudiLineaActivity) TestEnv.takePhotoWhileRecreated(line);
        activity.findViewById(R.id.sendButton).performClick();

        assertTrue(TestEnv.waitFor(activity::isFinishing));
        // The typed fields appear in form order, MIL, ROSSI, AB123CD, S-42 and 3, followed by 050
        // for spinner position 5.
        assertEquals(List.of("HTGDEV0001|MIL|ROSSI|AB123CD|S-42|3|050"), stub.closures());
        String[] images = folder("image");
        // Exactly one image is expected, and its name starts with the operation code and the sede.
        assertTrue(Arrays.toString(images), images.length == 1 && images[0].startsWith("CHL_MIL_"));
        String[] csv = folder("files");
        assertEquals(1, csv.length);
        assertTrue(csv[0], csv[0].contains("CHL_") && csv[0].endsWith(".CSV"));
        String row = new String(Files.readAllBytes(new File(TestEnv.context().getFilesDir(), "files/" + csv[0]).toPath()));
        // The CSV row keeps fewer fields than the stub's row and ends with the sede and the same
        // 050 load.
        assertTrue(row, row.startsWith("HTGDEV0001;") && row.trim().endsWith(";MIL;050"));
    }

    @Test
    public void arrivoAndPartenzaLineaOpenTheLineScreenWithTheirTitleAndCode() throws Exception {
        // Both buttons are expected to open the line screen with their own operation code, and its
        // title view shows the title extra each one sets.
        CertificazioneActivity cert = Robolectric.buildActivity(CertificazioneActivity.class).setup().get();
        cert.findViewById(R.id.arrivo_linea_btn).performClick();
        Intent arrivo = shadowOf(cert).getNextStartedActivity();
        assertEquals("ARL", arrivo.getStringExtra("codiceoperazione"));
        ChiudiLineaActivity screen = Robolectric.buildActivity(ChiudiLineaActivity.class, arrivo).setup().get();
        assertEquals("Arrivo linea", ((TextView) screen.findViewById(R.id.titoloperazione)).getText().toString());

        // A new certificazione screen is built for the second button, so its queue of started
        // activities holds only the partenza intent.
        cert = Robolectric.buildActivity(CertificazioneActivity.class).setup().get();
        cert.findViewById(R.id.partenza_linea_btn).performClick();
        Intent partenza = shadowOf(cert).getNextStartedActivity();
        assertEquals("PAL", partenza.getStringExtra("codiceoperazione"));
        screen = Robolectric.buildActivity(ChiudiLineaActivity.class, partenza).setup().get();
        assertEquals("Partenza linea", ((TextView) screen.findViewById(R.id.titoloperazione)).getText().toString());
    }

    @Test
    public void arrivoLineaWithDoorAndLoadIsRecordedAndReturnedToItsCaller() throws Exception {
        // Door P7 and spinner position 3; the stub row and the CSV both expect the load as 030.
        ArrivoLineaActivity activity = arrivo("0090000000011", "P7", 3);
        TestEnv.takePhoto(activity);
        activity.findViewById(R.id.sendButton).performClick();

        assertTrue(TestEnv.waitFor(activity::isFinishing));
        assertEquals(List.of("HTGDEV0001|0090000000011|P7|030"), stub.arrivals());
        // The caller gets RESULT_OK, with the door and the bordereau echoed back in porta_extra
        // and rigacollo.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("P7", shadowOf(activity).getResultIntent().getStringExtra("porta_extra"));
        assertEquals("0090000000011", shadowOf(activity).getResultIntent().getStringExtra("rigacollo"));
        assertTrue(Arrays.toString(folder("image")), folder("image")[0].startsWith("ARL_0090000000011_"));
        String[] csv = folder("files");
        // Here the CSV name starts with PLM_ARL_, unlike the CHL_ name a closure gets.
        assertTrue(Arrays.toString(csv), csv.length == 1 && csv[0].startsWith("PLM_ARL_") && csv[0].endsWith(".CSV"));
        String row = new String(Files.readAllBytes(new File(TestEnv.context().getFilesDir(), "files/" + csv[0]).toPath()));
        // The row holds the fixed prefix, a date as two, two and four digits, a time, the
        // bordereau and the load; the door has no column.
        assertTrue(row, row.matches("HTGDEV0001;\\d\\d/\\d\\d/\\d{4};\\d\\d:\\d\\d:\\d\\d;0090000000011;030\\s*"));
    }

    @Test
    public void hubAndDeliveryDateGoToOperatorActivity() {
        Intent intent = new Intent(TestEnv.context(), UscitaDateHubActivity.class)
                .putExtra("codiceoperazione", "USL").putExtra("titoloperazione", "Uscita linea");
        UscitaDateHubActivity activity = Robolectric.buildActivity(UscitaDateHubActivity.class, intent).setup().get();
        EditText hub = activity.findViewById(R.id.hubCode);
        hub.setText("X");
        hub.setText("");
        // Typing a value and then clearing it must leave the hub field enabled.
        assertTrue("an emptied hub field can still be typed in", hub.isEnabled());

        activity.findViewById(R.id.dateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 0, so 2026, 0, 15 is expected to reach the next screen as
        // dataodierna 15012026: day, month, then year.
        picker.updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback run before the hub is typed.
        shadowOf(Looper.getMainLooper()).idle();
        // Lowercase torino is sent with Done, and the test expects codicehub TOR in the started
        // intent.
        hub.setText("torino");
        hub.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperatorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TOR", next.getStringExtra("codicehub"));
        assertEquals("15012026", next.getStringExtra("dataodierna"));
        assertEquals("USL", next.getStringExtra("codiceoperazione"));
        // The hub screen finishes itself once OperatorActivity has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoActivityShowsItsLayout() {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only checks that setup inflates a LinearLayout as the root of the content view.
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }

    @Test
    public void unknownSedeAndUnknownBordereauAreRefusedOnTheOpenScreenAndTheirRowDropped() throws Exception {
        // A refused send must keep the screen open, turn sedeDestino red and leave no stored
        // closure.
        photosOff();
        ChiudiLineaActivity closure = fill(line("Chiudi linea", "CHL"), "NAP").get();
        closure.findViewById(R.id.sendButton).performClick();
        assertTrue(TestEnv.waitFor(() -> popupText().contains("CODICE SEDE NON RICONOSCIUTO")));
        assertTrue(TestEnv.dialogWith(R.id.info).isShowing());
        assertFalse(closure.isFinishing());
        assertEquals(Color.RED, ((EditText) closure.findViewById(R.id.sedeDestino)).getCurrentTextColor());
        assertEquals(0, ChiudiLineaManager.getInstance(TestEnv.context()).getRecordsCount());

        // Bordereau 0090000000099 is expected to be refused, while 0090000000011 in the arrivo
        // test is accepted.
        ArrivoLineaActivity arrivo = arrivo("0090000000099", "P1", 2);
        arrivo.findViewById(R.id.sendButton).performClick();
        assertTrue(TestEnv.waitFor(() -> popupText().contains("BORDERO NON TROVATO")));
        assertFalse(arrivo.isFinishing());
        assertEquals(0, ArrivoLineaManager.getInstance(TestEnv.context()).getRecordsCount());
        // Neither refusal leaves anything in the stub's records.
        assertTrue(stub.closures().isEmpty() && stub.arrivals().isEmpty());
    }

    @Test
    public void closureSavedOfflineIsSentByThreadChiudiLineaWhenOnline() throws Exception {
        photosOff();
        ConnectivityManager cm = TestEnv.context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the send stores the closure instead of calling the stub; the
        // current network info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(line("Chiudi linea", "CHL"), "ROM").get().findViewById(R.id.sendButton).performClick();
        ChiudiLineaManager manager = ChiudiLineaManager.getInstance(TestEnv.context());
        assertEquals(1, manager.getRecordsCount());
        assertTrue(stub.closures().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Calling write_chiudiLinea directly sends the stored closure, and the record count
        // reaches 0 once it has been sent.
        manager.write_chiudiLinea();
        assertTrue(TestEnv.waitFor(() -> manager.getRecordsCount() == 0));
        // The row sent later matches the one an online send gives, with ROM as the sede.
        assertEquals(List.of("HTGDEV0001|ROM|ROSSI|AB123CD|S-42|3|050"), stub.closures());
    }
}
