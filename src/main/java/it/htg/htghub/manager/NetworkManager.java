package it.htg.htghub.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import it.htg.htghub.interfaces.NetworkObserver;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.PictureUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Singleton holding the Volley queue, the network state observers and the FTP sends started from
 * the menus and the main screen.
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    private static NetworkManager instance;

    private final Context context;
    private final RequestQueue requestQueue;
    private final ConnectivityManager connectivityManager;
    private final List<NetworkObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Consumer<Integer> onPhotosSentListener;

    /**
     * Observers are always called on the main thread. A lost default network with another network
     * still connected counts as enabled.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            mainHandler.post(() -> notifyObservers(true));
        }

        @Override
        public void onLost(Network network) {
            mainHandler.post(() -> notifyObservers(isOnline()));
        }
    };

    private NetworkManager(Context context) {
        this.context = context.getApplicationContext();
        // HurlStack: HttpURLConnection, no org.apache.http
        requestQueue = Volley.newRequestQueue(this.context, new HurlStack());
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    /**
     * The tag lets the requests be told apart by the screen that queued them.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        DLog.d(TAG, "addToRequestQueue " + request.getUrl());
        requestQueue.add(request);
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the request never got an answer: no connection, network failure or timeout.
     * Server errors and malformed replies are not network problems.
     */
    public static boolean isNetworkProblem(VolleyError error) {
        return error instanceof NetworkError || error instanceof TimeoutError;
    }

    public boolean isAirplaneModeOn() {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void registerNetworkObserver(NetworkObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterNetworkObserver(NetworkObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers(boolean enabled) {
        for (NetworkObserver observer : observers) {
            if (enabled) {
                observer.onNetworkEnabled();
            } else {
                observer.onNetworkDisabled();
            }
        }
    }

    /**
     * Stops the queue and the network callback and drops the instance: the next getInstance builds
     * a new one.
     */
    public void destroy() {
        synchronized (NetworkManager.class) {
            requestQueue.stop();
            connectivityManager.unregisterNetworkCallback(networkCallback);
            observers.clear();
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Loads the image scaled down by a power of two so that it is still at least reqWidth x
     * reqHeight, e.g. 4000x3000 with 700x700 is read at 1/4 (1000x750).
     */
    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        return PictureUtils.getScaledBitmap(path, reqWidth, reqHeight);
    }

    /**
     * Called with the number of photos and files (not logs) sent by a batch started here.
     */
    public void setOnPhotosSentListener(Consumer<Integer> listener) {
        this.onPhotosSentListener = listener;
    }

    /**
     * Menu "send log": queues the waiting files, the logs included. The caller sends them with its
     * own flushAndSendAsync, whose callback shows the count: a send started here would hold
     * FtpSessionBuffer's sending flag and that call would be skipped.
     */
    public void triggerSendLogs() {
        FtpSessionBuffer.scanAndEnqueueAll(context);
    }

    /**
     * Main screen with images waiting: queues the files of image (and of files and logs) and sends
     * them by FTP on FtpSessionBuffer's own thread. When photos or files were sent, the screens are
     * told with the "ActionImageAvailable" broadcast and the listener gets the count.
     */
    public void scanAndSendImagesPHPftp() {
        FtpSessionBuffer.scanAndEnqueueAll(context);
        FtpSessionBuffer.flushAndSendAsync(context, "scanAndSendImagesPHPftp", count -> {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ActionImageAvailable"));
            if (onPhotosSentListener != null) {
                onPhotosSentListener.accept(count);
            }
        });
    }
}
