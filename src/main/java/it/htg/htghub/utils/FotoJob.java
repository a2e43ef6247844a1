package it.htg.htghub.utils;

import java.io.File;

/**
 * One photo waiting in FotoSenderQueue: the parcel it belongs to, its path and its file.
 */
public class FotoJob {

    private final String segnacollo;
    private final String path;
    private final File file;

    public FotoJob(String segnacollo, String path, File file) {
        this.segnacollo = segnacollo;
        this.path = path;
        this.file = file;
    }
}
