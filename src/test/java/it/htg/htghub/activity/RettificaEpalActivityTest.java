/*
 * Drives the EPAL adjustment screen under Robolectric against a WebServiceStub that is started
 * before each test and stopped after it. Each test builds the activity with the operation-title
 * extra. It then feeds a parcel code, either typed and sent with IME Done or passed through
 * BarcodeReader.scan as a hardware scan. The lookup and the update finish asynchronously, so every
 * result on screen is awaited with TestEnv.waitFor instead of being asserted at once.
 */
package it.htg.htghub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.aidc.BarcodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.htg.htghub.R;
import it.htg.htghub.TestEnv;
import it.htg.htghub.stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class RettificaEpalActivityTest {

    private WebServiceStub stub;
    private RettificaEpalActivity activity;
    private TextView message;

    @Before
    public void setUp() throws Exception {
        stub = TestEnv.startStub();
        Intent intent = new Intent(TestEnv.context(), RettificaEpalActivity.class)
                .putExtra(HTGHubActivity.TITOLO_OPERAZIONE_EXTRA, TestEnv.context().getString(R.string.titolo_operazione_rettifica_epal));
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found before any code is entered.
        activity = Robolectric.buildActivity(RettificaEpalActivity.class, intent).setup().get();
        message = activity.findViewById(R.id.messageQuery);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void typedParcelShowsShipmentAndNewEpalCountIsStored() throws Exception {
        EditText code = activity.findViewById(R.id.epalCode);
        code.setText("0012345678901");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView committente = activity.findViewById(R.id.committente);
        // The shipment fields fill in only once the stub has answered the lookup. epalSped then
        // holds the 2 EPAL that the stub's record gives this parcel.
        assertTrue(TestEnv.waitFor(() -> committente.getText().toString().contains("ROSSI TRASPORTI SRL")));
        assertEquals("2", ((TextView) activity.findViewById(R.id.epalSped)).getText().toString());

        // a cleared count counts as 0
        EditText count = activity.findViewById(R.id.epalMod);
        String shown = count.getText().toString();
        count.setText("");
        activity.findViewById(R.id.reduceEpal).performClick();
        assertEquals("0", count.getText().toString());
        // The shown value is put back, so add raises it by one and confirm sends 3. The reply text
        // names both the old count (2) and the new count (3).
        count.setText(shown);
        activity.findViewById(R.id.addEpal).performClick();
        activity.findViewById(R.id.btn_epalConfirm).performClick();
        assertTrue(TestEnv.waitFor(() -> message.getText().toString().contains("AGGIORNATI DA 2 A 3")));
        // The stub's stored count for the parcel proves that 3 reached the server, not only that a
        // message was shown.
        assertEquals("3", stub.epalCount("0012345678901"));
        // After a confirmed update the data panel is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.datiContainer).getVisibility());
    }

    @Test
    public void scannedUnknownParcelShowsTheRefusal() throws Exception {
        // BarcodeReader.scan hands the code to the screen as a hardware read would. The stub
        // refuses this code, and the screen shows the refusal text with the code in it while the
        // data panel stays hidden.
        BarcodeReader.scan("0012345679999");
        assertTrue(TestEnv.waitFor(() -> message.getText().toString().contains("Collo 0012345679999 rifiutato: COLLO 0012345679999 SCONOSCIUTO")));
        assertEquals(View.GONE, activity.findViewById(R.id.datiContainer).getVisibility());
    }
}
