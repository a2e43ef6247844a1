/*
 * Builds a Volley GET request to the shwl.aspx endpoint that sends a matricola and a sedinv value
 * for the device. buildRequest reads the database and command from SettingsManager, packs three
 * encoded positional params fields, appends the XML suffix, logs the URL and returns the request.
 * The response arrives at the listener as a string.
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

public class SedInvRequest extends StringRequest
{

    private static final String TAG = SedInvRequest.class.getSimpleName();

    public SedInvRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static SedInvRequest buildRequest(Context ctx, String baseUrl, String matricola, String sedinv, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        // The command name is taken from settings, so it can differ between installations.
        String cmdSedinv = settingsManager.getSedinv();
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", settingsManager.getDb(), cmdSedinv);

        // Order is device id, matricola, sedinv; each value is encoded and joined by the section
        // sign.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx))
                + "\u00a7" + EncodingUtils.safeEncode(matricola)
                + "\u00a7" + EncodingUtils.safeEncode(sedinv));

        // XML output suffix after the final field.
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(ctx," - Class SedInvRequest: metodo buildRequest show - " + cmdSedinv + " - URL - "+url );

        return new SedInvRequest(url, listener, errorListener);
    }

}
