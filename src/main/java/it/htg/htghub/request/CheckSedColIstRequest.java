/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdcolist command on the stored
 * database. The params field is the device id followed by three caller values, each preceded by an
 * unencoded §. buildRequest logs the URL through Utils.logError and returns the request for the
 * caller to add to a queue.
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

public class CheckSedColIstRequest extends StringRequest {

    private static final String TAG = CheckSedColIstRequest.class.getSimpleName();

    public CheckSedColIstRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CheckSedColIstRequest buildRequest(Context context, String domain, String value, String value2, String value3 , Response.Listener<String> listener,
                                                     Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdcolist());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // For device id D1 and values S, C and I, if encoding leaves them unchanged, the params
        // field ends as D1§S§C§I. The field order follows the argument order.
        url += "§" + EncodingUtils.safeEncode(value) + "§" + EncodingUtils.safeEncode(value2) + "§" + EncodingUtils.safeEncode(value3);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CheckSedColIstRequest: metodo buildRequest show - " + settingsManager.getCmdcolist() + " - URL - " + url);

        return new CheckSedColIstRequest(url, listener, errorListener);
    }
}
