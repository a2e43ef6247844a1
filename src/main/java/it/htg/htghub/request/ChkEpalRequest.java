/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdREPA command on the stored
 * database. The params field is the device id followed by § and one caller value. buildRequest
 * appends the str_tipo_xml suffix, logs the URL through Utils.logError and returns the request
 * unsent.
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

public class ChkEpalRequest extends StringRequest {

    private static final String TAG = ChkEpalRequest.class.getSimpleName();

    public ChkEpalRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ChkEpalRequest buildRequest(Context context, String domain, String value, Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);


        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(),settingsManager.getCmdREPA());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));
        // The value goes after an unencoded §, so for device id D1 and value P, if encoding leaves
        // them unchanged, params is D1§P.
        url += "§" + EncodingUtils.safeEncode(value);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class ChkEpalRequest: metodo buildRequest show - " + settingsManager.getCmdREPA() + " - URL - " + url);

        return new ChkEpalRequest(url, listener, errorListener);
    }
}
