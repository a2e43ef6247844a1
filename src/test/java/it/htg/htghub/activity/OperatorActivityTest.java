/*
 * Exercises the reading screen OperatorActivity and the screens around it with Robolectric, a web
 * service stub per test and native graphics mode for the photo bitmaps. Helpers open the main
 * screen and wait for its ANL list, start a reading from the entrata button with an operator code,
 * and query the confermalettura table directly to see what a read stored. The anomaly helpers open
 * AnomalieActivity and one of its child screens from a read, let the test fill the child, then
 * pass each finished screen's result to its parent: from the child to anomalie, then to the
 * reading. Other tests cover scans, refusals, photos and the operation each main button starts.
 */
package it.htg.htghub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.honeywell.aidc.BarcodeReader;

import java.io.File;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import it.htg.htghub.R;
import it.htg.htghub.TestEnv;
import it.htg.htghub.db.HtgHubDbHelper;
import it.htg.htghub.manager.BordereauManager;
import it.htg.htghub.manager.ConfermaLetturaManager;
import it.htg.htghub.stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OperatorActivityTest {

    /**
     * The parcel code most tests read; row() looks it up by segnacollo.
     */
    private static final String COLLO = "0012345678901";
    private WebServiceStub stub;
    private Context ctx;
    /**
     * Set by operator(), so a test can later pause and resume the reading screen.
     */
    private ActivityController<OperatorActivity> opController;
    /**
     * The anomaly child's controller, kept so takePhotoWhileRecreated can recreate it and
     * anomaly() can then fetch the current instance.
     */
    private ActivityController<? extends Activity> child;

    @Before
    public void setUp() throws Exception {
        stub = TestEnv.startStub();
        ctx = TestEnv.context();
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
    }

    /** The main screen, its buttons wired once the ANL table is loaded. */
    private HTGHubActivity main() throws Exception {
        HTGHubActivity main = Robolectric.buildActivity(HTGHubActivity.class).setup().get();
        // If the list never appears, assertTrue fails the test instead of letting it press buttons
        // that are not yet wired.
        assertTrue(TestEnv.waitFor(() -> BordereauManager.getInstance().getAnlList() != null));
        return main;
    }

    /** The screen as the entrata button starts it, the operator typed. */
    private OperatorActivity operator(String code) throws Exception {
        HTGHubActivity main = main();
        main.findViewById(R.id.entrata_btn).performClick();
        // The reading is built from the intent the entrata button started, so that intent's extras
        // set the title checked next.
        opController = Robolectric.buildActivity(OperatorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        OperatorActivity op = opController.get();
        assertEquals("Entrata", text(op, R.id.titoloperazione));
        type(op.findViewById(R.id.operatorCode), code);
        // Waits for either outcome of the code check: colloCode enabled for an accepted operator,
        // or a message in operatorLetture for a refused one.
        assertTrue(TestEnv.waitFor(() -> op.findViewById(R.id.colloCode).isEnabled() || !text(op, R.id.operatorLetture).isEmpty()));
        return op;
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // Done is the action the operator and parcel fields respond to in these tests.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The columns of the parcel's read joined by "|", null without a read. */
    private String row(String collo, String columns) {
        // The parcel code is a bound argument, but columns is pasted into the SQL text, so callers
        // pass only column names.
        try (Cursor c = HtgHubDbHelper.getInstance(ctx).getReadableDatabase().rawQuery(
                "SELECT " + columns + " FROM confermalettura WHERE segnacollo=?", new String[]{collo})) {
            // An empty result gives null, which the first test uses to see the row deleted after
            // sending.
            if (!c.moveToFirst()) return null;
            // For the columns operationcode,operatorcode,result,rete a stored read comes back as
            // ENL|OPI0001|OK|false.
            StringBuilder sb = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) sb.append('|').append(c.getString(i));
            return sb.toString();
        }
    }

    @Test
    public void scannedParcelIsSavedThenSentAtTheEndAndItsRowDeleted() throws Exception {
        OperatorActivity op = operator("OP01");
        // A simulated hardware scan reaches the open reading, which stores the row with rete false
        // before anything is sent.
        BarcodeReader.scan(COLLO);
        assertEquals("ENL|OPI0001|OK|false", row(COLLO, "operationcode,operatorcode,result,rete"));
        assertTrue(text(op, R.id.operatorLetture).contains("1"));
        // Fine finishes the screen at once, while sending comes later, so the wait covers both the
        // stub getting one read and the row being deleted.
        op.findViewById(R.id.operatorFineButton).performClick();
        assertTrue(op.isFinishing());
        assertTrue(TestEnv.waitFor(() -> stub.confirmedReads().size() == 1 && row(COLLO, "rete") == null));
        // The pattern allows one or more | on each side of OK and expects a 14-digit field after
        // ENL.
        assertTrue(stub.confirmedReads().get(0).matches("HTGDEV0001\\|ENL\\|\\d{14}\\|" + COLLO + "\\|OPI0001\\|+OK\\|+"));
    }

    @Test
    public void disabledOperatorIsRefusedAndTheFieldCleared() throws Exception {
        // OP99 is expected to be refused as NON ABILITATO, with the code cleared and colloCode
        // kept disabled.
        OperatorActivity op = operator("OP99");
        assertTrue(text(op, R.id.operatorLetture).contains("NON ABILITATO"));
        assertEquals("", text(op, R.id.operatorCode));
        assertFalse(op.findViewById(R.id.colloCode).isEnabled());
    }

    @Test
    public void parcelReadTwiceIsRefused() throws Exception {
        OperatorActivity op = operator("OP01");
        type(op.findViewById(R.id.colloCode), COLLO);
        // The second identical read is refused with già letto, and only one record remains.
        type(op.findViewById(R.id.colloCode), COLLO);
        assertTrue(text(op, R.id.operatorLetture).contains("già letto"));
        assertEquals(1, ConfermaLetturaManager.getInstance(ctx).getRecordsCount());
    }

    /** Reads COLLO and opens the anomaly screen behind AnomalieActivity's button. */
    private Activity[] anomalyScreen(int button) throws Exception {
        OperatorActivity op = operator("OP01");
        type(op.findViewById(R.id.colloCode), COLLO);
        op.findViewById(R.id.operatorAnomalieButton).performClick();
        // Anomalie is started for a result, which anomaly() later hands back to the reading.
        Intent toAnomalie = shadowOf(op).getNextStartedActivityForResult().intent;
        AnomalieActivity anomalie = Robolectric.buildActivity(AnomalieActivity.class, toAnomalie).setup().get();
        anomalie.findViewById(button).performClick();
        Intent toChild = shadowOf(anomalie).getNextStartedActivityForResult().intent;
        // The child class comes from the started intent's component, so one helper serves the
        // peso, volume and anomalia buttons.
        child = Robolectric.buildActivity(Class.forName(toChild.getComponent().getClassName())
                .asSubclass(Activity.class), toChild).setup();
        // Index 0 is the reading, 1 is anomalie and 2 is the child; anomaly() walks this array
        // from 2 down.
        return new Activity[]{op, anomalie, child.get()};
    }

    /** Fills the anomaly screen, then hands its result back up to OperatorActivity. */
    private void anomaly(int button, Consumer<Activity> fill) throws Exception {
        Activity[] s = anomalyScreen(button);
        fill.accept(s[2]);
        // Fetched again because the fill step may recreate the child, as the volume test does, and
        // only the current instance is the one that finishes.
        s[2] = child.get();
        // At i = 2 the child's result goes to anomalie, and at i = 1 anomalie's result goes to the
        // reading; each screen must already be finishing.
        for (int i = 2; i > 0; i--) {
            assertTrue(s[i].isFinishing());
            shadowOf(s[i - 1]).receiveResult(s[i].getIntent(), shadowOf(s[i]).getResultCode(), shadowOf(s[i]).getResultIntent());
        }
    }

    @Test
    public void weightAnomalyIsSavedIntoTheRead() throws Exception {
        anomaly(R.id.peso_btn, peso -> {
            EditText weight = peso.findViewById(R.id.pesotexte);
            weight.setText("1");
            weight.setText("");
            // Typing a value and then clearing it must leave the weight field editable.
            assertTrue(weight.isEnabled());
            weight.setText("12.5");
            TestEnv.takePhoto(peso);
            peso.findViewById(R.id.buttonAvantiPeso).performClick();
        });
        // With weight 12.5 the read also stores colloidentici 1.
        assertEquals("12.5|1", row(COLLO, "peso,colloidentici"));
    }

    @Test
    public void volumeAnomalyIsSavedIntoTheRead() throws Exception {
        anomaly(R.id.volume_btn, vol -> {
            ((EditText) vol.findViewById(R.id.lung_test)).setText("120");
            ((EditText) vol.findViewById(R.id.larg_test)).setText("80");
            ((EditText) vol.findViewById(R.id.alt_test)).setText("60");
            TestEnv.takePhoto(vol);
            // the host recreates the screen while its camera takes the second photo: both are kept
            Activity again = TestEnv.takePhotoWhileRecreated(child);
            // After the recreation the photo list still shows two entries.
            assertEquals(2, ((ListView) again.findViewById(R.id.photoList)).getAdapter().getCount());
            again.findViewById(R.id.buttonAvantiVolume).performClick();
        });
        assertEquals("120|80|60", row(COLLO, "lunghezza,larghezza,altezza"));
    }

    @Test
    public void codedAnomalyIsSavedIntoTheRead() throws Exception {
        anomaly(R.id.anomalia_btn, anl -> {
            ((Spinner) anl.findViewById(R.id.anomaliaSpinner)).setSelection(2);
            // Idling lets the spinner's selection callback run before the photo and the Avanti
            // button.
            shadowOf(Looper.getMainLooper()).idle();
            TestEnv.takePhoto(anl);
            // a long press on a photo is handled, so the item click doesn't open the viewer too
            ListView list = anl.findViewById(R.id.photoList);
            assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
            anl.findViewById(R.id.buttonAvantiAnomalia).performClick();
        });
        // Spinner position 2 is stored as anomalia 002.
        assertEquals("002", row(COLLO, "anomalia"));
    }

    @Test
    public void scansReachTheReadingAgainOnceAnAnomalyScreenIsClosed() throws Exception {
        operator("OP01");
        // another scanning screen opens over the reading and is closed again
        opController.pause();
        ActivityController<PesoActivity> peso = Robolectric.buildActivity(PesoActivity.class).setup();
        peso.pause();
        opController.resume();
        // PesoActivity is torn down only after the reading has resumed, so its teardown must not
        // take the scans away from the reading.
        peso.stop().destroy();
        BarcodeReader.scan("0012345678902");
        assertEquals("ENL", row("0012345678902", "operationcode"));
    }

    @Test
    public void photoIsTakenListedOpenedFullSizeAndDeletedOnLongPress() throws Exception {
        Activity peso = anomalyScreen(R.id.peso_btn)[2];
        ((EditText) peso.findViewById(R.id.pesotexte)).setText("3");
        TestEnv.takePhoto(peso);
        ListView list = peso.findViewById(R.id.photoList);
        // populateItems lays out the list's rows, so getChildAt(0) returns a real item view.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        View item = list.getChildAt(0);
        // Photo names start with the anomaly code and the parcel.
        assertTrue(((TextView) item.findViewById(R.id.photoName)).getText().toString().startsWith("PES_" + COLLO + "_"));
        assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.photoIcon)).getDrawable()).getBitmap());

        // An item click starts ViewFotoActivity with the file path in the Uri extra, which is used
        // below to check the deletion.
        list.performItemClick(item, 0, 0);
        Intent view = shadowOf(peso).getNextStartedActivity();
        ViewFotoActivity foto = Robolectric.buildActivity(ViewFotoActivity.class, view).setup().get();
        // The zoomed bitmap is expected to be 40 pixels wide.
        assertEquals(40, ((BitmapDrawable) ((ImageView) foto.findViewById(R.id.viewPhotoZoom)).getDrawable()).getBitmap().getWidth());

        // A long press asks for confirmation; the positive button, then idling, removes both the
        // list item and the file.
        list.getOnItemLongClickListener().onItemLongClick(list, item, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertFalse(new File(view.getStringExtra("Uri")).exists());
    }

    /** The operation a button starts OperatorActivity with: code|risultato|title. */
    private static String started(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(OperatorActivity.class.getName(), i.getComponent().getClassName());
        // A missing extra is printed as null, which the Ritiro fattori case expects.
        return i.getStringExtra("codiceoperazione") + "|" + i.getStringExtra("risultato") + "|" + i.getStringExtra("titoloperazione");
    }

    @Test
    public void mainScreenButtonsOpenTheirScreensAndStartTheReadingWithTheirOperation() throws Exception {
        // With chkprepplt on, the uscita screen is expected to show pallet_misto_btn.
        TestEnv.settings(data -> data.chkprepplt = true);
        HTGHubActivity main = main();
        assertEquals("INV|OK|Inventario", started(main, R.id.inventario_btn));
        assertEquals("ENL|OK|Entrata", started(main, R.id.entrata_btn));

        main.findViewById(R.id.uscita_btn).performClick();
        Intent toUscita = shadowOf(main).getNextStartedActivity();
        assertEquals("USL|OK|Uscita linea", started(Robolectric.buildActivity(UscitaActivity.class, toUscita).setup().get(), R.id.uscita_linea_btn));
        // A second uscita screen is built, so pallet_misto_btn is checked and clicked on a screen
        // whose queue of started activities is empty.
        Activity uscita = Robolectric.buildActivity(UscitaActivity.class, toUscita).setup().get();
        assertTrue(uscita.findViewById(R.id.pallet_misto_btn).isShown());
        assertEquals("UPM|OK|Uscita pallet misto", started(uscita, R.id.pallet_misto_btn));

        main.findViewById(R.id.certificazione_btn).performClick();
        Activity cert = Robolectric.buildActivity(CertificazioneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Ritiro fattori starts the reading with no risultato extra.
        assertEquals("RFA|null|Ritiro fattori", started(cert, R.id.ritiro_fattori_btn));

        main.findViewById(R.id.rettificaEpal_btn).performClick();
        // Rettifica EPAL opens its own screen instead of the reading.
        assertEquals(RettificaEpalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
