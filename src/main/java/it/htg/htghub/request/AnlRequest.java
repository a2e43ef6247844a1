/*
 * Builds a Volley GET request that calls shwl.aspx with the stored database, the getCmdanl command
 * and one caller value as params, then appends the str_tipo_xml suffix. buildRequest assembles the
 * URL in that order, records it through Utils.logError and returns the request. Nothing is sent
 * until the caller adds the request to a Volley queue, and the response body reaches the listener
 * as a String.
 */
package it.htg.htghub.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.htghub.R;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.EncodingUtils;
import it.htg.htghub.utils.Utils;

public class AnlRequest extends StringRequest {
    private static final String TAG = AnlRequest.class.getCanonicalName();

    public AnlRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static AnlRequest buildRequest(Context context, String domain, String value, Response.Listener<String> listener,
                                                      Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), EncodingUtils.safeEncode(settingsManager.getCmdanl()));

        // Here params holds only the encoded value, with no device id in front of it.
        url += String.format("&params=%s", EncodingUtils.safeEncode(value));

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class AnlRequest: metodo buildRequest show - " + settingsManager.getCmdanl() + " - URL - " + url);

        return new AnlRequest(url, listener, errorListener);
    }
}
