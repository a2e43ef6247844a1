/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdAssoGate command on the stored
 * database. The params field is the encoded device id, an unencoded §, and the encoded caller
 * value. buildRequest then appends the str_tipo_xml suffix, logs the URL through Utils.logError
 * and returns the request, which is sent only once the caller enqueues it.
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

public class CheckGteRequest extends StringRequest {

    private static final String TAG = CheckGteRequest.class.getSimpleName();

    public CheckGteRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CheckGteRequest buildRequest(Context context, String domain, String value, Response.Listener<String> listener,
                                               Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdAssoGate());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // For device id D1 and value G7, if encoding leaves them unchanged, this gives
        // params=D1§G7.
        url += "§" + EncodingUtils.safeEncode(value);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CheckGteRequest: metodo buildRequest show - " + settingsManager.getCmdAssoGate() + " - URL - " + url);

        return new CheckGteRequest(url, listener, errorListener);
    }
}
