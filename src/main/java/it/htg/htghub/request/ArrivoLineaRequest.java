/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdbrdarr command against the stored
 * database. The params field carries four fields: the device id, then three caller values.
 * buildRequest assembles the URL, logs it through Utils.logError and returns the request. The
 * constructor only passes the URL to StringRequest and logs it, so the caller must still enqueue
 * the request.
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

public class ArrivoLineaRequest extends StringRequest {

    private static final String TAG = ArrivoLineaRequest.class.getSimpleName();

    public ArrivoLineaRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ArrivoLineaRequest buildRequest(Context context, String domain, String value, String value2, String value3 , Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdbrdarr());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // Each value is encoded on its own while the § separators are appended unencoded, so they
        // stay between the fields. For example, device id D1 and values A, B and C, if encoding
        // leaves them unchanged, give params=D1§A§B§C.
        url += "§" + EncodingUtils.safeEncode(value) + "§" + EncodingUtils.safeEncode(value2) + "§" + EncodingUtils.safeEncode(value3);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class ArrivoLineaRequest: metodo buildRequest show - " + settingsManager.getCmdbrdarr() + " - URL - " + url);

        return new ArrivoLineaRequest(url, listener, errorListener);
    }
}
