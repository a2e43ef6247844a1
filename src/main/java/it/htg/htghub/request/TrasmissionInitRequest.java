/*
 * Builds a Volley GET request that runs a matricola check on the shwl.aspx endpoint before a
 * transmission. buildRequest combines the database configured in SettingsManager with a command
 * name fixed in string resources. It then adds the device id and matricola as params plus the XML
 * suffix, logs the URL and returns the request.
 */
package it.htg.htghub.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.htghub.R;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.EncodingUtils;
import it.htg.htghub.utils.Utils;

public class TrasmissionInitRequest extends StringRequest
{

    private static final String TAG = TrasmissionInitRequest.class.getCanonicalName();

    public TrasmissionInitRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static TrasmissionInitRequest buildRequest(Context ctx, String baseUrl, String matricola, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        // The command is a fixed resource, while the database below comes from settings.
        String cmdInitTX = ctx.getResources().getString(R.string.str_query_controllo_matricola);
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s",
                                   settingsManager.getDb(),cmdInitTX);

        // Two positional fields, device id then matricola, each encoded and joined by the section
        // sign.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx)) + "\u00a7" + EncodingUtils.safeEncode(matricola));
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        // Logs the command and full URL, including the matricola.
        Utils.logError(ctx," - Class TrasmissionInitRequest: metodo buildRequest show - " + cmdInitTX + " - " + url);

        return new TrasmissionInitRequest(url, listener, errorListener);
    }

}
