/*
 * Collects files from the app's image, files and logs folders into one static pending list and
 * uploads them over FTP on a background thread, one run at a time. scanAndEnqueueAll adds files
 * that are not yet listed and skips logs from earlier days that UploadTracker marks as sent.
 * flushAndSendAsync then uploads a snapshot, removes each file that succeeded or no longer exists,
 * and schedules itself again after 3 seconds while files remain. The static sending flag keeps
 * runs from overlapping, and a callback on the main thread receives the count of non-log files
 * sent.
 */
package it.htg.htghub.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.htg.htghub.utils.UploadTracker;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class FtpSessionBuffer {

    /**
     * Shared by the scan, the upload thread and countUserFilesPending; synchronizedList guards
     * single calls, but walking the list needs a lock on the list itself.
     */
    private static final List<File> pendingFiles = Collections.synchronizedList(new ArrayList<>());
    /**
     * True from the start of a run until its finally block; the upload thread and the delayed
     * retry check read and write it without the class lock.
     */
    private static boolean sending = false;
    private static long lastLogTime = 0;
    private static final long LOG_INTERVAL_MS = 60_000;

    public static synchronized int getPendingCount() {
        return pendingFiles.size();
    }

    public static synchronized void flushAndSendAsync(Context context) {
        flushAndSendAsync(context, "default", null);
    }

    /**
     * Returns at once, with a log line, if a run is active or the list is empty. A file whose
     * upload fails stays listed for the retry. The callback receives only the count of non-.LOG
     * files, so two images and one log sent gives 2, and it is skipped when that count is 0.
     */
    public static synchronized void flushAndSendAsync(Context context, String label, Consumer<Integer> callback) {
        if (sending) {
            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync → già in corso");
            return;
        }

        if (pendingFiles.isEmpty()) {
            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync → nessun file in coda");
            return;
        }

        sending = true;

        new Thread(() -> {

            long startTime = System.currentTimeMillis(); // ⏱️ TIMEOUT WATCHDOG
            int sentCount = 0;
            int userSentCount = 0;

            try {
                FtpUploader uploader = new FtpUploader(context, SettingsManager.getInstance(context).getFtps());
                // Copying lets the loop run while the scan adds files or uploads remove them;
                // files added in the meantime wait for the next run.
                List<File> snapshot = new ArrayList<>(pendingFiles);

                for (File file : snapshot) {
                    // A file deleted since it was queued can never be sent: it leaves the queue.
                    if (!file.exists()) {
                        pendingFiles.remove(file);
                        continue;
                    }
                    if (uploader.uploadSingleFile(file, context)) {
                        pendingFiles.remove(file);
                        Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync Upload completato: " + file.getName());

                        sentCount++;
                        // Only .LOG files go to UploadTracker, which scanAndEnqueueAll checks so
                        // that logs from earlier days are skipped on later scans.
                        if (!file.getName().endsWith(".LOG")) {
                            userSentCount++;
                        } else {
                            UploadTracker.markAsUploaded(context, file.getName());
                            Log.i("flushAndSendAsync", "Log inviato e marcato come upload: " + file.getName());
                            logThrottled(context, " - FtpSessionBuffer: metodo flushAndSendAsync Log inviato e marcato come upload: " + file.getName());
                        }
                    }
                }

                Log.i("FtpSessionBuffer", "flushAndSendAsync completato (" + label + "). File inviati: " + sentCount + " (user: " + userSentCount + ")");
                logThrottled(context, " - FtpSessionBuffer: metodo flushAndSendAsync completato (" + label + "). File inviati: " + sentCount + " (user: " + userSentCount + ")");
            } catch (Exception e) {
                Log.e("FtpSessionBuffer", "Errore flushAndSendAsync (" + label + "): " + e.getMessage(), e);
                logThrottled(context, " - FtpSessionBuffer: metodo flushAndSendAsync Errore (" + label + "): " + e.getMessage());
            } finally {

                // Cleared before the retry is posted, so the delayed check finds no run in
                // progress.
                sending = false;

                // notifiche UI solo se ci sono stati upload utenti
                if (userSentCount > 0 && callback != null) {
                    int finalUserSent = userSentCount;
                    new Handler(Looper.getMainLooper()).post(() -> callback.accept(finalUserSent));
                }

                // Retry automatico se ancora presenti file
                if (!pendingFiles.isEmpty()) {
                    // Each retry adds a prefix to the label, so default becomes retry-default and
                    // then retry-retry-default for as long as files remain.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!sending) {
                            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync rilancio automatico (retry-" + label + ")");
                            flushAndSendAsync(context, "retry-" + label, callback);
                        } else {
                            Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync skip retry perché in corso");
                        }
                    }, 3000); // ⏲️ ritardo di retry
                }

                // ⏱️ CONTROLLO FINALE PER SICUREZZA → forza sending=false se tempo scaduto
                if (System.currentTimeMillis() - startTime > 600_000) { // 10 minuti
                    // Runs when the whole upload took more than 600,000 ms, that is 10 minutes,
                    // and records the timeout in the log.
                    sending = false;
                    Utils.logError(context, " - FtpSessionBuffer: metodo flushAndSendAsync forzo reset sending=false (timeout)");
                }
            }
        }).start();
    }

    public static void clear() {
        pendingFiles.clear();
    }

    public static void scanAndEnqueueAll(Context context) {
        // Accoda i file delle cartelle image, files e logs;
        // i log dei giorni precedenti già inviati vengono saltati
        File[] folders = {
                getFilesFolder(context, "image"),
                getFilesFolder(context, "files"),
                getFilesFolder(context, "logs")
        };

        int count = 0;

        for (File folder : folders) {
            if (folder == null || !folder.exists()) continue;

            File[] files = folder.listFiles();
            if (files == null) continue;

            for (File file : files) {
                boolean isLog = file.getName().endsWith(".LOG");
                // The date string from getTodayDateLog is matched anywhere in the name, so today's
                // log is queued on every scan even after it has been sent.
                boolean isTodayLog = isLog && file.getName().contains(Utils.getTodayDateLog());

                if (isLog && !isTodayLog) {
                    // log di un giorno precedente: salta se già uploadato
                    if (UploadTracker.isUploaded(context, file.getName())) {
                        continue;
                    }
                }

                // isFile drops subfolders, and contains compares File paths, so a file already
                // queued is not added twice.
                if (file.isFile() && !pendingFiles.contains(file)) {
                    pendingFiles.add(file);
                    count++;
                }
            }
        }

        if (count > 0) {
            Utils.logError(context, " - FtpSessionBuffer: metodo scanAndEnqueueAll ha accodato: "
                    + count + " nuovi file. Totale in coda: " + pendingFiles.size());
        }
    }

    private static File getFilesFolder(Context context, String subdir) {
        // Folders sit under getFilesDir and are not created here; the caller skips a missing one.
        return new File(context.getFilesDir(), subdir);
    }

    public static int countUserFilesPending() {
        int count = 0;
        // The list's own lock keeps the upload thread's removals out while it is walked.
        synchronized (pendingFiles) {
            for (File file : pendingFiles) {
                if (!file.getName().endsWith(".LOG")) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void logThrottled(Context context, String logMessage) {
        long now = System.currentTimeMillis();
        // A message is written only if more than 60,000 ms have passed since the last written one,
        // and the others are dropped: calls at 0 s, 30 s and 61 s write the first and the third.
        if (now - lastLogTime > LOG_INTERVAL_MS) {
            Utils.logError(context, logMessage);
            lastLogTime = now;
        }
    }
}
