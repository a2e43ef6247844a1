/*
 * Builds a Volley GET request to the shwl.aspx endpoint that sends a new EPAL count for a parcel
 * identified by segnacollo. buildRequest reads the database and command from SettingsManager, adds
 * the positional params field and the XML suffix, logs the URL and returns the request. The
 * response reaches the listener as a string.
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

public class ModifyEpalRequest extends StringRequest
{

    private static final String TAG = ModifyEpalRequest.class.getSimpleName();

    public ModifyEpalRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ModifyEpalRequest buildRequest(Context ctx, String baseUrl, String segnacollo, String numEpalSped, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        // The command name comes from settings rather than a resource.
        String cmdModifyEpal = settingsManager.getCmdModifyEpal();
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", settingsManager.getDb(), cmdModifyEpal);

        // Three positional fields: device id, segnacollo, numEpalSped. Only the device id goes through
        // format, and the rest is concatenated with § separators.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx))) + "\u00a7" + EncodingUtils.safeEncode(segnacollo) + "\u00a7" + EncodingUtils.safeEncode(numEpalSped);
        // XML output is requested by this suffix after the last field.
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        // Logs the full URL with the parcel code and count.
        Utils.logError(ctx," - Class ModifyEpalRequest: metodo buildRequest show - " + cmdModifyEpal + " - URL - "+url );

        return new ModifyEpalRequest(url, listener, errorListener);
    }

}
