/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdVisSchSPE command on the stored
 * database. The params field is the device id followed by two caller values. buildRequest logs the
 * URL through Utils.logError and returns the request, which does nothing until enqueued.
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

public class CheckSpeRequest extends StringRequest {

    private static final String TAG = CheckSpeRequest.class.getSimpleName();

    public CheckSpeRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CheckSpeRequest buildRequest(Context context, String domain, String value, String value2 , Response.Listener<String> listener,
                                               Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdVisSchSPE());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // Each value is encoded separately and the § separators are not, so D1, A and B give
        // D1§A§B when encoding leaves them unchanged.
        url += "§" + EncodingUtils.safeEncode(value) + "§" + EncodingUtils.safeEncode(value2);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CheckSpeRequest: metodo buildRequest show - " + settingsManager.getCmdVisSchSPE() + " - URL - " + url);

        return new CheckSpeRequest(url, listener, errorListener);
    }
}
