/*
 * Builds a Volley GET request to shwl.aspx that runs the getWschkentusc command on the stored
 * database. The params field is the device id followed by three caller values, each joined by an
 * unencoded §. buildRequest logs the finished URL through Utils.logError and returns the request
 * without sending it.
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

public class CHKENTUSCLineaRequest extends StringRequest {

    private static final String TAG = CHKENTUSCLineaRequest.class.getSimpleName();

    public CHKENTUSCLineaRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static CHKENTUSCLineaRequest buildRequest(Context context, String domain, String value, String value2, String value3 , Response.Listener<String> listener,
                                                  Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        // domain is joined into the format pattern itself rather than passed as an argument, so
        // any % inside it would be read by String.format as a specifier.
        String url = String.format(domain + "/shwl.aspx?database=%s&command=%s",
                settingsManager.getDb(), settingsManager.getWschkentusc());

        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // The values go into params in argument order, so swapping value, value2 or value3 at the
        // call site changes which field the server receives in each position.
        url += "§" + EncodingUtils.safeEncode(value) + "§" + EncodingUtils.safeEncode(value2) + "§" + EncodingUtils.safeEncode(value3);

        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class CHKENTUSCLineaRequest: metodo buildRequest show - " + settingsManager.getWschkentusc() + " - URL - " + url);

        return new CHKENTUSCLineaRequest(url, listener, errorListener);
    }
}
