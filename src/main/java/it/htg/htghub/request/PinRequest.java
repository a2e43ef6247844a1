/*
 * Builds a Volley GET request that checks a customer pin on the shwl.aspx endpoint with JSON
 * output. buildRequest takes the database and command from string resources and puts the trimmed
 * pin first among six params fields. Both the constructor and buildRequest log the URL with that
 * first field masked, so the pin never appears in either log.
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

public class PinRequest extends StringRequest
{

    private static final String TAG = PinRequest.class.getCanonicalName();

    public PinRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, listener, errorListener);
        // The regex replaces everything from params= up to the first section sign, for example
        // params=1234§dev... becomes params=****§dev...; this works only while the pin is the
        // first field.
        DLog.i(TAG, "url " + url.replaceFirst("params=[^\u00a7]*", "params=****"));
    }

    public static PinRequest buildRequest(Context ctx, String baseUrl, String pin, String matricola, String cassa_ip_address, String data, String fillTrimSede, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {

        SettingsManager.getInstance(ctx);
        String cmdPin = ctx.getResources().getString(R.string.str_query_configurazione_pin_cliente);
        String url = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s",
                                   ctx.getResources().getString(R.string.str_htg),cmdPin);
        // The pin is trimmed and must stay first for the masking to hide it. It is followed by the
        // device id, matricola, cassa_ip_address, data and fillTrimSede, all encoded and separated
        // by section signs. pin must not be null because trim is called on it.
        url += String.format("&params=%s", EncodingUtils.safeEncode(pin.trim())) + "\u00a7"
               + EncodingUtils.safeEncode(Utils.getDeviceId(ctx)) + "\u00a7"
               + EncodingUtils.safeEncode(matricola) + "\u00a7"
               + EncodingUtils.safeEncode(cassa_ip_address) + "\u00a7"
               + EncodingUtils.safeEncode(data) + "\u00a7"
               + EncodingUtils.safeEncode(fillTrimSede);
        // JSON output suffix, as in the other pin requests.
        url += ctx.getResources().getString(R.string.str_tipo_json);

        // The logged URL has the pin, the first params field, masked.
        Utils.logError(ctx," - Class PinRequest: metodo buildRequest -  show: " + cmdPin + " - URL: "+url.replaceFirst("params=[^\u00a7]*", "params=****") );

        return new PinRequest(url, listener, errorListener);
    }

}
