/*
 * Builds a Volley GET request to the shwl.aspx endpoint that sends a matricola, a cash-register IP
 * address and a data value. buildRequest gets the database and command from SettingsManager,
 * encodes four positional params fields, adds the XML suffix and logs the URL. It then returns the
 * request, which delivers the response as a string.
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

public class InsPmixRequest extends StringRequest
{

    private static final String TAG = InsPmixRequest.class.getSimpleName();

    public InsPmixRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static InsPmixRequest buildRequest(Context ctx, String baseUrl, String matricola, String cassa_ip_address, String data, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager settingsManager = SettingsManager.getInstance(ctx);
        // The command name is configurable through settings, so the server operation can change
        // without rebuilding.
        String cmdAssoPmix = settingsManager.getCmdAssoPmix();
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", settingsManager.getDb(), cmdAssoPmix);

        // Field order is device id, matricola, cassa_ip_address, data; each is encoded separately
        // and separated by the section sign.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx))) + "\u00a7"
               + EncodingUtils.safeEncode(matricola) + "\u00a7"
               + EncodingUtils.safeEncode(cassa_ip_address) + "\u00a7"
               + EncodingUtils.safeEncode(data);
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(ctx," - Class InsPmixRequest: metodo buildRequest show - " + cmdAssoPmix + " - URL - "+url );

        return new InsPmixRequest(url, listener, errorListener);
    }

}
