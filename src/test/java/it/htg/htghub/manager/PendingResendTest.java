/*
 * Checks how queued operations are resent and pruned. Read confirmations, line entry/exit rows and
 * line closures are saved locally, written to the WebServiceStub, and then deleted or kept
 * according to the reply for each row. Each manager is taken through getInstance on the test
 * context. The writes finish asynchronously, so the tests either poll with TestEnv.waitFor or run
 * the main Looper by hand. The last test runs HubService on a 100 ms timer to show that resends
 * happen only while a network is active and stop once the service is destroyed.
 */
package it.htg.htghub.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import it.htg.htghub.TestEnv;
import it.htg.htghub.service.HubService;
import it.htg.htghub.stub.WebServiceStub;
import it.htg.htghub.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PendingResendTest {

    private WebServiceStub stub;
    private ConfermaLetturaManager reads;

    @Before
    public void setUp() throws Exception {
        stub = TestEnv.startStub();
        reads = ConfermaLetturaManager.getInstance(TestEnv.context());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void pending(String segnacollo, String rete) {
        // Every queued read shares the same fields except the parcel code and the last argument,
        // which the tests pass as the string "true" or "false".
        reads.saveConfermaLettura("10", Utils.getDatalinea(), segnacollo, "OPI0001", "BRD0000011",
                "1", "1", "1", "1", "000", "0", "", "1", "", rete);
    }

    @Test
    public void resendDeletesConfirmedAndCancelledReadsAndKeepsRefusedOnes() throws Exception {
        pending("0012345678901", "true");
        pending("0012345678921", "true");
        pending("0012345679999", "true");
        pending("0012345678902", "false");
        reads.write_confermaLettura();
        // Two of the four rows remain: 0012345679999, which the stub refuses, and 0012345678902,
        // which was queued with "false". Only 0012345678901 shows up among the stub's confirmed
        // reads, so the other deleted row was removed without being recorded as confirmed.
        assertTrue(TestEnv.waitFor(() -> reads.getRecordsCount() == 2));
        assertTrue(reads.findSegnacolloLetto("0012345679999"));
        assertTrue(reads.findSegnacolloLetto("0012345678902"));
        assertEquals(1, stub.confirmedReads().size());
        assertTrue(stub.confirmedReads().get(0).contains("|0012345678901|"));
    }

    /** Lets five resend periods pass: the read is still pending and nothing reached the stand-in. */
    private void stillPending(String segnacollo, int sent) throws InterruptedException {
        // 500 ms is five 100 ms timer periods. Idling the main looper then runs whatever the timer
        // posted before the checks are made.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reads.findSegnacolloLetto(segnacollo));
        assertEquals(sent, stub.confirmedReads().size());
    }

    @Test
    public void entryExitResendDeletesRowsTheServiceConfirmsAndKeepsRefusedOnes() throws Exception {
        ChkEntLineaManager entries = ChkEntLineaManager.getInstance(TestEnv.context());
        entries.saveChkEntLinea("0090000000011", "P1", "E", "true");
        entries.saveChkEntLinea("0090000000099", "P2", "E", "true");
        entries.write_chkentLinea();
        // findBordero gives 0 once the row the service confirmed has been deleted, and 1 for the
        // refused row, which is kept.
        assertTrue(TestEnv.waitFor(() -> entries.findBordero("0090000000011") == 0));
        assertEquals(1, entries.findBordero("0090000000099"));
    }

    @Test
    public void closureSavedForASedeWhileAnEarlierOneIsSentStaysPending() throws Exception {
        ChiudiLineaManager closures = ChiudiLineaManager.getInstance(TestEnv.context());
        closures.saveChiudiLinea("MIL", "ROSSI", "AB123CD", "S-1", "3", "050", "true");
        closures.write_chiudiLinea();
        // the main looper is left still, so the stand-in's OK is handled only after the new save
        for (int i = 0; i < 1000 && stub.closures().isEmpty(); i++) Thread.sleep(20);
        closures.saveChiudiLinea("MIL", "BIANCHI", "EF456GH", "S-2", "4", "100", "true");
        // Waits until the reply has posted work to the main looper and then runs it. This way the
        // reply for S-1 is handled after S-2 was saved for the same sede.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stub.closures().size());
        // The S-2 row for MIL is still there: it was never sent, and the reply to the earlier send
        // did not delete it.
        assertEquals(1, closures.findsedeDestinoCons("MIL"));
    }

    @Test
    public void hubServiceResendsEveryTmrWhileOnlineUntilStopped() throws Exception {
        TestEnv.settings(data -> data.tmr = "100");
        ConnectivityManager cm = TestEnv.context().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is removed before the service starts. The original info is kept so it can be
        // restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<HubService> service = Robolectric.buildService(HubService.class).create().startCommand(0, 0);
        pending("0012345678901", "true");
        stillPending("0012345678901", 0);

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network lets the next timer tick send the read, and the confirmed read is
        // then deleted.
        assertTrue(TestEnv.waitFor(() -> reads.getRecordsCount() == 0 && stub.confirmedReads().size() == 1));

        service.destroy();
        // After destroy, a new read stays queued and the stub's confirmed count stays at 1.
        pending("0012345678902", "true");
        stillPending("0012345678902", 1);
    }
}
