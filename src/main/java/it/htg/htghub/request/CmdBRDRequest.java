/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdbrd command with the device id and
 * two caller values. The URL has the same shape as the one CheckOpeRequest builds, which sends a
 * single value. buildRequest logs the URL through Utils.logError and returns the request for the
 * caller to enqueue.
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

public class CmdBRDRequest extends StringRequest {

    private static final String TAG = CmdBRDRequest.class.getSimpleName();

    public CmdBRDRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CmdBRDRequest buildRequest(Context context, String domain, String value, String value2,
                                                      Response.Listener<String> listener,
                                                      Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdbrd());

        // The whole params value is built first. For device id D1 and values A and B, if encoding
        // leaves them unchanged, it becomes D1§A§B.
        String param = EncodingUtils.safeEncode(Utils.getDeviceId(context))+
                "§" + EncodingUtils.safeEncode(value) +
                "§" + EncodingUtils.safeEncode(value2);
        // param is passed as a format argument, not as part of the pattern, so a % inside it is
        // inserted literally.
        url += String.format("&params=%s", param);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CmdBRDRequest: metodo buildRequest show - " + settingsManager.getCmdbrd() + " - URL - " + url);

        return new CmdBRDRequest(url, listener, errorListener);
    }
}
