/*
 * Builds a Volley GET request that sends only the device id to a pin-logout command on the
 * shwl.aspx endpoint and asks for JSON output. The database and command both come from string
 * resources, so the call does not depend on the configured database. buildRequest logs the URL and
 * returns the request.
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

public class PinLogoutRequest extends StringRequest
{

    private static final String TAG = PinLogoutRequest.class.getCanonicalName();
    public PinLogoutRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static PinLogoutRequest buildRequest(Context ctx, String baseUrl, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager.getInstance(ctx);
        // Uses ctx.getString, which resolves the same resource as ctx.getResources().getString.
        String cmdPinLogout = ctx.getString(R.string.str_query_configurazione_pin_logout_cliente);
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s",
                                   ctx.getString(R.string.str_htg),cmdPinLogout);
        // A single params field, so no section-sign separator is needed.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx)));

        url += ctx.getResources().getString(R.string.str_tipo_json);

        Utils.logError(ctx," - Class PinLogoutRequest: metodo buildRequest show - " + cmdPinLogout + " - URL - "+url );

        return new PinLogoutRequest(url, listener, errorListener);
    }

}
