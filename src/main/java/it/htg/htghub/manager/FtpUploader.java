package it.htg.htghub.manager;

import android.content.Context;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import it.htg.htghub.Constants;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * One FTP session per file: connect, login, store into the remote folder, disconnect. Files ending
 * in .LOG go to the log server and folder, every other file to the data ones.
 */
public class FtpUploader {

    private static final String TAG = "FtpUploader";

    private final boolean ftps;

    /**
     * The settings are read at each upload from the Context given to uploadSingleFile.
     */
    public FtpUploader(Context context, boolean ftps) {
        this.ftps = ftps;
    }

    /**
     * Returns true only when the server confirms the store. A sent non-log file is deleted, so the
     * next scan of its folder does not queue it again; a sent log is kept (FtpSessionBuffer marks it
     * in UploadTracker).
     */
    public boolean uploadSingleFile(File file, Context ctx) {
        SettingsManager sets = SettingsManager.getInstance(ctx);
        boolean isLog = file.getName().endsWith(Constants.FILE_EXTENSION_LOG);
        String host = isLog ? sets.getFtpiplog() : sets.getFtpip();
        String user = isLog ? sets.getFtpusrlog() : sets.getFtplogin();
        String pwd = isLog ? sets.getFtppwdlog() : sets.getFtppwd();
        String remoteDir = isLog ? sets.getFtpremotelog() : sets.getFtpremotedir();
        int timeout = Integer.parseInt(sets.getTimeoutsock());

        FTPClient ftp = ftps ? new FTPSClient() : new FTPClient();
        ftp.setConnectTimeout(timeout);
        ftp.setDefaultTimeout(timeout);
        try {
            ftp.connect(host, sets.getFtpport());
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                Utils.logError(ctx, " - FtpUploader: metodo uploadSingleFile connessione rifiutata da " + host + ": " + ftp.getReplyString());
                return false;
            }
            if (!ftp.login(user, pwd)) {
                Utils.logError(ctx, " - FtpUploader: metodo uploadSingleFile login fallito su " + host + " utente " + user);
                return false;
            }
            if (ftps) {
                ((FTPSClient) ftp).execPBSZ(0);
                ((FTPSClient) ftp).execPROT("P");
            }
            if ("passive".equalsIgnoreCase(sets.getFtpmode())) {
                ftp.enterLocalPassiveMode();
            } else {
                ftp.enterLocalActiveMode();
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            if (!ftp.changeWorkingDirectory(remoteDir)) {
                Utils.logError(ctx, " - FtpUploader: metodo uploadSingleFile cartella remota non trovata: " + remoteDir);
                return false;
            }

            boolean stored;
            try (InputStream in = new FileInputStream(file)) {
                stored = ftp.storeFile(file.getName(), in);
            }
            if (!stored) {
                Utils.logError(ctx, " - FtpUploader: metodo uploadSingleFile upload fallito " + file.getName() + ": " + ftp.getReplyString());
                return false;
            }
            DLog.d(TAG, "uploadSingleFile OK " + file.getName() + " -> " + host + remoteDir);
            if (!isLog && !file.delete()) {
                Utils.logError(ctx, " - FtpUploader: metodo uploadSingleFile file inviato ma non cancellato: " + file.getName());
            }
            return true;
        } catch (Exception e) {
            Utils.logError(ctx, " - FtpUploader: metodo uploadSingleFile errore " + file.getName() + ": " + e.getMessage());
            return false;
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.logout();
                } catch (Exception e) {
                    DLog.e(TAG, "logout " + e.getMessage());
                }
                try {
                    ftp.disconnect();
                } catch (Exception e) {
                    DLog.e(TAG, "disconnect " + e.getMessage());
                }
            }
        }
    }
}
