/*
 * Builds a Volley GET request to the shwl.aspx endpoint that sends the device id, a matricola, a
 * cash-register IP address and a data value to a mail configuration command. The database and
 * command both come from string resources, so this request does not depend on the database
 * configured in SettingsManager. buildRequest appends the XML suffix, logs the URL and returns the
 * request.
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

public class MailRequest extends StringRequest
{

    private static final String TAG = MailRequest.class.getCanonicalName();

    public MailRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static MailRequest buildRequest(Context ctx, String baseUrl, String matricola, String cassa_ip_address, String data, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        SettingsManager.getInstance(ctx);
        // The database is the fixed str_htg resource, shared with the pin requests.
        String database = ctx.getResources().getString(R.string.str_htg);
        String cmdMail = ctx.getResources().getString(R.string.str_query_configurazione_htg_mail);
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s",
                                   database,cmdMail);

        // The device id is inserted as returned by Utils.getDeviceId, without safeEncode; the
        // other three values are encoded. All four are joined by the section sign in this order.
        url += String.format("&params=%s", Utils.getDeviceId(ctx))
               + "\u00a7" + EncodingUtils.safeEncode(matricola)
               + "\u00a7" + EncodingUtils.safeEncode(cassa_ip_address)
               + "\u00a7" + EncodingUtils.safeEncode(data);
        // The XML output suffix is added after the params field.
        url += ctx.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(ctx," - Class MailRequest: metodo buildRequest show - " + cmdMail + " - URL - "+url );

        return new MailRequest(url, listener, errorListener);
    }

}
