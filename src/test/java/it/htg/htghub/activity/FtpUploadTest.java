/*
 * Checks the app's FTP uploads end to end. Each test starts WebServiceStub with the settings aimed
 * at it, plus an FtpTestServer on a free port rooted at a fresh temporary folder. It then writes
 * files into the app's files, image or logs folder and compares the bytes that arrive under
 * upload/ or logs/ of that root. Sends run asynchronously through FtpSessionBuffer, so tests poll
 * with TestEnv.waitFor. tearDown also waits for the sending flag to drop before stopping the
 * servers.
 */
package it.htg.htghub.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.htg.htghub.FtpTestServer;
import it.htg.htghub.R;
import it.htg.htghub.TestEnv;
import it.htg.htghub.manager.FtpSessionBuffer;
import it.htg.htghub.stub.WebServiceStub;
import it.htg.htghub.utils.UploadTracker;
import it.htg.htghub.utils.Utils;

/** FTP uploads from the main screen to an in-process Apache FtpServer. */
@RunWith(RobolectricTestRunner.class)
public class FtpUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context ctx;
    private WebServiceStub stub;
    private FtpTestServer ftp;

    @Before
    public void setUp() throws Exception {
        stub = TestEnv.startStub();
        ctx = TestEnv.context();
        ftp = new FtpTestServer(0, tmp.newFolder());
        // The server was built with port 0, so ftp.port is the port actually bound; "htg" is the
        // password FtpTestServer gives user htg.
        ftpSettings(ftp.port, "htg");
    }

    @After
    public void tearDown() throws Exception {
        // Fails the test if a batch is still sending after 20 seconds, rather than stopping the
        // FTP server under a running batch.
        assertTrue(TestEnv.waitFor(() -> !TestEnv.ftpSending()));
        ftp.stop();
        stub.stop();
    }

    private void ftpSettings(int port, String pwd) {
        TestEnv.settings(data -> {
            data.ftpport = port;
            data.ftppwd = pwd;
        });
    }

    /** Moves the main looper's clock on, so FtpSessionBuffer's 3 s retries run, until the condition holds. */
    private static boolean retryUntil(BooleanSupplier condition) throws InterruptedException {
        // TestEnv.waitFor only runs tasks that are already due. Moving the clock one second per
        // poll brings a retry delayed three seconds due by the third poll.
        return TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    private HTGHubActivity start() throws Exception {
        HTGHubActivity activity = Robolectric.buildActivity(HTGHubActivity.class).setup().get();
        // The entry button gets its listener only after the screen's startup has finished, so
        // tests start from a settled screen.
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.entrata_btn).hasOnClickListeners()));
        return activity;
    }

    private File write(String folder, String name, byte[] bytes) throws IOException {
        File file = new File(Utils.getFilesFolder(ctx, folder), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private byte[] remote(String path) throws IOException {
        return Files.readAllBytes(new File(ftp.root, path).toPath());
    }

    private static byte[] binary() {
        // Values run 0, 31, 62, … and wrap mod 256; for example, i = 9 gives 279, stored as 23.
        // Since 31 is odd, every byte value occurs, including CR and LF, so any text-mode
        // conversion during transfer would break assertArrayEquals.
        byte[] bytes = new byte[70_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    private void ftpMenuOk(HTGHubActivity activity, String message) {
        shadowOf(activity).clickMenuItem(R.id.settingsFtp);
        // The confirmation names how many files wait; the positive button starts the send.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ftpMenuSendsEveryWaitingFileUnchangedAndCountsThem() throws Exception {
        HTGHubActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.settingsFtp);
        // With nothing waiting, the menu shows only a toast and no confirmation dialog.
        assertEquals("Nessun file da inviare", TestEnv.toast());

        byte[] csv1 = "0012345678901;OP01;01/02/2024\r\n0012345678902;OP01;01/02/2024\r\n".getBytes();
        byte[] csv2 = "0090000000011;MIL\n".getBytes();
        byte[] jpg = binary();
        File local = write("files", "PLM_ARR_01022024100000.CSV", csv1);
        write("files", "PLM_CHI_01022024100500.CSV", csv2);
        write("image", "0012345678901_01022024101000.JPG", jpg);
        // The three files are the two CSVs in files plus the JPG in image.
        ftpMenuOk(activity, "3 file da inviare. Inviare ora?");

        assertTrue(TestEnv.waitFor(() -> TestEnv.toast().equals("3 file inviati")));
        assertArrayEquals(csv1, remote("upload/PLM_ARR_01022024100000.CSV"));
        assertArrayEquals(csv2, remote("upload/PLM_CHI_01022024100500.CSV"));
        assertArrayEquals(jpg, remote("upload/0012345678901_01022024101000.JPG"));
        // A sent CSV is deleted locally, and the image count drops to zero once the photo is sent.
        assertFalse(local.exists());
        assertEquals(0, activity.numeroFotoNelDispositivo());
    }

    @Test
    public void sendLogMenuSendsLogsThroughTheLogSettingsOnceExceptTodays() throws Exception {
        HTGHubActivity activity = start();
        String today = "LOGPLM_" + Utils.getTodayDateLog() + ".LOG";
        byte[] old = "01/01/2024 08:00:00 - old\n".getBytes();
        File oldLog = write("logs", "LOGPLM_01012024.LOG", old);
        write("files", "PLM_ARR_01022024100000.CSV", "x\n".getBytes());
        assertTrue(activity.settingsLog.isVisible());

        shadowOf(activity).clickMenuItem(R.id.settingsLog);
        // Today's log also arrives under logs/, yet the toast counts only the old log.
        assertTrue(TestEnv.waitFor(() -> TestEnv.toast().equals("1 file inviato")));
        // The toast can come before UploadTracker records the file and before the batch ends, so
        // both are awaited before the server folder is read.
        assertTrue(TestEnv.waitFor(() -> UploadTracker.isUploaded(ctx, oldLog.getName()) && !TestEnv.ftpSending()));
        assertArrayEquals(old, remote("logs/LOGPLM_01012024.LOG"));
        assertTrue(new File(ftp.root, "logs/" + today).exists());
        assertFalse(new File(ftp.root, "upload/" + today).exists());
        // Unlike the CSV and JPG of the first test, a sent log stays on the device.
        assertTrue(oldLog.exists());

        new File(ftp.root, "logs/LOGPLM_01012024.LOG").delete();
        new File(ftp.root, "logs/" + today).delete();
        // On the second send, today's log goes again, but the old one, already marked by
        // UploadTracker, is skipped.
        shadowOf(activity).clickMenuItem(R.id.settingsLog);
        assertTrue(TestEnv.waitFor(() -> new File(ftp.root, "logs/" + today).exists()));
        assertTrue(TestEnv.waitFor(() -> !TestEnv.ftpSending()));
        assertFalse(new File(ftp.root, "logs/LOGPLM_01012024.LOG").exists());
    }

    @Test
    public void mainScreenStartSendsWaitingImagesAndHidesTheImageItem() throws Exception {
        byte[] jpg = binary();
        write("image", "0012345678901_01022024101000.JPG", jpg);
        // the start's send fails (closed port), so the item is up before FtpSessionBuffer's retry sends
        ftpSettings(TestEnv.closedPort(), "htg");
        HTGHubActivity activity = Robolectric.buildActivity(HTGHubActivity.class).setup().get();
        assertTrue(TestEnv.waitFor(() -> TestEnv.todayLog().contains("errore 0012345678901_01022024101000.JPG") && !TestEnv.ftpSending()));
        assertTrue(activity.settingsCheckImage.isVisible());

        ftpSettings(ftp.port, "htg");
        // With the real port restored, a retry of FtpSessionBuffer succeeds and the image item
        // hides once nothing waits.
        assertTrue(retryUntil(() -> !activity.settingsCheckImage.isVisible()));
        assertArrayEquals(jpg, remote("upload/0012345678901_01022024101000.JPG"));
    }

    @Test
    public void wrongPasswordReportsFailureAndLeavesTheFileQueued() throws Exception {
        HTGHubActivity activity = start();
        byte[] csv = "0012345678901;OP01\n".getBytes();
        File local = write("files", "PLM_ARR_01022024100000.CSV", csv);
        File sent = new File(ftp.root, "upload/" + local.getName());

        ftpSettings(ftp.port, "wrong");
        ftpMenuOk(activity, "1 file da inviare. Inviare ora?");
        assertTrue(TestEnv.waitFor(() -> !TestEnv.ftpSending()));
        assertTrue(TestEnv.todayLog().contains("login fallito su 127.0.0.1 utente htg"));
        // FtpTestServer accepts only "htg" for user htg, so login fails and the CSV stays pending,
        // local, and absent from the server.
        assertEquals(1, FtpSessionBuffer.countUserFilesPending());
        assertTrue(local.exists());
        assertFalse(sent.exists());
    }

    @Test
    public void aQueuedFileDeletedBeforeItsSendLeavesTheQueue() throws Exception {
        File photo = write("image", "0012345678901_01022024101000.JPG", binary());
        // The photo is queued, then deleted before the flush. The missing file is dropped from the
        // queue instead of staying pending.
        FtpSessionBuffer.scanAndEnqueueAll(ctx);
        assertTrue(photo.delete());
        FtpSessionBuffer.flushAndSendAsync(ctx);
        assertTrue(TestEnv.waitFor(() -> !TestEnv.ftpSending()));
        assertEquals(0, FtpSessionBuffer.getPendingCount());
    }
}
