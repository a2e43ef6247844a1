/*
 * Builds a Volley GET request that sends a matricola to the shwl.aspx endpoint and asks for JSON
 * output. buildRequest takes both the database name and the command from string resources rather
 * than from the settings. It then joins the device id and matricola into params, logs the URL and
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

public class InsMatRequest extends StringRequest
{

    private static final String TAG = InsMatRequest.class.getCanonicalName();

    public InsMatRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static InsMatRequest buildRequest(Context ctx, String baseUrl, String matricola, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        SettingsManager.getInstance(ctx);
        String cmdInsertMatricola = ctx.getResources().getString(R.string.str_query_inserimento_matricola);
        // The database comes from the str_htg_distributore resource, not from
        // SettingsManager.getDb.
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s",
                                   ctx.getResources().getString(R.string.str_htg_distributore),cmdInsertMatricola);

        // Two positional fields, device id then matricola, each encoded and joined by the section
        // sign.
        url += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(ctx))) + "\u00a7" + EncodingUtils.safeEncode(matricola);
        // Unlike most requests here, this one appends the JSON type suffix.
        url += ctx.getResources().getString(R.string.str_tipo_json);

        Utils.logError(ctx," - Class InsMatRequest: metodo buildRequest show - " + cmdInsertMatricola + " - URL - "+url );

        return new InsMatRequest(url, listener, errorListener);
    }

}
