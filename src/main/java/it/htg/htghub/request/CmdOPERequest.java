/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdope command on the stored database.
 * The params field is the device id followed by § and one caller value. buildRequest appends the
 * str_tipo_xml suffix, logs the URL through Utils.logError and returns the request. The request is
 * sent only after the caller adds it to a queue.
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

public class CmdOPERequest extends StringRequest {

    private static final String TAG = CmdOPERequest.class.getSimpleName();

    public CmdOPERequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CmdOPERequest buildRequest(Context context, String domain, String value, Response.Listener<String> listener,
                                               Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdope());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // For device id D1 and value O, if encoding leaves them unchanged, this gives params=D1§O.
        url += "§" + EncodingUtils.safeEncode(value);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CmdOPERequest: metodo buildRequest show - " + settingsManager.getCmdope() + " - URL - " + url);

        return new CmdOPERequest(url, listener, errorListener);
    }
}
