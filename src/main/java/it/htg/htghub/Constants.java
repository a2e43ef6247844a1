/*
 * Shared constants for the app: the log tag, notification ids, pieces from which server request
 * URLs are built, folder names and file prefixes and extensions for photos, data and log files,
 * preference keys and LED blink timings. It also holds a static BarcodeReader slot that any class
 * can read through getBarcodeObject.
 */
package it.htg.htghub;

import com.honeywell.aidc.BarcodeReader;

/**
 * urls of HTGAPI
 */
public class Constants {

    /** LOG **/
    public static final String LOG_TAG  = "HTG";

    /** NOTIFICATION ID **/
    public static final int MSG_NOTIFICATION_ID = 1;
    public static final int UPLOADING_NOTIFICATION_ID = 2;

    /** URLs **/
    public static final String URL_CONCAT = "§";
    public static final String URL_ACCESSORIES_CONCAT = "_";
    public static final String URL_PROTOCOL = "http://";
    public static final String URL_PROTOCOLS = "https://";
    /**
     * Two placeholders, filled with the database and then the command, so String.format(URL, "db",
     * "cmd") gives "/shwl.aspx?database=db&command=cmd". URL_PARAMS is appended after it when the
     * command has parameters.
     */
    public static final String URL = "/shwl.aspx?database=%s&command=%s";
    public static final String URL_PARAMS = "&params=%s";
    public static final String URL_PHP = "https://api.example/importFoto_temp.php";
    public static final String PHP_EXTENSION = ".php";

    /** PATHS **/
    public static final String FILE_FOLDER = "files";
    public static final String FILE_FOLDER_LOG = "logs";
    public static final String IMAGE_FOLDER = "image";
    /**
     * A subfolder of IMAGE_FOLDER, written as a relative path.
     */
    public static final String IMAGE_TMP_FOLDER = "image/tmp";

    public static final String IMAGE_EXTENSION = ".jpg";
    public static final String FILE_EXTENSION = ".TXT";
    public static final String FILE_EXTENSION_TMP = ".TMP";
    public static final String FILE_EXTENSION_CSV = ".CSV";
    public static final String FILE_PREFIX_VOL = "VOL_";
    public static final String FILE_PREFIX_PES = "PES_";
    public static final String FILE_PREFIX = "PLM_"; //identificativo PALM
    public static final String FILE_PREFIXLOG = "LOGPLM_"; //identificativo PALM
    public static final String FILE_EXTENSION_LOG = ".LOG";

    /** PREFERENCES **/
    public static final String PREF_HTGHUB = "PrefHTGHub";

    public static final String PREF_PIN = "PrefPin";
    public static final String PREF_PHOTO_INDEX = "PrefPhotoIndex";
    public static final String PREF_PHOTO_INDEXF = "PrefPhotoIndexf";
    public static final String PREF_COLLO_INDEX = "PrefColloIndex";

    public static final int LED_ON_MS = 500;
    public static final int LED_OFF_MS = 300;

    /**
     * Returns whatever was last assigned to the public static field below, which is null until
     * some code assigns it.
     */
    public static BarcodeReader getBarcodeObject() {
        return barcodeReader;
    }
    public static BarcodeReader barcodeReader;
}
