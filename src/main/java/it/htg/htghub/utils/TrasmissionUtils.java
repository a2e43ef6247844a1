package it.htg.htghub.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import it.htg.htghub.R;
import it.htg.htghub.activity.BaseActivity;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.request.TrasmissionInitRequest;

/**
 * Check of the device matricola at the start of a transmission.
 */
public class TrasmissionUtils {

    /**
     * Sends TrasmissionInitRequest to ws, and on error once to ws2; the second error goes to
     * errorListener. The loading dialog is shown here and closed by the caller's listeners.
     */
    public static void doTrasmissionInitRequest(final BaseActivity activity, final String tag,
                                                final Response.Listener<String> listener,
                                                final Response.ErrorListener errorListener) {
        final SettingsManager sets = SettingsManager.getInstance(activity.getApplicationContext());
        final String matricola = Utils.getDeviceId(activity);
        final int timeout = Integer.parseInt(sets.getTimeoutsock());

        TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(activity, sets.getWs(), matricola,
                listener,
                error -> {
                    DLog.e(tag, "doTrasmissionInitRequest onErrorResponse error " + error);
                    TrasmissionInitRequest request2 = TrasmissionInitRequest.buildRequest(activity.getApplicationContext(),
                            sets.getWs2(), matricola, listener, errorListener);
                    request2.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
                    NetworkManager.getInstance(activity.getApplicationContext()).addToRequestQueue(request2, tag);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        activity.showStandardProgressDialog(activity.getString(R.string.login_loading));
        NetworkManager.getInstance(activity.getApplicationContext()).addToRequestQueue(request, tag);
    }
}
