package it.htg.htghub.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import it.htg.htghub.Constants;
import it.htg.htghub.R;
import it.htg.htghub.interfaces.OnChecksListener;
import it.htg.htghub.manager.NetworkManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Key in Constants.PREF_HTGHUB of the id made up when the device has no ANDROID_ID.
     */
    private static final String PREF_DEVICE_ID = "PrefDeviceId";

    /** dd/MM/yyyy: the date shown to the user and written in the CSV rows. */
    private static final String FORMAT_DATE = "dd/MM/yyyy";
    private static final String FORMAT_TIME = "HH:mm:ss";
    private static final String FORMAT_TIMESTAMP = FORMAT_DATE + " " + FORMAT_TIME;
    /** Digits only, because these two end up in file names. */
    private static final String FORMAT_DATE_LOG = "ddMMyyyy";
    private static final String FORMAT_DATALINEA = "ddMMyyyyHHmmss";

    private static final Object LOG_LOCK = new Object();

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ITALY).format(date);
    }

    /** Now as dd/MM/yyyy HH:mm:ss. */
    public static String getCurrentTimestamp() {
        return format(FORMAT_TIMESTAMP, new Date());
    }

    /** Today as dd/MM/yyyy. */
    public static String getTodayDate() {
        return format(FORMAT_DATE, new Date());
    }

    /** Today as ddMMyyyy, the date part of the day's log file name. */
    public static String getTodayDateLog() {
        return format(FORMAT_DATE_LOG, new Date());
    }

    /** Now as HH:mm:ss. */
    public static String getCurrentTime() {
        return format(FORMAT_TIME, new Date());
    }

    /** Now as ddMMyyyyHHmmss, used in photo and CSV file names. */
    public static String getDatalinea() {
        return format(FORMAT_DATALINEA, new Date());
    }

    /**
     * Today when it is Monday to Friday, otherwise the Friday before, as dd/MM/yyyy (the format of
     * getTodayDate, which callers compare it with).
     */
    public static String getLastWorkingDay() {
        Calendar cal = Calendar.getInstance();
        while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        return format(FORMAT_DATE, cal.getTime());
    }

    /**
     * Name of a new CSV file: FILE_PREFIX + prefix + getDatalinea() + ".CSV", for example
     * "PLM_ARR_" gives "PLM_ARR_01022024153000.CSV".
     */
    public static String getFileNameCsv(String prefix) {
        return Constants.FILE_PREFIX + prefix + getDatalinea() + Constants.FILE_EXTENSION_CSV;
    }

    /**
     * Folder name ("files", "image", "logs") under the app's internal files dir, created when
     * missing. It is the same place FtpSessionBuffer scans for uploads, and on the same storage as
     * the cache dir the photos are renamed from.
     */
    public static File getFilesFolder(Context context, String name) {
        File folder = new File(context.getFilesDir(), name);
        if (!folder.exists() && !folder.mkdirs()) {
            DLog.e(TAG, "getFilesFolder mkdirs failed " + folder.getAbsolutePath());
        }
        return folder;
    }

    /**
     * Appends "timestamp message" to today's log file, logs/LOGPLM_ddMMyyyy.LOG, and sends the
     * message to DLog too. Writes from different threads are serialized.
     */
    public static void logError(Context context, String message) {
        DLog.e(TAG, message);
        File logFile = new File(getFilesFolder(context, Constants.FILE_FOLDER_LOG),
                Constants.FILE_PREFIXLOG + getTodayDateLog() + Constants.FILE_EXTENSION_LOG);
        synchronized (LOG_LOCK) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(getCurrentTimestamp() + " " + message + System.getProperty("line.separator"));
            } catch (IOException e) {
                DLog.e(TAG, "logError " + e.getMessage());
            }
        }
    }

    /**
     * The device id ("matricola"): Settings.Secure.ANDROID_ID in upper case. When the device
     * gives none, a random 16-hex-digit id is made once and kept in Constants.PREF_HTGHUB, so the
     * value stays the same across calls and restarts.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id.toUpperCase(Locale.ROOT);
        }
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_HTGHUB, Context.MODE_PRIVATE);
        id = pref.getString(PREF_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
            pref.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * True for "1", "true", "SI" or "S" in any case, surrounding blanks ignored. Anything else,
     * null included, is false.
     */
    public static boolean parseBool(String value) {
        if (value == null) return false;
        String v = value.trim();
        return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("SI") || v.equalsIgnoreCase("S");
    }

    /**
     * Same toast as BaseActivity.showCustomToast: R.layout.toast_custom with the message, on the
     * ARGB color given (not a resource id), LENGTH_LONG.
     */
    public static void showCustomToast(Context context, String message, int color) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        TextView textView = layout.findViewById(R.id.toast_message);
        textView.setText(message);
        layout.setBackgroundColor(color);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /** Opens the system wireless and network settings. */
    public static void startNetworkSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /** Opens the system airplane-mode settings. */
    public static void startAirplaneSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    /** versionName of the installed package, "" when it cannot be read. */
    public static String VersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(TAG, "VersionName " + e.getMessage());
            return "";
        }
    }

    /**
     * True when a PIN, a configuration id and a device name are all stored, so the PIN can be sent
     * again to the licence server without asking the user. Blank values count as missing. A
     * configuration id of "0" (set by "change configuration") is a value: the server answers it
     * with the list of configurations to choose from.
     */
    public static boolean checkPin(String pin, String cfgPin, String nomeDispositivo) {
        return !isBlank(pin) && !isBlank(cfgPin) && !isBlank(nomeDispositivo);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Start-up checks: the network must be available. When it is, onChecksOK runs at once.
     * Otherwise onChecksKO gets a dialog (not shown yet) with KO_NETWORK: OK runs the checks
     * again; Settings opens the airplane-mode or network settings and runs the checks again, so
     * a new dialog is waiting when the user comes back still offline.
     */
    public static void performChecks(final Activity activity, final OnChecksListener listener) {
        NetworkManager networkManager = NetworkManager.getInstance(activity.getApplicationContext());
        if (networkManager.isOnline()) {
            listener.onChecksOK();
            return;
        }
        final boolean airplane = networkManager.isAirplaneModeOn();
        logError(activity.getApplicationContext(), " - Utils: metodo performChecks rete non disponibile, modalita' aereo: " + airplane);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setMessage(R.string.login_network_error);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> performChecks(activity, listener));
        builder.setNegativeButton(R.string.settings, (dialog, which) -> {
            if (airplane) {
                startAirplaneSettings(activity);
            } else {
                startNetworkSettings(activity);
            }
            performChecks(activity, listener);
        });
        listener.onChecksKO(builder.create(), OnChecksListener.KO_NETWORK);
    }
}
