package it.htg.htghub;

public class Config {
    public static final int SPLASH_TIME_OUT = 2000;
    public static final int TASK_TIME_OUT = 1000; //milliseconds
    public static final String PREFS_NAME = "MyPrefsFiles";
    public static final boolean PLAY_NOTIFICATION_SOUND = true;
    public static final boolean SHOW_MESSAGE_DIALOG = true;

    public static final int MY_SOCKET_TIMEOUT_MS=5000;
    public static final int DEFAULT_MAX_RETRIES=1;
    /**
     * A multiplier of 1.0 makes Volley double the timeout on each retry.
     */
    public static final float DEFAULT_BACKOFF_MULT=1.0f;

    public static final int DEFAULT_TIMEOUT_ALARM=500;
    public static final int DEFAULT_TIMEOUT_MS=2500;

    /**
     * One minute, 60 * 1000 = 60000 ms.
     */
    public static final int APP_TIME_OUT = 60*1000; //millisecondi


    //LOG
    public static final long SAMPLING_PERIOD = 60 * 1000 * 5;  // Sampling period (in millisecond)

    //STATI APP
    public static final int STATE_IDLE = 0;
    /**
     * App states: 0 is idle and 1 is decode.
     */
    public static final int STATE_DECODE = 1;

    /**
     * Minimum scanning interval in milliseconds.
     */
    public static final int MIN_SCAN_INTERVAL_MS = 500;


}
