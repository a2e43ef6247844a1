/*
 * Builds a Volley GET request to shwl.aspx that runs the getCmdbrddst command on the stored
 * database. It sends the most fields of any builder here: the device id and six caller values.
 * buildRequest joins them with §, appends the str_tipo_xml suffix, logs the URL through
 * Utils.logError and returns the request for the caller to enqueue.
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

public class ChiudiLineaRequest extends StringRequest {

    private static final String TAG = ChiudiLineaRequest.class.getSimpleName();

    public ChiudiLineaRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ChiudiLineaRequest buildRequest(Context context, String domain, String value, String value2, String value3 ,
                                                  String value4, String value5, String value6, Response.Listener<String> listener,
                                                  Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getCmdbrddst());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // The six values are placed strictly in parameter order, value through value6. Each field
        // is encoded separately while every § stays unencoded, so device id D1 with values 1 to 6,
        // if encoding leaves them unchanged, gives D1§1§2§3§4§5§6.
        url += "§" + EncodingUtils.safeEncode(value) + "§" + EncodingUtils.safeEncode(value2)
                + "§" + EncodingUtils.safeEncode(value3) + "§" + EncodingUtils.safeEncode(value4)
                + "§" + EncodingUtils.safeEncode(value5)+ "§" + EncodingUtils.safeEncode(value6);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class ChiudiLineaRequest: metodo buildRequest show - " + settingsManager.getCmdbrddst() + " - URL - " + url);

        return new ChiudiLineaRequest(url, listener, errorListener);
    }
}
