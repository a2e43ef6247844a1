/*
 * Queues photo upload jobs in one process-wide instance and passes them to a single background
 * thread, which is started when the instance is built. enqueueFoto wraps the values into a FotoJob
 * and adds it without blocking, and the worker takes jobs in arrival order and hands each one to
 * sendPhotoJob.
 */
package it.htg.htghub.manager;

import android.content.Context;
import android.util.Log;

import it.htg.htghub.utils.FotoJob;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FotoSenderQueue {

    private static FotoSenderQueue instance;
    private final Context appContext;
    private final BlockingQueue<FotoJob> jobQueue = new LinkedBlockingQueue<>();

    private FotoSenderQueue(Context context) {
        // Only the application Context is kept, so the long-lived singleton holds no Activity.
        this.appContext = context.getApplicationContext();
        startWorker();
    }

    public static synchronized FotoSenderQueue getInstance(Context context) {
        if (instance == null) {
            instance = new FotoSenderQueue(context);
        }
        return instance;
    }

    public void enqueueFoto(String segnacollo, String path, File file) {
        FotoJob job = new FotoJob(segnacollo, path, file);
        // offer on a LinkedBlockingQueue built without a capacity does not block, so its boolean
        // result is ignored.
        jobQueue.offer(job);
    }

    private void startWorker() {
        new Thread(() -> {
            while (true) {
                try {
                    FotoJob job = jobQueue.take(); // bloccante
                    sendPhotoJob(job);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes back to take, so the thread
                    // keeps running.
                    Log.e("FotoSenderQueue", "Worker interrupted: " + e.getMessage());
                }
            }
        }).start();
    }

    private void sendPhotoJob(FotoJob job) {
    }
}
