/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdanl command, the same setting
 * AnlRequest uses, on the stored database. The difference is that params here is the device id
 * followed by § and the encoded value. buildRequest logs the URL through Utils.logError and
 * returns the request for the caller to enqueue.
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

public class CheckOpeMagRequest extends StringRequest {
    private static final String TAG = CheckOpeMagRequest.class.getSimpleName();

    public CheckOpeMagRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CheckOpeMagRequest buildRequest(Context context, String domain, String value, Response.Listener<String> listener,
                                                  Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        // Unlike AnlRequest, the command name is placed into the URL without passing through
        // safeEncode.
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdanl());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        url += "§" + EncodingUtils.safeEncode(value);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CheckOpeMagRequest: metodo buildRequest show - " + settingsManager.getCmdanl() + " - URL - " + url);

        return new CheckOpeMagRequest(url, listener, errorListener);
    }
}
